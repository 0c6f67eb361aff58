/*
 * Tests the product detail screen, reached either by product id or by a scanned format and code.
 * launch waits until every adapter row of the attribute list is laid out, so row and tap can read
 * children by index; tap returns whatever the click started. Following is checked through the
 * follow icon's tag and the server's exist_user_product reply. One test wraps the shared HTTP
 * client to reorder the server's reply.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.common.http.ApiHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductInformationActivityTest {

    /**
     * Same product id as in the followed-products test.
     */
    static final String TEA = "a19a7899161649fdb3ef003bf304baa7";

    @Before
    public void setUp() {
        TestServer.reset();
    }

    static ProductInformationActivity launch(Intent intent) {
        ProductInformationActivity activity = Robolectric.buildActivity(ProductInformationActivity.class, intent).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.product_info);
        // A child count equal to the adapter count means every row has a view, which row and tap
        // index into.
        Wait.until(() -> rows.getAdapter() != null && rows.getChildCount() == rows.getAdapter().getCount());
        return activity;
    }

    static Intent byId(String productId) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductInformationActivity.class).putExtra("productId", productId);
    }

    /**
     * Reads text view textId inside child row of list listId.
     */
    static String row(Activity activity, int listId, int row, int textId) {
        return ((TextView) ((ListView) activity.findViewById(listId)).getChildAt(row).findViewById(textId)).getText().toString();
    }

    static Intent tap(Activity activity, int listId, int row) {
        ListView list = (ListView) activity.findViewById(listId);
        list.performItemClick(list.getChildAt(row), row, row);
        // Null when the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String exists(String userid) {
        // The follow test looks for 1100001 in this reply after following and 1100002 after
        // unfollowing.
        return TestServer.call("products/exist_user_product", "userId", userid, "productId", TEA);
    }

    @Test
    public void productByIdRowsLinksAndFollow() {
        String userid = TestServer.personal(RuntimeEnvironment.getApplication(), "13800000018", "关注者");
        ProductInformationActivity activity = launch(byId(TEA));
        // Attribute names in the order the screen must show them.
        String[] names = {"产品名称", "产地", "净含量", "保质期", "产品介绍"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(activity, R.id.product_info, i, R.id.product_name_textview));
        }
        assertEquals("高山绿茶", row(activity, R.id.product_info, 0, R.id.product_content_textview));
        assertEquals("浙江杭州", row(activity, R.id.product_info, 1, R.id.product_content_textview));
        // The intro row shows shortened text without tags, while the full HTML goes to the intro
        // screen.
        assertEquals("高山云雾绿茶，清明前手工...", row(activity, R.id.product_info, 4, R.id.product_content_textview));
        Intent intro = tap(activity, R.id.product_info, 4);
        assertEquals(ProductionIntruductionActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("<p>高山云雾绿茶，清明前手工采摘，产地直供。</p>", intro.getStringExtra("content"));
        ImageView picture = (ImageView) activity.findViewById(R.id.product_image);
        // Waits until the picture is something other than default_hot_img, meaning the product
        // image has loaded.
        Wait.until(() -> picture.getDrawable() != null
                && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.mipmap.default_hot_img);

        // merchant_info rows 0 to 2 open map, store addresses and timeline, and each gets the
        // productId.
        Class<?>[] links = {MapActivity.class, StoreAddressActivity.class, TimelineActivity.class};
        for (int i = 0; i < links.length; i++) {
            Intent link = tap(activity, R.id.merchant_info, i);
            assertEquals(links[i].getName(), link.getComponent().getClassName());
            assertEquals(TEA, link.getStringExtra("productId"));
        }
        
        ImageView follow = (ImageView) activity.findViewById(R.id.product_image_follow);
        // The tag holds the follow state: 0 once the state has loaded, 1 once followed.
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
        // The scanner's views are reached by position under the content root: child 0 takes the
        // code and child 2 submits it.
        ViewGroup root = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText("QR-WB0001");
        root.getChildAt(2).performClick();
        // The intent the scanner started is what launches the product screen.
        ProductInformationActivity activity = launch(shadowOf(scanner).getNextStartedActivity());
        assertEquals("高山绿茶", row(activity, R.id.product_info, 0, R.id.product_content_textview));

        // The scan must also leave a footstep, so a fresh footsteps screen lists QR-WB0001.
        MyFootstepsActivity footsteps = Robolectric.buildActivity(MyFootstepsActivity.class).setup().get();
        ListView steps = (ListView) footsteps.findViewById(R.id.footsteps_listView);
        Wait.until(() -> steps.getChildCount() == 1);
        assertEquals("QR-WB0001", row(footsteps, R.id.footsteps_listView, 0, R.id.footsteps_txt_code));
    }

    static Intent scanned(String format, String code) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductInformationActivity.class)
                .putExtra("qrtype", format).putExtra("qrcode", code);
    }

    @Test
    public void scanFormatsMapToTheServersCodeTypes() {
        // Each case is format, code and expected code type: QR_CODE gives 102, EAN_13 gives 101,
        // and "2" passes through as 2.
        String[][] cases = {{"QR_CODE", "QR-WB0001", "102"}, {"EAN_13", "6901234567892", "101"}, {"2", "MC0001", "2"}};
        for (String[] c : cases) {
            Intent timeline = tap(launch(scanned(c[0], c[1])), R.id.merchant_info, 2);
            assertEquals(c[2], timeline.getStringExtra("qrtype"));
            assertEquals(c[1], timeline.getStringExtra("qrcode"));
            // The timeline is told that the code came from a scan.
            assertTrue(timeline.getBooleanExtra("isScan", false));
        }
    }

    @Test
    public void unknownCodeShowsTheInvalidPictureAndHotline() {
        // Built without launch, since its wait is on the attribute list.
        ProductInformationActivity activity = Robolectric.buildActivity(ProductInformationActivity.class,
                scanned("QR_CODE", "QR-NOWHERE")).setup().get();
        ImageView picture = (ImageView) activity.findViewById(R.id.product_image);
        Wait.until(() -> activity.findViewById(R.id.product_hot_line).getVisibility() == View.VISIBLE);
        // An unknown code shows valid_false and hides the merchant rows and the follow icon.
        assertEquals(R.mipmap.valid_false, shadowOf(picture.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.merchant_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.product_image_follow).getVisibility());
    }

    @Test
    public void loggedOutTheFollowIconLeadsToLogin() {
        // No account is registered in this test.
        ProductInformationActivity activity = launch(byId(TEA));
        ImageView follow = (ImageView) activity.findViewById(R.id.product_image_follow);
        assertEquals(R.mipmap.blog_no_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void attributesAreShownInTheirSortOrder() {
        // the server's own reply, with its attributes handed over in reverse
        ApiHttpClient.setHttpClient(new AsyncHttpClient() {
            @Override
            public RequestHandle get(String url, RequestParams params, ResponseHandlerInterface handler) {
                // The screen's handler is kept, and the real request goes out with a wrapper that
                // hands it the reordered body; failures pass through unchanged.
                final AsyncHttpResponseHandler screen = (AsyncHttpResponseHandler) handler;
                return super.get(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] headers, byte[] body) {
                        screen.onSuccess(status, headers, reverseAttributes(body));
                    }

                    @Override
                    public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                        screen.onFailure(status, headers, body, error);
                    }
                });
            }
        });
        // With the attributes reversed on arrival, the same order as in the unaltered test shows
        // that the screen orders them itself.
        ProductInformationActivity activity = launch(byId(TEA));
        String[] names = {"产品名称", "产地", "净含量", "保质期", "产品介绍"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], row(activity, R.id.product_info, i, R.id.product_name_textview));
        }
    }

    /**
     * Parses the body as UTF-8 JSON and reverses attrInfos when present, so [a,b,c] becomes
     * [c,b,a]; a reply without it is only re-serialized. Any parse error fails the test as an
     * AssertionError.
     */
    private static byte[] reverseAttributes(byte[] body) {
        try {
            JSONObject reply = new JSONObject(new String(body, "UTF-8"));
            JSONArray attributes = reply.optJSONArray("attrInfos");
            if (attributes != null) {
                JSONArray reversed = new JSONArray();
                for (int i = attributes.length() - 1; i >= 0; i--) {
                    reversed.put(attributes.get(i));
                }
                reply.put("attrInfos", reversed);
            }
            return reply.toString().getBytes("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
