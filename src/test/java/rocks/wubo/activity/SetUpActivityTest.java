/*
 * Tests the settings screen: the update check answers with a toast, and logout clears the userInfo
 * preferences, finishes both FrameActivity and itself and starts a new FrameActivity. Screens
 * built after the logout must then show their logged-out views. Without a login, the logout entry
 * is not shown.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.view.View;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void versionCheckAndLogoutLeavesEveryTabLoggedOut() {
        Context app = RuntimeEnvironment.getApplication();
        // Passing the application logs this account in on the device, so there is a session to log
        // out of.
        TestServer.personal(app, "13800000015", "要走的");
        // FrameActivity is built first so the logout can be seen finishing it as well.
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        SetUpActivity activity = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        activity.findViewById(R.id.setup_check_update).performClick();
        Wait.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        activity.findViewById(R.id.setup_logout).performClick();
        // Every key in userInfo is removed, not only the token.
        assertTrue(app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(frame.isFinishing() && activity.isFinishing());
        assertEquals(FrameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // These screens are created after the logout, so they read the cleared preferences when
        // they start.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativelay_no_login_fragdrawer).getVisibility());
        MyFollowBlogsActivity follow = Robolectric.buildActivity(MyFollowBlogsActivity.class).setup().get();
        assertEquals(View.VISIBLE, follow.findViewById(R.id.my_image_noLogin).getVisibility());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.my_after_image_noLogin).getVisibility());
    }

    @Test
    public void loggedOutThereIsNoLogout() {
        SetUpActivity activity = Robolectric.buildActivity(SetUpActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.setup_logout).getVisibility());
    }
}
