/*
 * Enters a micro code and presses the button, which must start an intent with qrtype "2". The test
 * opens the product screen with that intent through ProductInformationActivityTest's helpers and
 * checks that the first row shows the product name. An empty code must set the required-field
 * error and start nothing.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import rocks.wubo.R;
import rocks.wubo.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MicroActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void microCodeLeadsToItsProduct() {
        MicroActivity activity = Robolectric.buildActivity(MicroActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.micro_code)).setText("MC0002");
        activity.findViewById(R.id.micro_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("2", intent.getStringExtra("qrtype"));
        // launch builds the product screen from the intent. row reads the text of one view inside
        // row 0 of the product_info list.
        ProductInformationActivity product = ProductInformationActivityTest.launch(intent);
        assertEquals("东北有机大米", ProductInformationActivityTest.row(product, R.id.product_info, 0, R.id.product_content_textview));
    }

    @Test
    public void anEmptyCodeIsRefused() {
        MicroActivity activity = Robolectric.buildActivity(MicroActivity.class).setup().get();
        // The code field was never filled, so the click runs with empty text.
        activity.findViewById(R.id.micro_button).performClick();
        assertEquals(activity.getString(R.string.error_field_required),
                ((EditText) activity.findViewById(R.id.micro_code)).getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
