/*
 * Tests the followed-products list. Products are followed and unfollowed on the server by id, and
 * then MyFollowProductActivity is driven through its lifecycle to check that it lists the
 * products, opens one and reloads after a change. The empty case is checked through the none view.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFollowProductActivityTest {

    /**
     * Product ids the test server knows; TEA is the one opened and then unfollowed.
     */
    static final String TEA = "a19a7899161649fdb3ef003bf304baa7";
    static final String RICE = "5c3e1f0a9b8d4e2f8a7b6c5d4e3f2a10";

    @Before
    public void setUp() {
        TestServer.reset();
    }

    @Test
    public void followedProductsListedAndOpened() {
        String userid = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000016", "吃货");
        // Follows are added directly on the server, tea first and rice second.
        TestServer.call("products/add_user_product", "userId", userid, "productId", TEA);
        TestServer.call("products/add_user_product", "userId", userid, "productId", RICE);
        ActivityController<MyFollowProductActivity> controller = Robolectric.buildActivity(MyFollowProductActivity.class).setup();
        MyFollowProductActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.my_follow_product_listview);
        // childCount counts laid-out rows, so this waits until both rows are on screen.
        Wait.until(() -> list.getChildCount() == 2);
        // Rice, followed last, is row 0.
        assertEquals("东北有机大米", ((TextView) list.getChildAt(0).findViewById(R.id.follow_product_title)).getText().toString());
        assertEquals("黑土地有机种植的五常大米，粒粒饱满。",
                ((TextView) list.getChildAt(0).findViewById(R.id.follow_product_describe)).getText().toString().trim());
        assertEquals("高山绿茶", ((TextView) list.getChildAt(1).findViewById(R.id.follow_product_title)).getText().toString());

        // Row 1 is the tea, so its productId must reach the product screen.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInformationActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(TEA, product.getStringExtra("productId"));

        // unfollowed on the product's screen, then back: the list loads again
        TestServer.call("products/delete_user_product", "userId", userid, "productId", TEA);
        // Stop, restart, start and resume replay coming back from another screen, which has to
        // trigger a fresh load.
        controller.pause().stop().restart().start().resume();
        // Both counts are checked so that stale child views from the two-row list cannot pass.
        Wait.until(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("东北有机大米", ((TextView) list.getChildAt(0).findViewById(R.id.follow_product_title)).getText().toString());
    }

    @Test
    public void noneShowsTheEmptyView() {
        TestServer.personal(RuntimeEnvironment.getApplication(), "13800000017", "随便看看");
        MyFollowProductActivity activity = Robolectric.buildActivity(MyFollowProductActivity.class).setup().get();
        // A user with no follows must see the none view become visible.
        Wait.until(() -> activity.findViewById(R.id.my_follow_product_none).getVisibility() == View.VISIBLE);
    }
}
