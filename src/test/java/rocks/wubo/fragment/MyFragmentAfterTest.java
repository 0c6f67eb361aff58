/*
 * Robolectric tests of the screen hosted by MineActivity, logged in and logged out, run against
 * TestServer, which setUp resets before each test so no users or follows carry over. Each test
 * makes users with TestServer.personal. The user made with the application context is the one the
 * screen treats as logged in; the others pass null. Follows are written straight to the server
 * through follow. The tests then click child views of the two lists and wait with Wait.until,
 * because the lists fill only after the server replies.
 */
package rocks.wubo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.activity.FollowMeActivity;
import rocks.wubo.activity.HomePageActivityTest;
import rocks.wubo.activity.LoginActivity;
import rocks.wubo.activity.MineActivity;
import rocks.wubo.activity.MyFollowBlogsActivity;
import rocks.wubo.activity.MyFootstepsActivity;
import rocks.wubo.activity.SomeoneBlogActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentAfterTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Follows other on behalf of userid, signed with the token for phone, so phone must belong to
     * a user already made with TestServer.personal.
     */
    static void follow(String phone, String userid, String other) {
        TestServer.call("userfollows/dofollow", "userId", userid, "followUserId", other, "isfollow", "true",
                "access_token", TestServer.token(phone));
    }

    /**
     * row indexes laid-out child views, not adapter positions, so only rows on screen can be
     * tapped; the result is the Intent the click started, or null if none was started.
     */
    private static Intent tap(Activity activity, RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads the text of the tvName view inside the row, used for both the menu and the followed
     * people.
     */
    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void menuAndThePeopleIFollowUnfollowAndRefresh() {
        // b and c are followed in that order, and row 0 is later expected to hold c, so the newest
        // follow must come first.
        String b = TestServer.personal(null, "13800000011", "老张");
        String c = TestServer.personal(null, "13800000012", "老刘");
        String d = TestServer.personal(null, "13800000013", "老赵");
        String me = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000010", "我自己");
        follow("13800000010", me, b);
        follow("13800000010", me, c);

        // setup() runs create, start and resume, so the screen has already asked for its lists
        // before the views are looked up.
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rvMyFragmentMenu);
        RecyclerView people = (RecyclerView) activity.findViewById(R.id.rvMyFragmentFollow);
        // Menu checks wait for both followed people, so the screen has finished loading as a
        // logged-in user.
        Wait.until(() -> people.getChildCount() == 2);
        assertEquals("我的物博", name(menu, 2));
        assertEquals(MyFollowBlogsActivity.class.getName(), tap(activity, menu, 0).getComponent().getClassName());
        // Row 1 must carry the logged-in id as userid and "login" as who; row 2 carries the same
        // id.
        Intent followMe = tap(activity, menu, 1);
        assertEquals(FollowMeActivity.class.getName(), followMe.getComponent().getClassName());
        assertEquals(me, followMe.getStringExtra("userid"));
        assertEquals("login", followMe.getStringExtra("who"));
        assertEquals(me, tap(activity, menu, 2).getStringExtra("userid"));
        assertEquals(MyFootstepsActivity.class.getName(), tap(activity, menu, 3).getComponent().getClassName());

        assertEquals("老刘", name(people, 0));
        Intent blogs = tap(activity, people, 0);
        assertEquals(SomeoneBlogActivity.class.getName(), blogs.getComponent().getClassName());
        assertEquals(c, blogs.getStringExtra("userid"));

        // The picture in a row unfollows that person: the row must leave the list, the toast must
        // show, and the server must drop c while keeping b.
        people.getChildAt(0).findViewById(R.id.ivPic).performClick();
        Wait.until(() -> people.getChildCount() == 1);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        String follows = TestServer.call("userfollows/follows", "userid", me, "access_token", TestServer.token("13800000010"));
        assertFalse(follows.contains(c));
        assertTrue(follows.contains(b));

        // d is followed on the server behind the screen, so only the refresh button can bring it
        // in, and as the newest follow it is expected on row 0.
        follow("13800000010", me, d);
        activity.findViewById(R.id.follow_image_refresh).performClick();
        Wait.until(() -> people.getChildCount() == 2 && "老赵".equals(name(people, 0)));
    }

    @Test
    public void loggedOutThePictureLeadsToLogin() {
        // No user is made, so the screen starts logged out.
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        View noLogin = activity.findViewById(R.id.my_after_image_noLogin);
        assertEquals(View.VISIBLE, noLogin.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rvMyFragmentMenu).getVisibility());
        noLogin.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followingNobodyShowsTheNonePicture() {
        // The user is logged in but follows nobody, so the list must hide and the none picture
        // show.
        TestServer.personal(RuntimeEnvironment.getApplication(), "13800000014", "独行");
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        Wait.until(() -> activity.findViewById(R.id.follow_imageView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.rvMyFragmentFollow).getVisibility());
    }

    @Test
    public void loggingInElsewhereShowsTheMenuOnReturn() {
        String b = TestServer.personal(null, "13800000011", "老张");
        // The screen is set up before the logged-in user exists, so it starts logged out and only
        // pause then resume can make it load again.
        ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
        String me = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000010", "我自己");
        follow("13800000010", me, b);
        screen.pause().resume();
        RecyclerView people = (RecyclerView) screen.get().findViewById(R.id.rvMyFragmentFollow);
        Wait.until(() -> people.getVisibility() == View.VISIBLE && people.getChildCount() == 1);
        assertEquals(View.GONE, screen.get().findViewById(R.id.my_after_image_noLogin).getVisibility());
        assertEquals("我的物博", name((RecyclerView) screen.get().findViewById(R.id.rvMyFragmentMenu), 2));
    }

    @Test
    public void unfollowingTwoPeopleQuicklyRemovesBoth() throws InterruptedException {
        String me = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000010", "我自己");
        follow("13800000010", me, TestServer.personal(null, "13800000011", "老张"));
        follow("13800000010", me, TestServer.personal(null, "13800000012", "老刘"));
        MineActivity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
        RecyclerView people = (RecyclerView) activity.findViewById(R.id.rvMyFragmentFollow);
        Wait.until(() -> people.getChildCount() == 2);
        // Both pictures are tapped before the list settles; the test ends only once the none
        // picture shows, meaning both unfollows took effect.
        people.getChildAt(0).findViewById(R.id.ivPic).performClick();
        Thread.sleep(500); // 第一条回复先到
        people.getChildAt(1).findViewById(R.id.ivPic).performClick();
        Wait.until(() -> activity.findViewById(R.id.follow_imageView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void leavingWhileTheFollowListLoadsDoesNotCrash() {
        TestServer.personal(RuntimeEnvironment.getApplication(), "13800000014", "独行");
        ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
        // With the server offline, the refresh cannot finish before the screen is destroyed;
        // idling the main looper afterwards lets any pending reply run, and the test passes if
        // nothing throws.
        HomePageActivityTest.offline(true);
        screen.get().findViewById(R.id.follow_image_refresh).performClick();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HomePageActivityTest.offline(false);
    }
}
