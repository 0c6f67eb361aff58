/*
 * Checks the navigation drawer inside HomePageActivity before and after login, on a reset test
 * server. The test opens the drawer with the toolbar's button and steps its slide by hand. It then
 * checks the header and the list entries through tap, which clicks a row and returns the class
 * name of the started activity. Logged out, the header and the three top entries lead to login,
 * while the bottom entries open settings and feedback. After TestServer.personal logs in and the
 * activity is paused and resumed, the header shows the user and the top entries open their own
 * screens.
 */
package rocks.wubo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.activity.FeedbackActivity;
import rocks.wubo.activity.HomePageActivity;
import rocks.wubo.activity.LoginActivity;
import rocks.wubo.activity.ModifyPasswordActivity;
import rocks.wubo.activity.MyFollowProductActivity;
import rocks.wubo.activity.MyFootstepsActivity;
import rocks.wubo.activity.PersonWebsiteActivity;
import rocks.wubo.activity.SetUpActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Rows must already be laid out, and the row index is passed as both position and id.
     */
    private static String tap(Activity activity, int listId, int row) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void headerAndEntriesLeadToLoginUntilLoggedIn() {
        ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity activity = controller.get();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, which reaches the navigation button
        // without knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // the drawer slides while it is drawn; Robolectric does not draw, so move it on by hand
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.home_drawer);
        // This allows at most 20 steps of 50 ms each, about one second, and stops early once the
        // drawer reports open.
        for (int i = 0; i < 20 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        TextView noLogin = (TextView) activity.findViewById(R.id.relativelay_no_login_fragdrawer);
        assertEquals("点击登录", noLogin.getText().toString());
        ImageView head = (ImageView) activity.findViewById(R.id.cover_user_photo);
        // While logged out, the header photo is the default face drawable.
        assertEquals(R.mipmap.face, shadowOf(head.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.linearLayout_myaccount).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (int row = 0; row < 3; row++) {
            // All three top entries require login.
            assertEquals(LoginActivity.class.getName(), tap(activity, R.id.listview_draweritems_top, row));
        }
        assertEquals(SetUpActivity.class.getName(), tap(activity, R.id.listview_draweritems_bottom, 0));
        assertEquals(FeedbackActivity.class.getName(), tap(activity, R.id.listview_draweritems_bottom, 1));

        String userid = TestServer.personal(activity, "13800000002", "小李");
        // The header reflects the new login only after this pause and resume.
        controller.pause().resume();
        assertEquals(View.GONE, noLogin.getVisibility());
        assertEquals("小李", ((TextView) activity.findViewById(R.id.relativelay_name_fragdrawer)).getText().toString());
        assertEquals("账号：13800000002", ((TextView) activity.findViewById(R.id.relativelay_account_fragdrawer)).getText().toString());
        // Once logged in, the header photo no longer comes from the default face resource.
        assertNotEquals(R.mipmap.face, shadowOf(head.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.linearLayout_myaccount).performClick();
        Intent own = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonWebsiteActivity.class.getName(), own.getComponent().getClassName());
        // The account entry opens the user's own page, carrying the id returned by
        // TestServer.personal.
        assertEquals(userid, own.getStringExtra("userid"));
        Class<?>[] top = {MyFollowProductActivity.class, MyFootstepsActivity.class, ModifyPasswordActivity.class};
        for (int row = 0; row < 3; row++) {
            assertEquals(top[row].getName(), tap(activity, R.id.listview_draweritems_top, row));
        }
    }
}
