/*
 * Covers the start-up of WelcomeActivity: a logo fade-in, a toast when there is no active network,
 * and FrameActivity started once the animation ends, after which the welcome screen finishes. The
 * first test removes the active network and steps the lifecycle by hand. The second leaves and
 * re-enters the activity during the animation and checks that FrameActivity is started only once.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import rocks.wubo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void fadesInWarnsWithoutNetworkThenOpensTheFrame() {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network info, the activity must warn using the failed_to_net string.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).create().start();
        WelcomeActivity activity = controller.get();
        ImageView logo = (ImageView) activity.findViewById(R.id.img_welcomepage);
        // Before the window is shown, the logo sits at its starting alpha of 0.01.
        assertEquals(0.01f, logo.getAlpha(), 0.001f);
        assertEquals(context.getString(R.string.failed_to_net), ShadowToast.getTextOfLatestToast());

        // showing the window runs the 2.25 s animation to its end
        controller.resume().visible();
        assertEquals(1f, logo.getAlpha(), 0f);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FrameActivity.class.getName(), next.getComponent().getClassName());
        // The fallback here is -1, so reading 0 proves the extra was actually set.
        assertEquals(0, next.getIntExtra("isExist", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void comingBackDuringTheAnimationOpensTheFrameOnce() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).create().start().resume();
        // Pausing, stopping, restarting and resuming during the animation must not queue a second
        // start; five seconds is more than the 2.25 s animation.
        controller.pause().stop().restart().start().resume().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(FrameActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // If the frame had been opened twice, a second started intent would appear here.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
