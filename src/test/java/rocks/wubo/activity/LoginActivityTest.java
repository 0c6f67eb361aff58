/*
 * Logs in through the real form against TestServer and checks what is written to the "userInfo"
 * shared preferences. For each account type it checks the user id, nickname, user type, company
 * name and return code, that a token is present, and that no password is kept. A wrong password
 * must show the server's message, empty the password field and keep the screen open. The
 * forgot-password link is checked by capturing standard output. login is package-visible so other
 * tests can start a session the same way.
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

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Fills phone and password on a fresh activity, clicks sign in, and returns at once. The
     * request completes asynchronously, so callers must poll for its effects.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.phone_sign_in_button).performClick();
        return activity;
    }

    @Test
    public void personalAndEnterpriseLoginStoreTheUserAndAToken() {
        String userid = TestServer.personal(null, "13800000003", "阿明");
        TestServer.enterprise(null, "13900000003", "明月茶叶公司");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        LoginActivity person = login("13800000003", "123456");
        // The wait only ends once the activity is finishing and a token has been written.
        Wait.until(() -> person.isFinishing() && prefs.getString("access_token", null) != null);
        assertEquals(FrameActivity.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
        assertEquals(userid, prefs.getString("userid", null));
        assertEquals("阿明", prefs.getString("nickname", null));
        // userType is stored as a string: "0" for a personal account and "1" for an enterprise
        // account.
        assertEquals("0", prefs.getString("userType", null));

        // commit clears the preferences synchronously, so the next wait cannot be satisfied by the
        // first login's token.
        prefs.edit().clear().commit();
        LoginActivity company = login("13900000003", "123456");
        Wait.until(() -> company.isFinishing() && prefs.getString("access_token", null) != null);
        assertEquals("明月茶叶公司", prefs.getString("companyName", null));
        assertEquals("1", prefs.getString("userType", null));
        // rtCode is stored as an int, and the default of 0 keeps this assertion from passing when
        // the key is missing.
        assertEquals(120, prefs.getInt("rtCode", 0));
    }

    @Test
    public void a17xNumberLogsInAndThePasswordIsNotStored() {
        TestServer.personal(null, "17700000003", "阿光");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        LoginActivity activity = login("17700000003", "123456");
        Wait.until(() -> activity.isFinishing() && prefs.getString("access_token", null) != null);
        // The key must be absent after a successful login.
        assertNull(prefs.getString("password", null));
    }

    @Test
    public void wrongPasswordShowsTheMessageAndClearsThePassword() {
        TestServer.personal(null, "13800000004", "阿亮");
        LoginActivity activity = login("13800000004", "654321");
        // The password field is emptied and the activity stays open once the server's message has
        // been shown.
        Wait.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) activity.findViewById(R.id.login_password)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forgotPasswordReachesTheStandInServer() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // System.out is swapped for a buffer and restored in finally even if the wait times out,
        // so later output is not lost.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            activity.findViewById(R.id.login_forget).performClick();
            // the link's thread prints "sds" when the server answers, "sd" when it cannot be reached
            Wait.until(() -> printed.toString().contains("sd"));
        } finally {
            System.setOut(out);
        }
        // The wait ends on either marker because "sds" contains "sd". Only this check tells the
        // answered case apart from the unreachable one.
        assertTrue(printed.toString().contains("sds"));
    }
}
