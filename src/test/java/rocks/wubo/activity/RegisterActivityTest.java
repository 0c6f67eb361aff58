/*
 * Drives the three registration steps against the test server: the phone and password form, then
 * the SMS code step, then the user info form with personal and enterprise variants. Server replies
 * arrive asynchronously, so every step change is awaited with Wait.until by polling for a view
 * that only the next fragment creates. The type and logInfo helpers fill and submit forms, and
 * atUserInfo skips the first two steps by committing FillInUserInfoFragment directly. Each test
 * resets the server and uses its own phone number, so accounts seeded with TestServer.personal
 * never collide.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.fragment.FillInUserInfoFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        // Clears server state before each test so accounts and SMS codes from another test do not
        // leak in.
        TestServer.reset();
    }

    /**
     * Looks the field up under the given root and sets its text; callers pass the decor view when
     * the field belongs to a fragment that replaced the first one.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Fills the first step with the phone and the same password twice, so the passwords match, and
     * submits; the check runs on the server, so callers must wait for its outcome.
     */
    static void logInfo(RegisterActivity activity, String phone) {
        View root = activity.findViewById(R.id.register_fragment);
        type(root, R.id.register_phone, phone);
        type(root, R.id.register_password, "123456");
        type(root, R.id.confirm_password, "123456");
        root.findViewById(R.id.register_button).performClick();
    }

    @Test
    public void phoneCheckSmsCodeThenPersonalAccountLoggedIn() {
        // Robolectric records the intent started by the login screen's register button instead of
        // launching it, so the test builds RegisterActivity itself once the target class is
        // confirmed.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register_button).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // Seeds an account with this phone; with a null context it exists only on the server, so
        // the first attempt below hits the already-registered path.
        TestServer.personal(null, "13800000005", "先来的");
        logInfo(activity, "13800000005");
        Wait.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected number also clears the phone field, which this checks.
        assertEquals("", ((EditText) activity.findViewById(R.id.register_phone)).getText().toString());

        logInfo(activity, "13800000006");
        // A new number moves the flow on, and the code step's views exist only after the server
        // answers.
        Wait.until(() -> activity.findViewById(R.id.validCode_send_button) != null);
        assertEquals("13800000006", ((TextView) activity.findViewById(R.id.validCode_phone)).getText().toString());
        activity.findViewById(R.id.validCode_send_button).performClick();
        Wait.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.validCode_time).getVisibility());
        // Uses the code the server generated for this number, so the check passes without guessing
        // it.
        type(activity.getWindow().getDecorView(), R.id.validCode_code, TestServer.server().smsCode("13800000006"));
        activity.findViewById(R.id.validCode_button).performClick();
        Wait.until(() -> activity.findViewById(R.id.perfectInfo_nickName) != null);

        type(activity.getWindow().getDecorView(), R.id.perfectInfo_nickName, "新来的");
        activity.findViewById(R.id.perfectInfo_person_button).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Waits for both the finish and the stored token together, so the assertions below read
        // completed login data.
        Wait.until(() -> activity.isFinishing() && prefs.getString("access_token", null) != null);
        assertEquals(FrameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TestServer.server().userid("13800000006"), prefs.getString("userid", null));
        assertEquals("新来的", prefs.getString("nickname", null));
        // Registration stores the userid, nickname and token but no password.
        assertNull(prefs.getString("password", null));
    }

    /**
     * Replaces the register_fragment contents with the info form, built from the register_phone
     * and register_password arguments the earlier steps would pass; the commit is asynchronous, so
     * it waits for the enterprise switch to appear.
     */
    static RegisterActivity atUserInfo(String phone) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Bundle args = new Bundle();
        args.putString("register_phone", phone);
        args.putString("register_password", "123456");
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.register_fragment, FillInUserInfoFragment.getInstance(args)).commit();
        Wait.until(() -> activity.findViewById(R.id.perfectInfo_enterprise) != null);
        return activity;
    }

    @Test
    public void wrongSmsCodeStaysOnTheStep() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        logInfo(activity, "13800000022");
        Wait.until(() -> activity.findViewById(R.id.validCode_send_button) != null);
        activity.findViewById(R.id.validCode_send_button).performClick();
        // Waits until a code has been issued, so the comparison on the next line uses the real
        // code.
        Wait.until(() -> TestServer.server().smsCode("13800000022") != null);
        // Picks a code that cannot match: if the server issued "000000" it types "111111",
        // otherwise "000000".
        String wrong = "000000".equals(TestServer.server().smsCode("13800000022")) ? "111111" : "000000";
        type(activity.getWindow().getDecorView(), R.id.validCode_code, wrong);
        activity.findViewById(R.id.validCode_button).performClick();
        Wait.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The code step's button is still present, so the flow did not advance.
        assertNotNull(activity.findViewById(R.id.validCode_button));
    }

    @Test
    public void failedRegistrationStaysOnTheForm() {
        // The account already exists, so both the personal and the enterprise submission must
        // fail.
        TestServer.personal(null, "13800000024", "先来的");
        RegisterActivity activity = atUserInfo("13800000024");
        View root = activity.getWindow().getDecorView();
        type(root, R.id.perfectInfo_nickName, "后来的");
        activity.findViewById(R.id.perfectInfo_person_button).performClick();
        Wait.until(() -> "注册失败!\n该用户已存在".equals(ShadowToast.getTextOfLatestToast()));
        // After the first failure the form stays usable, so the test switches to the enterprise
        // variant in the same activity.
        activity.findViewById(R.id.perfectInfo_enterprise).performClick();
        Wait.until(() -> activity.findViewById(R.id.perfectInfo_companyName) != null);
        type(root, R.id.perfectInfo_companyName, "清风茶业");
        activity.findViewById(R.id.perfectInfo_enterprise_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each failed attempt shows one toast, so a count of two means the second reply has
        // arrived before its text is checked.
        Wait.until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("注册失败!\n该用户已存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void recreatedUserInfoStepShowsOneForm() {
        // Keeps the controller so recreate() can tear the activity down and rebuild it as a
        // configuration change would.
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        logInfo(controller.get(), "13800000025");
        Wait.until(() -> controller.get().findViewById(R.id.validCode_send_button) != null);
        controller.get().findViewById(R.id.validCode_send_button).performClick();
        Wait.until(() -> TestServer.server().smsCode("13800000025") != null);
        type(controller.get().getWindow().getDecorView(), R.id.validCode_code, TestServer.server().smsCode("13800000025"));
        controller.get().findViewById(R.id.validCode_button).performClick();
        Wait.until(() -> controller.get().findViewById(R.id.perfectInfo_nickName) != null);
        controller.recreate();
        Wait.until(() -> controller.get().findViewById(R.id.perfectInfo_nickName) != null);
        // Exactly one child in the form's container shows that the restored fragment was not added
        // a second time.
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.perfectInfo_fragment)).getChildCount());
    }

    @Test
    public void phoneCheckAnsweredWhileStoppedShowsTheCodeStep() {
        ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
        logInfo(controller.get(), "13800000026");
        // Stops the activity before the phone check can answer, so the reply is handled while it
        // is stopped.
        controller.pause().stop();
        Wait.until(() -> controller.get().findViewById(R.id.validCode_send_button) != null);
        // After resuming, the code step must show the phone entered before the stop.
        controller.start().resume();
        assertEquals("13800000026", ((TextView) controller.get().findViewById(R.id.validCode_phone)).getText().toString());
    }

    @Test
    public void enterpriseAccountAfterConfirming() {
        RegisterActivity activity = atUserInfo("13900000023");
        activity.findViewById(R.id.perfectInfo_enterprise).performClick();
        Wait.until(() -> activity.findViewById(R.id.perfectInfo_companyName) != null);
        View root = activity.getWindow().getDecorView();
        type(root, R.id.perfectInfo_companyName, "清风茶业");
        type(root, R.id.perfectInfo_companyAddress, "杭州西湖区");
        type(root, R.id.perfectInfo_companyPhone, "057112345678");
        activity.findViewById(R.id.perfectInfo_enterprise_button).performClick();
        // The enterprise submission asks for confirmation first, and only the positive button
        // sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SharedPreferences prefs = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        Wait.until(activity::isFinishing);
        Intent frame = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), frame.getComponent().getClassName());
        // The FrameActivity intent carries isExist set to 1, which the test reads with 0 as the
        // fallback.
        assertEquals(1, frame.getIntExtra("isExist", 0));
        assertEquals("清风茶业", prefs.getString("companyName", null));
        // The stored userid must equal the id the server assigned to this phone.
        assertEquals(TestServer.server().userid("13900000023"), prefs.getString("userid", null));
    }
}
