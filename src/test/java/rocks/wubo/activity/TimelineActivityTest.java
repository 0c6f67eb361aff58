/*
 * Exercises TimelineActivity on a small screen against the reset test server, reading its list,
 * views and share popup fields directly. scan opens it for a scanned code and product opens it for
 * a product id. Blogs are seeded with Blogs.publish under one author, and a viewer is logged in
 * through TestServer.personal when writing is needed. The tests cover paging past the first page,
 * opening a blog, writing one with a picture, sharing, the empty logged-out case, loading more
 * after the server's blogs were deleted, and the product path.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import rocks.wubo.Gallery;
import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h360dp")
public class TimelineActivityTest {

    /**
     * Product id whose timeline shows the blogs published under code QR-WB0001 in the product
     * test.
     */
    private static final String PRODUCT = "a19a7899161649fdb3ef003bf304baa7";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * The extras mark the launch as a scan of type "102", so the activity loads the blogs for that
     * code.
     */
    private TimelineActivity scan(String qrcode) {
        Intent intent = new Intent(app, TimelineActivity.class).putExtra("isScan", true)
                .putExtra("qrtype", "102").putExtra("qrcode", qrcode);
        return Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
    }

    private static String rowText(TimelineActivity timeline, int row) {
        // Reads the content text of a rendered list row; the row must already be laid out.
        return ((TextView) timeline.mListView.getChildAt(row).findViewById(R.id.hot_txt_content)).getText().toString();
    }

    @Test
    public void scannedCodeBlogsPageOpenWritePublishAndShare() throws Exception {
        // The author is created with a null context, while the viewer is created with the app
        // context so the activity sees a logged-in user.
        String li = TestServer.personal(null, "13900000002", "小李");
        for (int i = 1; i <= 6; i++) {
            Blogs.publish("13900000002", li, "QR-WB0001", "第" + i + "条");
        }
        TestServer.personal(app, "13900000001", "老王");
        TimelineActivity timeline = scan("QR-WB0001");
        Wait.until(() -> timeline.mListView.getChildCount() > 0);
        // Six blogs exist but the first page holds five, newest first, so row 0 is the sixth one.
        assertEquals(5, timeline.list.size());
        assertEquals("第6条", rowText(timeline, 0));
        // Selecting row 4 reaches the end of the page; idling two seconds lets the load-more
        // request fire so the sixth blog can arrive.
        timeline.mListView.setSelection(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Wait.until(() -> timeline.list.size() == 6);

        timeline.mListView.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the top row opens ReviewActivity, with that blog as the first entry of the
        // itemData list.
        timeline.mListView.performItemClick(timeline.mListView.getChildAt(0), 0, 0);
        Intent review = shadowOf(timeline).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("第6条", ((ArrayList<Map<String, Object>>) review.getSerializableExtra("itemData")).get(0).get("content"));

        // 写物博：先返回一次（没有结果），再写一条带图片的发布
        timeline.writeBlog.performClick();
        // Writing is started for a result, and a cancelled result with no data is delivered first
        // to check that the timeline tolerates it.
        ShadowActivity.IntentForResult write = shadowOf(timeline).getNextStartedActivityForResult();
        assertEquals(WriteBlogActivity.class.getName(), write.intent.getComponent().getClassName());
        shadowOf(timeline).receiveResult(write.intent, Activity.RESULT_CANCELED, null);
        // The writer is built from the same intent, so it receives the scan extras.
        WriteBlogActivity writer = Robolectric.buildActivity(WriteBlogActivity.class, write.intent).setup().get();
        ((TextView) writer.findViewById(R.id.write_blog_content)).setText("新茶到了");
        writer.findViewById(R.id.write_blog_picture).performClick();
        Intent pick = shadowOf(writer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Gallery is installed only now, right before the picked image URI is created.
        Gallery.install();
        shadowOf(writer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.add("Camera", "tea.png")));
        writer.findViewById(R.id.write_blog_publish).performClick();
        Wait.until(writer::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
        // Handing the writer's result back makes the timeline reload: the list returns to one page
        // of five, with the new blog first and its image path under blog/.
        shadowOf(timeline).receiveResult(write.intent, Activity.RESULT_OK, shadowOf(writer).getResultIntent());
        Wait.until(() -> timeline.list.size() == 5 && "新茶到了".equals(timeline.list.get(0).get("content")));
        assertTrue(((String) timeline.list.get(0).get("imgurl")).startsWith("blog/"));
        Wait.until(() -> "新茶到了".equals(rowText(timeline, 0)));
        // The new row shows its image view because this blog has a picture.
        assertEquals(View.VISIBLE, timeline.mListView.getChildAt(0).findViewById(R.id.hot_image_content).getVisibility());

        timeline.share.performClick();
        // The share button opens a popup, and clicking its first child must dismiss it once the
        // looper has run.
        assertTrue(timeline.sharePW.isShowing());
        ((ViewGroup) timeline.sharePW.getContentView()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(timeline.sharePW.isShowing());
    }

    @Test
    public void loggedOutWithoutBlogsCanNeitherWriteNorShare() {
        // Code QR-WB0002 has no blogs and nobody is logged in, so the empty image shows and the
        // refresh layout is invisible.
        TimelineActivity timeline = scan("QR-WB0002");
        Wait.until(() -> timeline.image.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, timeline.mRefreshLayout.getVisibility());
        timeline.share.performClick();
        assertEquals("没有数据分享,请先撰写物博", ShadowToast.getTextOfLatestToast());
        timeline.writeBlog.performClick();
        assertEquals("请先登录物博", ShadowToast.getTextOfLatestToast());
        // Neither refusal may start an activity.
        assertNull(shadowOf(timeline).getNextStartedActivity());
    }

    @Test
    public void loadMoreAfterTheBlogsWentKeepsTheListAndTheLogoReloadsTheProduct() throws Exception {
        String li = TestServer.personal(null, "13900000002", "小李");
        String[] ids = new String[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = Blogs.publish("13900000002", li, "QR-WB0001", "第" + i + "条");
        }
        TimelineActivity timeline = scan("QR-WB0001");
        Wait.until(() -> timeline.mListView.getChildCount() > 0);
        // Every blog is deleted on the server after the first page was shown, so the next page
        // request comes back empty.
        for (String id : ids) {
            TestServer.call("blogs/delete_blog", "blogId", id, "userid", li, "access_token", TestServer.token("13900000002"));
        }
        // The load-more reply is observable only through what the app prints, so System.out is
        // captured, and it is restored in finally even if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            timeline.mListView.setSelection(4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Wait.until(() -> printed.toString().contains("\"rtCode\":9"));
        } finally {
            System.setOut(out);
        }
        // The empty reply leaves the list that is already shown in place.
        assertEquals(View.VISIBLE, timeline.mRefreshLayout.getVisibility());

        // This product has no blogs yet, so the empty image appears; a blog published afterwards
        // under QR-WB0003 shows up once tapping the image reloads the product.
        TimelineActivity honey = product("8e2d4c6b0a1f4e3d9c8b7a6f5e4d3c21");
        Wait.until(() -> honey.image.getVisibility() == View.VISIBLE);
        Blogs.publish("13900000002", li, "QR-WB0003", "槐花蜜");
        honey.image.performClick();
        Wait.until(() -> honey.mListView.getChildCount() == 1);
    }

    /**
     * Opens the timeline for a product id instead of a scanned code.
     */
    private TimelineActivity product(String productId) {
        Intent intent = new Intent(app, TimelineActivity.class).putExtra("productId", productId);
        return Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
    }

    @Test
    public void productPathListsTheProductsBlogsWithoutWriting() throws Exception {
        String li = TestServer.personal(null, "13900000002", "小李");
        Blogs.publish("13900000002", li, "QR-WB0001", "绿茶一");
        Blogs.publish("13900000002", li, "QR-WB0002", "大米一");
        TimelineActivity tea = product(PRODUCT);
        Wait.until(() -> tea.mListView.getChildCount() == 1);
        assertEquals("绿茶一", rowText(tea, 0));
        // The product path hides the write button, and the blog under QR-WB0002 is not listed.
        assertEquals(View.GONE, tea.writeBlog.getVisibility());
        TimelineActivity honey = product("8e2d4c6b0a1f4e3d9c8b7a6f5e4d3c21");
        Wait.until(() -> honey.image.getVisibility() == View.VISIBLE);
    }
}
