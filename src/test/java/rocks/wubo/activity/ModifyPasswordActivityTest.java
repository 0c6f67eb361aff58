/*
 * Tests the password change screen for a user whose password starts as 123456. The test fills the
 * old, new and confirm fields and clicks confirm. A valid change must finish the screen, show a
 * toast, remove the stored password and make the new password work on the server. Invalid input
 * must show field errors and keep the screen open, and a wrong old password must change nothing.
 * Each check against the server is a fresh dologin call on the raw JSON text.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    private ModifyPasswordActivity activity;

    @Before
    public void setUp() {
        TestServer.reset();
        // The application is passed here, unlike in most tests. The last test expects "userInfo"
        // to hold password 123456 afterwards, so this call stores the session there.
        TestServer.personal(RuntimeEnvironment.getApplication(), "13900000012", "改密");
        activity = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    /** 填三个框，点“确认修改” */
    private void modify(String oldpwd, String newpwd, String confirm) {
        field(R.id.modify_oldPassword).setText(oldpwd);
        field(R.id.modify_newPassword).setText(newpwd);
        field(R.id.modify_confirmPasseord).setText(confirm);
        activity.findViewById(R.id.modify_button).performClick();
    }

    /**
     * Returns the raw response text. Callers detect success by finding the substring "rtCode":110.
     */
    private static String login(String password) {
        return TestServer.call("users/dologin", "username", "13900000012", "password", password, "client_id", "mobile-client");
    }

    @Test
    public void changesThePasswordOnTheServerAndInPrefs() {
        // A successful change must also remove the stored password, not replace it with the new
        // one.
        modify("123456", "654321", "654321");
        Wait.until(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("password", null));
        assertTrue(login("654321").contains("\"rtCode\":110"));
    }

    @Test
    public void fieldChecksKeepTheRequestBack() {
        // All three fields are empty, so each one gets the required-field error and focus ends on
        // the confirm field, the last of the three.
        modify("", "", "");
        assertEquals("此项不能为空", field(R.id.modify_oldPassword).getError().toString());
        assertEquals("此项不能为空", field(R.id.modify_newPassword).getError().toString());
        assertEquals("此项不能为空", field(R.id.modify_confirmPasseord).getError().toString());
        assertTrue(field(R.id.modify_confirmPasseord).hasFocus());

        // A short old password and a mismatched confirmation are both reported by the same click.
        modify("12345", "1234567", "7654321");
        assertEquals("密码至少6位", field(R.id.modify_oldPassword).getError().toString());
        assertEquals("两次输入的密码不一致", field(R.id.modify_confirmPasseord).getError().toString());

        // With only the new password too short, focus moves to that field.
        modify("123456", "12345", "12345");
        assertEquals("密码至少6位", field(R.id.modify_newPassword).getError().toString());
        assertTrue(field(R.id.modify_newPassword).hasFocus());
        // None of the invalid clicks may finish the screen or show any toast.
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongOldPasswordIsToldAndNothingChanges() {
        // The server rejects the old password. The stored password and the server's password must
        // both stay 123456.
        modify("111111", "654321", "654321");
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("123456", prefs.getString("password", null));
        assertTrue(login("123456").contains("\"rtCode\":110"));
    }
}
