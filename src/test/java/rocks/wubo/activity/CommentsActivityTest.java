package rocks.wubo.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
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
public class CommentsActivityTest {

    private String blogId;

    @Before
    public void setUp() throws Exception {
        TestServer.reset();
        String other = TestServer.personal(null, "13900000002", "小李");
        blogId = Blogs.publish("13900000002", other, "QR-WB0001", "高山绿茶不错");
    }

    private CommentsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        return Robolectric.buildActivity(CommentsActivity.class, intent.putExtra(CommentsActivity.BLOG_ID, blogId)).setup().get();
    }

    private static void send(CommentsActivity comments, String text) {
        int before = comments.commentsList.size();
        comments.etComment.setText(text);
        comments.btnSendComment.performClick();
        Wait.until(() -> comments.rvComments.getChildCount() == before + 1);
    }

    private static TextView commentText(CommentsActivity comments, int row) {
        return (TextView) comments.rvComments.getChildAt(row).findViewById(R.id.tvComment);
    }

    @Test
    public void listAddReplyAndDeleteAfterConfirming() throws Exception {
        Blogs.comment("13900000002", TestServer.server().userid("13900000002"), blogId, "真的吗");
        TestServer.personal(RuntimeEnvironment.getApplication(), "13900000001", "老王");
        CommentsActivity comments = open();
        Wait.until(() -> comments.rvComments.getChildCount() == 1);
        assertEquals("真的吗", commentText(comments, 0).getText().toString());

        send(comments, "好茶");
        comments.rvComments.getChildAt(0).findViewById(R.id.ivReplyButton).performClick();
        assertEquals("回复 @小李", comments.etComment.getHint().toString());
        send(comments, "谢谢");
        assertEquals("回复 @小李 : 谢谢", commentText(comments, 2).getText().toString());
        assertEquals("小李", Blogs.comments(blogId).getJSONArray(2).getString(7));

        comments.rvComments.getChildAt(1).findViewById(R.id.ivDeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> comments.rvComments.getChildCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        JSONArray left = Blogs.comments(blogId);
        assertEquals("真的吗", left.getJSONArray(0).getString(4));
        assertEquals("谢谢", left.getJSONArray(1).getString(4));
        // 删除不会把被删的评论变成回复对象
        send(comments, "再来一杯");
        assertEquals("", Blogs.comments(blogId).getJSONArray(2).getString(2));
    }

    @Test
    public void replyPickedWhileSendingKeepsItsTarget() throws Exception {
        Blogs.comment("13900000002", TestServer.server().userid("13900000002"), blogId, "真的吗");
        TestServer.personal(RuntimeEnvironment.getApplication(), "13900000001", "老王");
        CommentsActivity comments = open();
        Wait.until(() -> comments.rvComments.getChildCount() == 1);
        comments.etComment.setText("好茶");
        comments.btnSendComment.performClick();
        // 上一条还没发完就点了回复
        comments.rvComments.getChildAt(0).findViewById(R.id.ivReplyButton).performClick();
        Wait.until(() -> comments.rvComments.getChildCount() == 2);
        send(comments, "谢谢");
        assertEquals(Blogs.comments(blogId).getJSONArray(0).getString(0), Blogs.comments(blogId).getJSONArray(2).getString(2));
    }

    @Test
    public void emptyCommentShakesAndSendsNothing() throws Exception {
        TestServer.personal(RuntimeEnvironment.getApplication(), "13900000001", "老王");
        CommentsActivity comments = open();
        Wait.until(() -> "暂无评论".equals(ShadowToast.getTextOfLatestToast()));
        comments.btnSendComment.performClick();
        assertNotNull(comments.btnSendComment.getAnimation());
        Wait.until(() -> comments.btnSendComment.isEnabled());
        assertEquals(0, Blogs.comments(blogId).length());
    }

    @Test
    public void inputClosedForLoggedOutAndEnterpriseUsers() {
        CommentsActivity loggedOut = open();
        assertFalse(loggedOut.etComment.isEnabled());
        assertEquals("登录后才能评论", loggedOut.etComment.getHint().toString());
        TestServer.enterprise(RuntimeEnvironment.getApplication(), "13900000003", "物博茶业");
        CommentsActivity enterprise = open();
        assertFalse(enterprise.etComment.isEnabled());
        assertEquals("企业用户不能评论", enterprise.etComment.getHint().toString());
    }
}
