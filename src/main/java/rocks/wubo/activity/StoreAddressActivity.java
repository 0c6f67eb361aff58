/*
 * Lists the shops that sell one product, fetched with WuboApi.storeUrlAddress for the "productId"
 * intent extra. A successful reply becomes maps of shopName, shopAddress and url in the list
 * field, and that same list backs the SimpleAdapter, so a tapped row's position indexes straight
 * into list. A tap opens that row's url with an ACTION_VIEW intent. A non-success rtCode shows
 * rtMsg and a transport failure shows a network error toast.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;

/**
 * 产品商城地址：列出销售该商品的商店，点击用浏览器打开商店网址
 */
public class StoreAddressActivity extends SwipeBackActivity {
    private SwipeBackLayout mSwipeBackLayout;
    private ListView mListView;
    /**
     * Rows in the order the server sends them; the same list object is given to the adapter, so
     * click positions and shown rows stay aligned. Entries are only appended, never removed.
     */
    private List<Map<String, Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_address);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(StoreAddressActivity.this, mSwipeBackLayout);
        initToolbar();
        mListView = (ListView) findViewById(R.id.store_address_listView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored url string is parsed as is, so whichever app handles that Uri is the
                // one that opens.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(list.get(position).get("url").toString()));
                startActivity(intent);
            }
        });
        // The request starts as soon as the screen is created; the list stays empty until the
        // reply arrives.
        setData(getIntent().getStringExtra("productId"));
    }

    /*
     * 服务器获取商店列表
     */
    private void setData(String productId) {
        WuboApi.storeUrlAddress(productId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
                    // Only a success rtCode fills the list; a content array with two shops appends
                    // two maps and the adapter then shows two rows. Any other code leaves the list
                    // empty and shows rtMsg.
                    if (jsonObject.getInt("rtCode") == RtCodes.REQUEST_SUCCESS) {
                        JSONArray content = jsonObject.getJSONArray("content");
                        for (int i = 0; i < content.length(); i++) {
                            JSONObject shop = content.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            // A shop missing one of the three keys throws JSONException, which
                            // ends the loop; shops added before it stay in list but setAdapter is
                            // skipped, so no rows are shown.
                            map.put("shopName", shop.getString("shopName"));
                            map.put("shopAddress", shop.getString("shopAddress"));
                            map.put("url", shop.getString("url"));
                            list.add(map);
                        }
                        // The from and to arrays pair by index: shopName goes to store_name,
                        // shopAddress to store_address, url to store_url.
                        mListView.setAdapter(new SimpleAdapter(StoreAddressActivity.this, list,
                                R.layout.item_store_address, new String[]{"shopName", "shopAddress", "url"},
                                new int[]{R.id.store_name, R.id.store_address, R.id.store_url}));
                    } else {
                        Toast.makeText(StoreAddressActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport errors and non-2xx replies both arrive here with the same fixed
                // message.
                Toast.makeText(StoreAddressActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                scrollToFinishActivity();
            }
        });
        // The title is set on a separate TextView inside the toolbar layout.
        mToolBarTextView.setText(getString(R.string.title_activity_store_address));
    }
}
