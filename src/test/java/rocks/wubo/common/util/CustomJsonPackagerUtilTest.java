/*
 * Checks the null and error results of queryProducts and mostnumProducts on hand-built server
 * replies. PRODUCT is a product-object template whose %s slot adds or omits the describe field.
 * Replies with another rtCode or with an empty content array must give null, and a product missing
 * describe must throw JSONException.
 */
package rocks.wubo.common.util;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CustomJsonPackagerUtilTest {

    /**
     * String.format fills the %s slot, so each test chooses whether the describe field is present.
     */
    private static final String PRODUCT = "{\"id\":\"p1\",\"no\":\"WB0001\",\"name\":\"茶\",\"thumbnail\":\"t.png\","
            + "\"image\":\"i.png\"%s}";

    @Test
    public void otherCodesAndEmptyContentGiveNull() throws JSONException {
        // The content holds a complete product, so a null result here comes from the rtCode and
        // not from the data.
        String notFound = "{\"rtCode\":1100002,\"rtMsg\":\"没有商品\",\"content\":[" + String.format(PRODUCT, ",\"describe\":\"\"") + "]}";
        assertNull(CustomJsonPackagerUtil.queryProducts(notFound));
        assertNull(CustomJsonPackagerUtil.mostnumProducts(notFound));
        String empty = "{\"rtCode\":1100001,\"rtMsg\":\"成功\",\"content\":[]}";
        assertNull(CustomJsonPackagerUtil.queryProducts(empty));
        assertNull(CustomJsonPackagerUtil.mostnumProducts(empty));
    }

    @Test
    public void aMissingFieldThrows() {
        // This uses the same success code as the empty case, but the product lacks describe.
        String noDescribe = "{\"rtCode\":1100001,\"rtMsg\":\"成功\",\"content\":[" + String.format(PRODUCT, "") + "]}";
        try {
            CustomJsonPackagerUtil.queryProducts(noDescribe);
            // Reaching fail means no JSONException was thrown.
            fail();
        } catch (JSONException expected) {
        }
        try {
            CustomJsonPackagerUtil.mostnumProducts(noDescribe);
            fail();
        } catch (JSONException expected) {
        }
    }
}
