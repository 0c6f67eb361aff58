/*
 * Drives the main tabbed frame under Robolectric and checks several behaviours in one pass. Each
 * of the four tab tags must launch the expected activity. The search button must switch to the
 * follow tab and recolour the tab labels. Each of the three entries in the scan popup must start
 * its activity and close the popup. The back key must be pressed twice before the frame finishes.
 * The tap and started helpers turn raw touches and recorded intents into values the test can
 * assert on, and TestServer is reset before each test.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {

    /**
     * Sends a down event and then an up event at (x, y) in the view's own coordinates, both with
     * the same timestamp, so the view sees a tap with no duration. The method is public so other
     * tests can reuse it.
     */
    public static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Removes the next intent that Robolectric recorded for this activity and returns its target
     * class name. Each call consumes one intent, so the sweep loop must call it exactly once per
     * menu pick.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void tabsScanPopupAndBackTwiceToExit() {
        FrameActivity frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
        TabHost tabHost = frame.getTabHost();
        ShadowTabHost tabs = shadowOf(tabHost);
        // tags and screens are parallel arrays: index i pairs a tab tag with the activity class
        // that its spec's content intent must target.
        String[] tags = {"homepage", "find", "follow", "mine"};
        Class<?>[] screens = {HomePageActivity.class, FindActivity.class, MyFollowBlogsActivity.class, MineActivity.class};
        for (int i = 0; i < 4; i++) {
            assertEquals(screens[i].getName(), Shadow.<ShadowTabHost.ShadowTabSpec>extract(tabs.getSpecByTag(tags[i]))
                    .getContentAsIntent().getComponent().getClassName());
        }
        assertEquals("homepage", tabHost.getCurrentTabTag());

        // The search button in the bottom bar selects the "follow" tab rather than a tab of its
        // own.
        frame.findViewById(R.id.main_tab_search).performClick();
        assertEquals("follow", tabHost.getCurrentTabTag());
        // The selected tab's label takes the theme colour and every other label keeps the normal
        // colour.
        int theme = frame.getResources().getColor(R.color.theme_color);
        int normal = frame.getResources().getColor(R.color.normal_color);
        assertEquals(theme, ((TextView) frame.findViewById(R.id.main_text_follow)).getCurrentTextColor());
        assertEquals(normal, ((TextView) frame.findViewById(R.id.main_text_homepage)).getCurrentTextColor());

        // the tab host runs the current tab's activity; Robolectric's does not, so give it one
        Activity tab = Robolectric.buildActivity(MyFollowBlogsActivity.class).setup().get();
        Shadow.<ShadowActivityGroup>extract(frame).setCurrentActivity(tab);
        Class<?>[] items = {CaptureActivity.class, MicroActivity.class, BlueToothActivity.class};
        for (int i = 0; i < 3; i++) {
            frame.findViewById(R.id.main_tab_sweep).performClick();
            PopupWindow popup = shadowOf(frame.getApplication()).getLatestPopupWindow();
            View menu = popup.getContentView().findViewById(R.id.gooey_menu);
            // The popup is laid out later, and until then its width is 0, which would put both
            // taps at x = 0.
            Wait.until(() -> menu.getWidth() > 0);
            // The first tap lands at the bottom centre, 10 px above the lower edge, and opens the
            // menu. The second tap lands 10 px below the top, at the centre of the i-th of three
            // equal columns: (2i+1)/6 of the width, which gives 1/6, 1/2 and 5/6 for i = 0, 1, 2.
            tap(menu, menu.getWidth() / 2f, menu.getHeight() - 10);
            tap(menu, menu.getWidth() * (2 * i + 1) / 6f, 10);
            assertEquals(items[i].getName(), started(frame));
            assertFalse(popup.isShowing());
        }

        // The first back press only shows the toast and keeps the frame alive. The second press is
        // what finishes it.
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(frame.isFinishing());
        frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(frame.isFinishing());
    }
}
