package rocks.wubo.activity;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private FeedbackActivity a;

    @Before
    public void setUp() {
        TestServer.reset();
        a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    @Test
    public void feedbackIsSentAndAcknowledged() {
        ((EditText) a.findViewById(R.id.feedback_content)).setText("扫码后希望能直接看到商店");
        ((EditText) a.findViewById(R.id.feedback_contact)).setText("13800000000");
        a.findViewById(R.id.feedback_button).performClick();
        Wait.until(a::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyContentIsRefused() {
        EditText content = (EditText) a.findViewById(R.id.feedback_content);
        a.findViewById(R.id.feedback_button).performClick();
        assertEquals(a.getString(R.string.error_field_required), content.getError().toString());
        assertFalse(a.isFinishing());
    }
}
