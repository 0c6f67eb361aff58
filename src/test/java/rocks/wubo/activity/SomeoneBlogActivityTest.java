/*
 * Tests a user's blog list page against the test server: paging by five, pull-to-refresh,
 * deletion, follow state and the empty state. The small screen set in Config shows only a few
 * rows, so selecting row 4 reaches the end of the first page and triggers loading more. Since that
 * load is scheduled on the Robolectric clock, each load-more advances the main looper before
 * waiting. open passes the userid and title_name extras, and pullToRefresh produces the drag
 * gesture that starts a refresh.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h360dp")
public class SomeoneBlogActivityTest {

    /**
     * The application context builds the intents and, when passed to TestServer.personal, logs the
     * seeded user in on the device.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * A null title opens the page as the user's own, with the title 我的物博; a name gives
     * "<name>的物博".
     */
    private SomeoneBlogActivity open(String userid, String titleName) {
        Intent intent = new Intent(app, SomeoneBlogActivity.class).putExtra("userid", userid).putExtra("title_name", titleName);
        return Robolectric.buildActivity(SomeoneBlogActivity.class, intent).setup().get();
    }

    private static String rowText(SomeoneBlogActivity blogs, int row) {
        return ((TextView) blogs.mListView.getChildAt(row).findViewById(R.id.hot_txt_content)).getText().toString();
    }

    /**
     * 手指从列表顶部往下拉再松开；转圈动画要画出来才结束，这里直接替它发出“动画结束”，由它回调 onRefresh
     */
    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // All events share one timestamp; only their order and coordinates drive the gesture.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves from y=40 to y=610 in 20 steps of 30 pixels, dragging 600 pixels below the
        // touch-down at y=10, far enough to start a refresh on release.
        for (int y = 40; y <= 610; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(layout.isRefreshing());
        // The listener is a private support-library field found by name, so a renamed field makes
        // getDeclaredField throw and the test fail here.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(layout)).onAnimationEnd(null);
    }

    @Test
    public void ownBlogsPageLoadMoreRefreshAndDelete() throws Exception {
        String me = TestServer.personal(app, "13900000001", "老王");
        // Seven blogs, the last with a picture; the list is newest first, so row 0 shows 第7条.
        for (int i = 1; i <= 6; i++) {
            Blogs.publish("13900000001", me, "QR-WB0001", "第" + i + "条");
        }
        Blogs.publishWithPicture("13900000001", me, "QR-WB0001", "第7条");
        SomeoneBlogActivity blogs = open(me, null);
        Wait.until(() -> blogs.mListView.getChildCount() > 0);
        assertEquals("我的物博", ((TextView) blogs.findViewById(R.id.text_view_toolbar_title)).getText().toString());
        // The first page holds five of the seven blogs.
        assertEquals(5, blogs.list.size());
        assertEquals("第7条", rowText(blogs, 0));

        // Selecting the last row of the first page and advancing the clock 2 s starts load-more,
        // which adds the remaining two with the oldest, 第1条, at index 6.
        blogs.mListView.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> blogs.list.size() == 7);
        assertEquals("第1条", blogs.list.get(6).get("content"));

        Blogs.publish("13900000001", me, "QR-WB0001", "第8条");
        blogs.mListView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        pullToRefresh(blogs.mRefreshLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A refresh replaces the list with the first page again: five items headed by the newly
        // published 第8条.
        Wait.until(() -> blogs.list.size() == 5 && "第8条".equals(blogs.list.get(0).get("content")));

        Wait.until(() -> "第8条".equals(rowText(blogs, 0)));
        blogs.mListView.getChildAt(0).findViewById(R.id.my_blog_delImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the deletion the list holds four items and the picture blog moves into row 0.
        Wait.until(() -> blogs.list.size() == 4 && "第7条".equals(rowText(blogs, 0)));
        // 第8条的行（无图）换给有图的第7条：图片回来，行高也容得下图片和文字
        View pictureRow = blogs.mListView.getChildAt(0);
        View picture = pictureRow.findViewById(R.id.hot_image_content);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // The reused row must show the picture and be tall enough to contain it.
        assertTrue(picture.getBottom() <= pictureRow.getHeight());
        View textRow = blogs.mListView.getChildAt(1);
        assertTrue(textRow.findViewById(R.id.hot_txt_content).getBottom() <= textRow.getHeight());
        // Eight blogs were published and one deleted, so page 2 with page size 5 holds the
        // remaining 7 - 5 = 2.
        assertEquals(2, Blogs.json(TestServer.call("blogs/mine_blogs", "userid", me, "pageNo", "2", "pageSize", "5"))
                .getJSONObject("content").getJSONArray("result").length());
    }

    @Test
    public void deleteRemovesItsOwnBlogAndLoggingOutHidesDelete() throws Exception {
        String me = TestServer.personal(app, "13900000001", "老王");
        // Three blogs, newest first, so row 0 is 丙 and row 1 is 乙.
        for (String text : new String[]{"甲", "乙", "丙"}) {
            Blogs.publish("13900000001", me, "QR-WB0001", text);
        }
        SomeoneBlogActivity blogs = open(me, null);
        Wait.until(() -> blogs.mListView.getChildCount() > 1);
        blogs.mListView.getChildAt(0).findViewById(R.id.my_blog_delImage).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 丙的删除回复到来之前，乙（第二行）的删除框已经打开
        blogs.mListView.getChildAt(1).findViewById(R.id.my_blog_delImage).performClick();
        // Holds the second dialog, which was opened before the first deletion's reply arrived.
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        Wait.until(() -> blogs.list.size() == 2);
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the second dialog after the first reply must still delete 乙, the row it was
        // opened on, leaving only 甲.
        Wait.until(() -> blogs.list.size() == 1);
        assertEquals("甲", blogs.list.get(0).get("content"));

        // Clearing the preferences logs out; rebinding row 0 through the adapter then shows the
        // delete icon hidden.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
        View row = blogs.mListView.getAdapter().getView(0, blogs.mListView.getChildAt(0), blogs.mListView);
        assertEquals(View.GONE, row.findViewById(R.id.my_blog_delImage).getVisibility());
    }

    @Test
    public void loadMoreKeepsThisPagesFollowStateAfterAnotherPageOpens() throws Exception {
        String li = TestServer.personal(null, "13900000002", "小李");
        for (int i = 1; i <= 6; i++) {
            Blogs.publish("13900000002", li, "QR-WB0001", "第" + i + "条");
        }
        // Opens another user's page marked as followed through the is_followed extra.
        Intent intent = new Intent(app, SomeoneBlogActivity.class).putExtra("userid", li).putExtra("is_followed", "true");
        SomeoneBlogActivity followed = Robolectric.buildActivity(SomeoneBlogActivity.class, intent).setup().get();
        Wait.until(() -> followed.mListView.getChildCount() > 0);
        // Opens a second user's page in between; the rows loaded later on the first page must
        // still carry that page's own follow state.
        open(TestServer.personal(null, "13900000003", "小张"), "小张");
        followed.mListView.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> followed.list.size() == 6);
        // Index 5 is the sixth blog, fetched by load-more after the other page opened.
        assertEquals("true", followed.list.get(5).get("is_followed"));
    }

    @Test
    public void aLoadThatFindsNoBlogsIsAskedForAgain() throws Exception {
        String me = TestServer.personal(app, "13900000001", "老王");
        String[] ids = new String[6];
        for (int i = 0; i < 6; i++) {
            ids[i] = Blogs.publish("13900000001", me, "QR-WB0001", "旧" + i);
        }
        SomeoneBlogActivity blogs = open(me, null);
        Wait.until(() -> blogs.mListView.getChildCount() > 0);
        // Deletes all six blogs on the server after the first page has loaded, so the next
        // load-more finds nothing.
        for (String id : ids) {
            TestServer.call("blogs/delete_blog", "blogId", id, "userid", me, "access_token", TestServer.token("13900000001"));
        }
        blogs.mListView.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // An empty load shows the empty picture.
        Wait.until(() -> blogs.imageView.getVisibility() == View.VISIBLE);
        for (int i = 1; i <= 6; i++) {
            Blogs.publish("13900000001", me, "QR-WB0001", "新" + i);
        }
        blogs.mListView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        blogs.mListView.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> blogs.list.size() == 6);
        // The retry asks for page 2 again: of the six new blogs, newest first, page 2 of size 5
        // holds only 新1, so the list of five old items grows to six with 新1 last.
        assertEquals("新1", blogs.list.get(5).get("content"));
    }

    @Test
    public void userWithoutBlogsShowsTheEmptyPicture() {
        String other = TestServer.personal(null, "13900000002", "小李");
        SomeoneBlogActivity blogs = open(other, "小李");
        // With no blogs, the page shows the empty picture and uses the given name in its title.
        Wait.until(() -> blogs.imageView.getVisibility() == View.VISIBLE);
        assertEquals("小李的物博", ((TextView) blogs.findViewById(R.id.text_view_toolbar_title)).getText().toString());
    }
}
