/*
 * Robolectric tests of MyFollowBlogsActivity against TestServer, which setUp resets before each
 * test. The tests cover the paged list of blogs the screen shows once the reader follows the
 * product TEA, and the picture shown when logged out. They also cover the most followed products
 * shown when the reader follows nothing, reloading after a login made while the screen was paused,
 * and leaving while a load is under way. As in the other fragment tests, the logged-in user is the
 * one made with the application context.
 */
package rocks.wubo.fragment;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.activity.HomePageActivityTest;
import rocks.wubo.activity.LoginActivity;
import rocks.wubo.activity.MyFollowBlogsActivity;
import rocks.wubo.activity.ProductInformationActivity;
import rocks.wubo.activity.ReviewActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Product id the reader follows in the paging tests, and the one the centre tile of the most
     * followed products is expected to open.
     */
    static final String TEA = "a19a7899161649fdb3ef003bf304baa7";

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void blogsAboutTheFollowedProductsPaged() {
        String writer = TestServer.personal(null, "13800000007", "茶客");
        // Six blogs, one more than the five the first page is expected to hold, so a second page
        // is needed.
        for (int i = 1; i <= 6; i++) {
            HomePageActivityTest.blog("13800000007", writer, "好茶" + i);
        }
        String userid = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000008", "读者");
        // The reader follows the product directly on the server before the screen is built.
        TestServer.call("products/add_user_product", "userId", userid, "productId", TEA);

        MyFollowBlogsActivity activity = Robolectric.buildActivity(MyFollowBlogsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.my_listView);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals(View.GONE, activity.findViewById(R.id.rlEmptyView).getVisibility());
        // With the server offline, selecting the last row asks for more and that request fails;
        // the screen must show this toast instead of adding rows.
        HomePageActivityTest.offline(true);
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("获取关注状态异常", ShadowToast.getTextOfLatestToast());
        HomePageActivityTest.offline(false);
        // Back online, the selection goes to the top and down again so that reaching the last row
        // asks once more; the list must then hold all six.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> list.getAdapter().getCount() == 6);

        // Row 0 must be the newest blog, with content 好茶6, and its data goes to ReviewActivity as
        // a list of maps under itemData.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("好茶6", ((List<Map<String, Object>>) review.getSerializableExtra("itemData")).get(0).get("content"));
    }

    @Test
    public void loggedOutThePictureLeadsToLogin() {
        MyFollowBlogsActivity activity = Robolectric.buildActivity(MyFollowBlogsActivity.class).setup().get();
        View noLogin = activity.findViewById(R.id.my_image_noLogin);
        assertEquals(View.VISIBLE, noLogin.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.refreshLayout_view).getVisibility());
        noLogin.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followingNothingShowsTheMostFollowedProducts() {
        // A logged-in reader who follows no product, so both the empty view and the tiles must
        // show.
        TestServer.personal(RuntimeEnvironment.getApplication(), "13800000009", "新人");
        MyFollowBlogsActivity activity = Robolectric.buildActivity(MyFollowBlogsActivity.class).setup().get();
        View tile = activity.findViewById(R.id.rlCtcTopLeft);
        Wait.until(() -> tile.getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.rlEmptyView).getVisibility() == View.VISIBLE);
        assertEquals("高山绿茶", ((TextView) activity.findViewById(R.id.tvCtcCenter)).getText().toString());
        assertEquals("野生槐花蜂蜜", ((TextView) activity.findViewById(R.id.tvCtcTopLeft)).getText().toString());
        // With the products the reset server holds, the bottom-left tile is expected to stay
        // hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rlCtcBottomLeft).getVisibility());
        activity.findViewById(R.id.rlCtcCenter).performClick();
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInformationActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(TEA, product.getStringExtra("productId"));
    }

    @Test
    public void loggingInElsewhereShowsTheBlogsOnReturn() {
        String writer = TestServer.personal(null, "13800000007", "茶客");
        HomePageActivityTest.blog("13800000007", writer, "好茶");
        // The screen is built before the reader exists and follows TEA, so only pause then resume
        // can bring in the one blog.
        ActivityController<MyFollowBlogsActivity> screen = Robolectric.buildActivity(MyFollowBlogsActivity.class).setup();
        String userid = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000008", "读者");
        TestServer.call("products/add_user_product", "userId", userid, "productId", TEA);
        screen.pause().resume();
        ListView list = (ListView) screen.get().findViewById(R.id.my_listView);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, screen.get().findViewById(R.id.my_image_noLogin).getVisibility());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.refreshLayout_view).getVisibility());
    }

    @Test
    public void leavingWhileTheBlogsLoadDoesNotCrash() {
        TestServer.personal(RuntimeEnvironment.getApplication(), "13800000009", "新人");
        // The server goes offline before setup, so the first load already fails and the pull
        // starts another.
        HomePageActivityTest.offline(true);
        ActivityController<MyFollowBlogsActivity> screen = Robolectric.buildActivity(MyFollowBlogsActivity.class).setup();
        HomePageActivityTest.pull(screen.get().findViewById(R.id.refreshLayout_view));
        // Destroying the screen and then idling three seconds lets pending replies arrive after
        // destroy; the test passes if none of them throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HomePageActivityTest.offline(false);
    }
}
