/*
 * Exercises the blog detail screen's comments against the test server: blogs and comments are
 * seeded through the Blogs helpers, and the activity is opened on the intent from Blogs.review for
 * a QR code. Comments are then sent, turned into replies and deleted through the UI. Each result
 * is checked twice, once in the RecyclerView and once in the comment rows from Blogs.comments. The
 * tests read ReviewActivity's fields directly, and send waits for one new row so sends can be
 * chained.
 */
package rocks.wubo.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Counts comments from commentsList but waits on the RecyclerView's child count, so the two
     * must agree when send is called.
     */
    private static void send(ReviewActivity review, String text) {
        int before = review.commentsList.size();
        review.etComment.setText(text);
        review.btnSendComment.performClick();
        Wait.until(() -> review.rvComments.getChildCount() == before + 1);
    }

    /**
     * Row is a child index of the RecyclerView, so it only reaches rows that are laid out.
     */
    private static TextView commentText(ReviewActivity review, int row) {
        return (TextView) review.rvComments.getChildAt(row).findViewById(R.id.tvComment);
    }

    /**
     * 老王（已登录）发一条物博，小李评论“真的吗”；返回物博 id
     */
    private static String blogWithOthersComment() throws Exception {
        // The commenter is created with a null context and the author with the application, so the
        // screen is opened by the author, who may delete and reply.
        String other = TestServer.personal(null, "13900000002", "小李");
        String me = TestServer.personal(RuntimeEnvironment.getApplication(), "13900000001", "老王");
        String blogId = Blogs.publish("13900000001", me, "QR-WB0001", "高山绿茶不错");
        Blogs.comment("13900000002", other, blogId, "真的吗");
        return blogId;
    }

    @Test
    public void authorCommentsRepliesDeletesCommentAndBlog() throws Exception {
        String blogId = blogWithOthersComment();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, Blogs.review("QR-WB0001")).setup().get();
        // The seeded comment is the only row once loading has finished.
        Wait.until(() -> review.rvComments.getChildCount() == 1);
        assertEquals("高山绿茶不错", ((TextView) review.content_ListView.getChildAt(0).findViewById(R.id.hot_txt_content)).getText().toString());
        assertEquals("真的吗", commentText(review, 0).getText().toString());

        send(review, "好茶");
        // Clicking a comment makes the next send a reply to its author, and the hint names that
        // author.
        review.rvComments.getChildAt(0).findViewById(R.id.review_item_linearLayout).performClick();
        assertEquals("回复 @小李", review.etComment.getHint().toString());
        send(review, "谢谢");
        assertEquals("回复 @小李 : 谢谢", commentText(review, 2).getText().toString());
        JSONArray reply = Blogs.comments(blogId).getJSONArray(2);
        // The reply's value at index 2 must equal index 0 of the first row, which ties it to the
        // comment it answers, and index 7 must hold the nickname of that comment's author.
        assertEquals(Blogs.comments(blogId).getJSONArray(0).getString(0), reply.getString(2));
        assertEquals("小李", reply.getString(7));

        // 删掉自己的“好茶”后，下一条是普通评论，不是回复被删的那条
        review.rvComments.getChildAt(1).findViewById(R.id.review_delete_linearLayout).performClick();
        // Row 1 is the author's own comment; removing it leaves the other user's comment and the
        // reply.
        Wait.until(() -> review.rvComments.getChildCount() == 2);
        assertEquals(2, Blogs.comments(blogId).length());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        send(review, "再来一杯");
        // A send after the deletion stores an empty string at index 2, so the reply target did not
        // stay set.
        assertEquals("", Blogs.comments(blogId).getJSONArray(2).getString(2));

        review.delBlogImg.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the blog deletion closes the screen, and the checks below show that its
        // comments are gone on the server too.
        Wait.until(review::isFinishing);
        assertEquals(0, Blogs.comments(blogId).length());
        assertEquals(9, Blogs.json(TestServer.call("blogs/scan_code", "qrcode", "QR-WB0001")).getInt("rtCode"));
    }

    @Test
    public void replyPickedWhileSendingKeepsItsTarget() throws Exception {
        String blogId = blogWithOthersComment();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, Blogs.review("QR-WB0001")).setup().get();
        Wait.until(() -> review.rvComments.getChildCount() == 1);
        review.etComment.setText("好茶");
        // The click starts a send and the test does not wait, so the reply click below happens
        // while the request is still pending.
        review.btnSendComment.performClick();
        // 上一条还没发完就点了回复
        review.rvComments.getChildAt(0).findViewById(R.id.review_item_linearLayout).performClick();
        Wait.until(() -> review.rvComments.getChildCount() == 2);
        send(review, "谢谢");
        // The later comment must still point at the first comment, so the reply target chosen
        // during the pending send was kept.
        assertEquals(Blogs.comments(blogId).getJSONArray(0).getString(0), Blogs.comments(blogId).getJSONArray(2).getString(2));
    }

    @Test
    public void emptyCommentShakesAndSendsNothing() throws Exception {
        String me = TestServer.personal(RuntimeEnvironment.getApplication(), "13900000001", "老王");
        String blogId = Blogs.publish("13900000001", me, "QR-WB0001", "高山绿茶不错");
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, Blogs.review("QR-WB0001")).setup().get();
        // String.valueOf copes with the hint being null before loading, and the empty-state hint
        // signals that loading has finished with no comments.
        Wait.until(() -> "暂无评论".equals(String.valueOf(review.etComment.getHint())));
        review.btnSendComment.performClick();
        // The shake is visible as an animation set on the send button, and the server shows that
        // nothing was posted.
        assertNotNull(review.btnSendComment.getAnimation());
        assertEquals(0, Blogs.comments(blogId).length());
    }

    @Test
    public void loggedOutSeesTheBlogButCannotComment() throws Exception {
        String other = TestServer.personal(null, "13900000002", "小李");
        Blogs.publish("13900000002", other, "QR-WB0001", "高山绿茶不错");
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, Blogs.review("QR-WB0001")).setup().get();
        // A non-null adapter means loading has finished, so the disabled input and hidden delete
        // icon reflect the logged-out state and not a screen still loading.
        Wait.until(() -> review.reviewAdapter != null);
        assertFalse(review.etComment.isEnabled());
        assertEquals("登录后才能评论", review.etComment.getHint().toString());
        assertEquals(View.GONE, review.delBlogImg.getVisibility());
    }
}
