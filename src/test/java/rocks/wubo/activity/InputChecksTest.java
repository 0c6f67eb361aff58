/*
 * Exercises the client-side input checks on the login, registration and user-info forms. Each
 * check fills fields, clicks one button and reads back the error shown on one field. Because the
 * field values persist between calls, later checks in a test build on the text left by earlier
 * ones. Each test ends by asserting that no toast, started activity, dialog or next-step view
 * appeared.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 登录、注册各表单的输入检查：出错的框给出提示，请求不发出 */
@RunWith(RobolectricTestRunner.class)
public class InputChecksTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Clears the error on the field under test first, so an error left by an earlier call is never
     * read back as a new one. idsAndTexts alternates a view id written as a decimal string with
     * the text for that view, so its length must be even. Views not named keep their earlier text.
     * The main looper is idled so that posted work runs before the error is read. The method
     * returns null when no error was set. Example: (phone, "", password, "123456") empties the
     * phone field, sets the password, and returns the phone field's error.
     */
    private static String check(Activity activity, int buttonId, int fieldId, String... idsAndTexts) {
        ((EditText) activity.findViewById(fieldId)).setError(null);
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById(Integer.parseInt(idsAndTexts[i]))).setText(idsAndTexts[i + 1]);
        }
        activity.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        CharSequence error = ((EditText) activity.findViewById(fieldId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * View ids travel through check's String varargs, and check parses them back with
     * Integer.parseInt.
     */
    private static String id(int id) {
        return String.valueOf(id);
    }

    @Test
    public void loginChecksPhoneAndPassword() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = id(R.id.login_phone), password = id(R.id.login_password);
        int button = R.id.phone_sign_in_button;
        assertEquals(a.getString(R.string.error_field_required), check(a, button, R.id.login_phone, phone, "", password, "123456"));
        // Only the phone changes here; the password still holds "123456" from the previous call.
        // This leaves the eleven-digit number starting with 12 as the only thing that can fail.
        assertEquals(a.getString(R.string.error_invalid_phone), check(a, button, R.id.login_phone, phone, "12345678901"));
        assertEquals(a.getString(R.string.error_field_required), check(a, button, R.id.login_password, phone, "13800000020", password, ""));
        // The phone still holds the valid 13800000020 from the line above, so the five-character
        // password is what fails.
        assertEquals(a.getString(R.string.error_invalid_password), check(a, button, R.id.login_password, password, "12345"));
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void registrationChecksEveryStep() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = id(R.id.register_phone), password = id(R.id.register_password), confirm = id(R.id.confirm_password);
        int next = R.id.register_button;
        assertEquals(a.getString(R.string.error_field_required), check(a, next, R.id.register_phone, phone, ""));
        // 14x numbers are accepted here, as at login
        assertEquals(null, check(a, next, R.id.register_phone, phone, "14700000020"));
        // The 181 and 177 prefixes pass the phone check as well.
        assertEquals(null, check(a, next, R.id.register_phone, phone, "18100000020"));
        assertEquals(null, check(a, next, R.id.register_phone, phone, "17700000020"));
        // Ten digits fail even with an accepted prefix.
        assertEquals(a.getString(R.string.error_invalid_phone), check(a, next, R.id.register_phone, phone, "1470000002"));
        assertEquals(a.getString(R.string.error_invalid_password), check(a, next, R.id.register_password, password, "123"));
        assertEquals(a.getString(R.string.error_incorrect_password), check(a, next, R.id.confirm_password,
                password, "123456", confirm, "1234567"));
        // None of the failed clicks may leave a view with the validCode_button id in the activity.
        assertNull(a.findViewById(R.id.validCode_button));

        // The helper returns a registration activity for that phone on which the user-info fields
        // are present.
        a = RegisterActivityTest.atUserInfo("13800000021");
        // No texts are passed, so the nickname stays empty and must get the required-field error.
        assertEquals(a.getString(R.string.error_field_required), check(a, R.id.perfectInfo_person_button, R.id.perfectInfo_nickName));
        // Switching to the enterprise option and idling shows the company fields before they are
        // used.
        a.findViewById(R.id.perfectInfo_enterprise).performClick();
        ShadowLooper.idleMainLooper();
        int register = R.id.perfectInfo_enterprise_button;
        assertEquals(a.getString(R.string.error_invalid_companyName), check(a, register, R.id.perfectInfo_companyName,
                id(R.id.perfectInfo_companyName), "ABC"));
        // A name of Latin letters and a name containing a digit are both rejected.
        assertEquals(a.getString(R.string.error_invalid_companyName), check(a, register, R.id.perfectInfo_companyName,
                id(R.id.perfectInfo_companyName), "茶叶公司2号"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
