/*
 * Checks that the product introduction screen renders the description it is given as styled text
 * rather than as raw markup. The test reads the product's describe field from the test server's
 * products/product_info reply and passes it as the "content" extra. It then checks the TextView
 * twice: the plain text must equal the expected sentence, and the first StyleSpan must be bold and
 * cover exactly the emphasised phrase.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rocks.wubo.R;
import rocks.wubo.TestServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProductionIntruductionActivityTest {

    @Test
    public void showsTheWholeDescriptionRendered() {
        // Resets the server before reading the product data, so the product is served from its
        // starting state.
        TestServer.reset();
        String describe = JsonParser.parseString(TestServer.call("products/product_info",
                "mCode", "QR-WB0002", "codeType", "102")).getAsJsonObject()
                .getAsJsonObject("product").get("describe").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductionIntruductionActivity.class);
        intent.putExtra("content", describe);
        ProductionIntruductionActivity a = Robolectric.buildActivity(ProductionIntruductionActivity.class, intent)
                .setup().get();

        TextView content = (TextView) a.findViewById(R.id.intruduction_content);
        // Trimming makes the comparison ignore whitespace at either end of the rendered text and
        // check only the visible sentence.
        assertEquals("黑土地有机种植的五常大米，粒粒饱满。", content.getText().toString().trim());
        Spanned shown = (Spanned) content.getText();
        // Takes the first StyleSpan; if the rendering produced no span, indexing the empty array
        // throws and the test fails there.
        StyleSpan bold = shown.getSpans(0, shown.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("五常大米", shown.subSequence(shown.getSpanStart(bold), shown.getSpanEnd(bold)).toString());
    }
}
