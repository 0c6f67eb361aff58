/*
 * Tests the home page list of latest blogs against TestServer. The test seeds blogs through the
 * server API and then checks several things. The list shows five posts per page, newest first. A
 * pull-to-refresh picks up a new post. A refresh while offline shows an error toast. Scrolling to
 * the end loads the next page. Tapping a row opens the review screen with that row's data. The
 * blog, pull and offline helpers are public static so other tests can reuse them. offline replaces
 * the global client in ApiHttpClient, so any test that turns it on must turn it off again.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.common.http.ApiHttpClient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Publishes one blog as the given user with the server token TestServer holds for that phone.
     * The QR code and code type are fixed, and the empty hasImg means no image is attached.
     */
    public static void blog(String phone, String userid, String content) {
        TestServer.call("blogs/publish_blog", "userid", userid, "qrcode", "QR-WB0001", "codeTypeId", "102",
                "content", content, "hasImg", "", "access_token", TestServer.token(phone));
    }

    /** 下拉刷新：Robolectric 不播放转圈动画的结束，直接调用界面设置的刷新监听 */
    public static void pull(View refreshLayout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refreshLayout, "mListener")).onRefresh();
    }

    /** 断网：之后的 GET 请求在主线程时钟再走 100 ms 时以网络错误失败；false 时恢复 */
    public static void offline(boolean off) {
        // Only the three-argument get is overridden, so any other request method of the offline
        // client behaves normally.
        ApiHttpClient.setHttpClient(!off ? new AsyncHttpClient() : new AsyncHttpClient() {
            @Override
            public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> handler.sendFailureMessage(0, null, null, new IOException("offline")), 100);
                return null;
            }
        });
    }

    @Test
    public void latestBlogsFivePerPageRefreshLoadMoreAndOpen() {
        String userid = TestServer.personal(null, "13800000001", "老王");
        // Seven posts with five per page put 第7条 through 第3条 on the first page. After one more
        // post is added later, the total is eight, which the load-more step expects.
        for (int i = 1; i <= 7; i++) {
            blog("13800000001", userid, "第" + i + "条");
        }
        HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.hot_listView);
        // The list loads asynchronously, so the test polls until the adapter exists and holds
        // exactly one page. Newest first means row 0 is the seventh post.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("第7条", ((TextView) list.getChildAt(0).findViewById(R.id.hot_txt_content)).getText().toString());

        blog("13800000001", userid, "新的一条");
        pull(activity.findViewById(R.id.refreshLayout_view));
        // Advancing the main looper clock lets the delayed refresh callbacks run. Without this,
        // the wait below would only see the old first row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> "新的一条".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("content")));
        offline(true);
        pull(activity.findViewById(R.id.refreshLayout_view));
        // Three seconds is well past the 100 ms delay set by offline, so the failure and its toast
        // have both run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("最新异常", ShadowToast.getTextOfLatestToast());
        offline(false);

        // Selecting the fifth and last loaded row triggers the next page. The server holds eight
        // posts, so 5 + 3 = 8 rows are expected.
        list.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> list.getAdapter().getCount() == 8);

        // Row 0 is the newest post. The click must start ReviewActivity with an itemData list
        // whose first map is that post.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("新的一条", ((List<Map<String, Object>>) review.getSerializableExtra("itemData")).get(0).get("content"));
    }

    @Test
    public void leavingWhileTheListLoadsDoesNotCrash() {
        offline(true);
        ActivityController<HomePageActivity> screen = Robolectric.buildActivity(HomePageActivity.class).setup();
        pull(screen.get().findViewById(R.id.refreshLayout_view));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pull(screen.get().findViewById(R.id.refreshLayout_view));
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        offline(false);
    }
}
