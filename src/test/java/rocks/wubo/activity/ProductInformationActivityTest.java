package rocks.wubo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;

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
public class ProductInformationActivityTest {

    static final String TEA = "a19a7899161649fdb3ef003bf304baa7";

    @Before
    public void setUp() {
        TestServer.reset();
    }

    static ProductInformationActivity launch(Intent intent) {
        ProductInformationActivity activity = Robolectric.buildActivity(ProductInformationActivity.class, intent).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.product_info);
        Wait.until(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getCount());
        return activity;
    }

    static Intent byId(String productId) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductInformationActivity.class).putExtra("productId", productId);
    }

    static String row(Activity activity, int listId, int row, int textId) {
        return ((TextView) ((ListView) activity.findViewById(listId)).getChildAt(row).findViewById(textId)).getText().toString();
    }

    static Intent tap(Activity activity, int listId, int row) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(row), row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String exists(String userid) {
        return TestServer.call("products/exist_user_product", "userId", userid, "productId", TEA);
    }

    @Test
    public void productByIdRowsLinksAndFollow() {
        String userid = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000018", "关注者");
        ProductInformationActivity activity = launch(byId(TEA));
        String[] names = {"产品名称", "产地", "净含量", "保质期", "产品介绍"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(activity, R.id.product_info, i, R.id.product_name_textview));
        }
        assertEquals("高山绿茶", row(activity, R.id.product_info, 0, R.id.product_content_textview));
        assertEquals("浙江杭州", row(activity, R.id.product_info, 1, R.id.product_content_textview));
        assertEquals("高山云雾绿茶，清明前手工...", row(activity, R.id.product_info, 4, R.id.product_content_textview));
        Intent intro = tap(activity, R.id.product_info, 4);
        assertEquals(ProductionIntruductionActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("<p>高山云雾绿茶，清明前手工采摘，产地直供。</p>", intro.getStringExtra("content"));
        ImageView picture = (ImageView) activity.findViewById(R.id.product_image);
        Wait.until(() -> picture.getDrawable() != null
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.default_hot_img);

        Class<?>[] links = {MapActivity.class, StoreAddressActivity.class, TimelineActivity.class};
        for (int i = 0; i < links.length; i++) {
            Intent link = tap(activity, R.id.merchant_info, i);
            assertEquals(links[i].getName(), link.getComponent().getClassName());
            assertEquals(TEA, link.getStringExtra("productId"));
        }
        
        ImageView follow = (ImageView) activity.findViewById(R.id.product_image_follow);
        Wait.until(() -> Integer.valueOf(0).equals(follow.getTag()));
        follow.performClick();
        Wait.until(() -> Integer.valueOf(1).equals(follow.getTag()));
        assertEquals(R.mipmap.blog_followed, shadowOf(follow.getDrawable()).getCreatedFromResId());
        assertTrue(exists(userid).contains("1100001"));
        follow.performClick();
        Wait.until(() -> Integer.valueOf(0).equals(follow.getTag()));
        assertTrue(exists(userid).contains("1100002"));
    }

    @Test
    public void scanShowsTheProductAndLandsInMyFootsteps() {
        TestServer.personal(RuntimeEnvironment.getApplication(), "13800000019", "扫码的");
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("QR-WB0001");
        root.getChildAt(2).performClick();
        ProductInformationActivity activity = launch(shadowOf(scanner).getNextStartedActivity());
        assertEquals("高山绿茶", row(activity, R.id.product_info, 0, R.id.product_content_textview));

        MyFootstepsActivity footsteps = Robolectric.buildActivity(MyFootstepsActivity.class).setup().get();
        ListView steps = (ListView) footsteps.findViewById(R.id.footsteps_listView);
        Wait.until(() -> steps.getChildCount() == 1);
        assertEquals("QR-WB0001", row(footsteps, R.id.footsteps_listView, 0, R.id.footsteps_txt_code));
    }
}
