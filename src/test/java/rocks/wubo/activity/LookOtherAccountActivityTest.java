/*
 * Checks that the other-user account screen shows the right title, nickname and phone line. The
 * test fetches a user from TestServer through users/show_user. It writes four of that user's
 * fields into the "personInfo" preferences the way the person page does. It then launches the
 * screen with the same userid as an extra.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rocks.wubo.R;
import rocks.wubo.TestServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LookOtherAccountActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void showsTheAccountThePersonPageStored() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String userid = TestServer.personal(null, "13900000011", "老王");
        // PersonWebsiteActivity 收到 users/show_user 后这样写 personInfo，再打开 TA的账户
        JSONObject content = new JSONObject(TestServer.call("users/show_user", "userid", userid)).getJSONObject("content");
        // apply updates the in-memory preferences at once, so the activity built on the next lines
        // already sees these values.
        app.getSharedPreferences("personInfo", Context.MODE_PRIVATE).edit()
                .putString("userid", content.getString("userid"))
                .putString("username", content.getString("username"))
                .putString("head", content.getString("head"))
                .putString("nickname", content.getString("nickname"))
                .apply();
        Intent intent = new Intent(app, LookOtherAccountActivity.class).putExtra("userid", userid);
        LookOtherAccountActivity activity = Robolectric.buildActivity(LookOtherAccountActivity.class, intent).setup().get();
        assertEquals("TA的账户", text(activity, R.id.text_view_toolbar_title));
        assertEquals("老王", text(activity, R.id.text_view_nickname_or_company_name_my_account));
        // The account line is the username, which here is the phone number, after the "账号：" label.
        assertEquals("账号：13900000011", text(activity, R.id.text_view_user_name_my_account));
    }

    /**
     * Returns the text of the TextView with the given id as a plain String.
     */
    private static String text(LookOtherAccountActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
