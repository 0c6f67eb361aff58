/*
 * Tests that a blog picture opens at full size. A blog with a picture is published under a code,
 * and its review list then opens the photo screen with small and full URLs built from the blog id.
 * Tapping the loaded picture finishes that screen.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotosViewPagerActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void blogPictureOpensLargeAndATapCloses() throws Exception {
        String li = TestServer.personal(null, "13900000002", "小李");
        // Publishes as li under code QR-WB0001 and returns the blog id that the picture URLs are
        // built from.
        String blogId = Blogs.publishWithPicture("13900000002", li, "QR-WB0001", "看图");
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, Blogs.review("QR-WB0001")).setup().get();
        Wait.until(() -> review.content_ListView.getChildCount() == 1);
        review.content_ListView.getChildAt(0).findViewById(R.id.hot_image_content).performClick();
        Intent intent = shadowOf(review).getNextStartedActivity();
        assertEquals(PhotosViewPagerActivity.class.getName(), intent.getComponent().getClassName());
        // The small picture adds _s before .jpg; blog id b1 gives pic/blog/b1_s.jpg and
        // pic/blog/b1.jpg.
        assertEquals("http://127.0.0.1:8080/wuboapi/pic/blog/" + blogId + "_s.jpg", intent.getStringExtra("picUrlMin"));
        assertEquals("http://127.0.0.1:8080/wuboapi/pic/blog/" + blogId + ".jpg", intent.getStringExtra("picUrlFull"));

        PhotosViewPagerActivity photo = Robolectric.buildActivity(PhotosViewPagerActivity.class, intent).setup().get();
        ImageView picture = (ImageView) photo.findViewById(R.id.photos_picture);
        // Waits for a drawable so that the tap hits the loaded picture.
        Wait.until(() -> picture.getDrawable() != null);
        picture.performClick();
        assertTrue(photo.isFinishing());
    }
}
