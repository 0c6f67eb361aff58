/*
 * Tests the failure paths of WriteBlogActivity opened for a scanned code, each with a logged-in
 * user on a freshly reset test server. open supplies the qrcode and qrtype extras. The tests check
 * that empty text is refused locally, that a refusal from the server is shown as a toast, and that
 * a picked picture deleted before publishing gives the connect-failure toast. In every case the
 * writer stays open.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import rocks.wubo.Gallery;
import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WriteBlogActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestServer.reset();
    }

    private WriteBlogActivity open() {
        // These are the same extras a scan-launched timeline passes to the writer.
        Intent intent = new Intent(app, WriteBlogActivity.class).putExtra("qrcode", "QR-WB0001").putExtra("qrtype", "102");
        return Robolectric.buildActivity(WriteBlogActivity.class, intent).setup().get();
    }

    @Test
    public void emptyTextIsRefusedAndNothingSent() throws Exception {
        TestServer.personal(app, "13900000001", "老王");
        WriteBlogActivity writer = open();
        writer.findViewById(R.id.write_blog_publish).performClick();
        // The required-field error is set on the content box and the activity does not finish.
        assertEquals(app.getString(R.string.error_field_required), ((EditText) writer.findViewById(R.id.write_blog_content)).getError().toString());
        assertFalse(writer.isFinishing());
        // Asking the server for the code's blogs returns rtCode 9, the same code the timeline test
        // waits for once every blog is deleted, so nothing was published.
        assertEquals(9, Blogs.json(TestServer.call("blogs/scan_code", "qrcode", "QR-WB0001")).getInt("rtCode"));
    }

    @Test
    public void refusalShowsTheServersMessage() {
        TestServer.personal(app, "13900000001", "老王");
        // Overwriting the stored token after login makes the server reject the publish, and its
        // token-check message must reach the toast.
        app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("access_token", "stale").commit();
        WriteBlogActivity writer = open();
        ((EditText) writer.findViewById(R.id.write_blog_content)).setText("新茶到了");
        writer.findViewById(R.id.write_blog_publish).performClick();
        Wait.until(() -> "令牌校验失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(writer.isFinishing());
    }

    @Test
    public void pictureGoneBeforePublishingSaysSo() {
        TestServer.personal(app, "13900000001", "老王");
        Gallery.install();
        WriteBlogActivity writer = open();
        writer.findViewById(R.id.write_blog_picture).performClick();
        shadowOf(writer).receiveResult(shadowOf(writer).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Gallery.add("Camera", "gone.png")));
        // Deleting the picked file before publishing makes the upload fail.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Camera/gone.png").delete());
        ((EditText) writer.findViewById(R.id.write_blog_content)).setText("新茶到了");
        writer.findViewById(R.id.write_blog_publish).performClick();
        Wait.until(() -> app.getString(R.string.failed_to_connect).equals(ShadowToast.getTextOfLatestToast()));
        // A failed publish leaves the writer open.
        assertFalse(writer.isFinishing());
    }
}
