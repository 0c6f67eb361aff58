/*
 * Drives StoreAddressActivity against the local test server, which is reset before each test so
 * both tests start from the same shop data. launch opens the activity with a productId extra, and
 * text reads one TextView out of a rendered list row. The tests wait for the asynchronous load,
 * then check the shop rows, the view intent fired by tapping a row, and the toast shown for an
 * unknown product.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StoreAddressActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void listsTheShopsAndOpensTheTappedOne() {
        StoreAddressActivity a = launch("a19a7899161649fdb3ef003bf304baa7");
        ListView list = (ListView) a.findViewById(R.id.store_address_listView);
        // The shop list arrives asynchronously, so rows exist only after this polling; reading
        // children earlier would give null.
        Wait.until(() -> list.getChildCount() == 2);
        assertEquals("东城茶庄", text(list, 0, R.id.store_name));
        assertEquals("北京市朝阳区建国路8号", text(list, 1, R.id.store_address));
        assertEquals("http://127.0.0.1:8080/wuboapi/share/shop-2", text(list, 1, R.id.store_url));

        // Tapping row 1 must start an ACTION_VIEW intent whose data is the same URL shown in that
        // row's store_url field.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:8080/wuboapi/share/shop-2", view.getDataString());
    }

    @Test
    public void unknownProductShowsTheServersMessage() {
        launch("no-such-product");
        // An unknown product gives no rows, and the server's product-does-not-exist message is
        // shown as a toast.
        Wait.until(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static StoreAddressActivity launch(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreAddressActivity.class);
        intent.putExtra("productId", productId);
        // setup() runs create, start and resume, so the load has already begun when this returns.
        return Robolectric.buildActivity(StoreAddressActivity.class, intent).setup().get();
    }

    private static String text(ListView list, int row, int id) {
        // getChildAt counts only rows currently laid out, so callers must first wait for the rows
        // to appear.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
