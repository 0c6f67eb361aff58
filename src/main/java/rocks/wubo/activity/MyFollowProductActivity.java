/*
 * Lists the products the stored user follows and opens ProductInformationActivity with a product's
 * id when its row is tapped. setData requests the list through WuboApi.followProduct and parses
 * the reply with the hot-products parser. showProducts then installs a new adapter and click
 * listener built on that same list. setData runs in onCreate and again in onRestart, so coming
 * back from another screen reloads the list from the server.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;

import rocks.wubo.R;
import rocks.wubo.adapter.MyFollowProductAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.CustomJsonPackagerUtil;
import rocks.wubo.common.util.WuboUtil;

/**
 * 我关注的商品：点一行打开商品信息
 */
public class MyFollowProductActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow_product);
        WuboUtil.getSwipeBackLayout(this, getSwipeBackLayout());
        initToolbar();
        setData();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        setData();
    }

    private void setData() {
        // userid is null when nothing is stored and is sent as is.
        String userid = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", null);
        WuboApi.followProduct(userid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                List<Map<String, Object>> products = null;
                try {
                    // 与最热商品同样的回复：1100001 + 商品列表，没有关注时为 null
                    products = CustomJsonPackagerUtil.mostnumProducts(new String(responseBody, "UTF-8"));
                } catch (Exception e) {
                    // Any decoding or parsing error leaves products null, which is then shown as
                    // an empty list rather than keeping an older one.
                    e.printStackTrace();
                }
                // An empty list makes the ListView show my_follow_product_none, the view
                // registered with setEmptyView.
                showProducts(products == null ? new ArrayList<Map<String, Object>>() : products);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On failure nothing is redrawn, so a previously loaded list stays on screen.
                Toast.makeText(MyFollowProductActivity.this, "我的关注——网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showProducts(final List<Map<String, Object>> products) {
        ListView listView = (ListView) findViewById(R.id.my_follow_product_listview);
        listView.setEmptyView(findViewById(R.id.my_follow_product_none));
        listView.setAdapter(new MyFollowProductAdapter(this, products));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFollowProductActivity.this, ProductInformationActivity.class);
                // The listener captures the list this adapter was built from, so a position always
                // maps to the row tapped. Each map must hold an id entry, or toString fails on
                // null.
                intent.putExtra("productId", products.get(position).get("id").toString());
                startActivity(intent);
            }
        });
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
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
    }
}
