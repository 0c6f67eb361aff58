/*
 * Shows a paged list of blog posts, five at a time, tied either to a scanned QR code or to a
 * product id, with pull-down refresh and pull-up loading. onCreate reads the intent and picks a
 * source. When productId is null it uses setData (the QR code); otherwise it uses initData (the
 * product id). The refresh, load, empty-logo and write actions all call back into those two
 * loaders. Both loaders share the page counter and the adapter: page 1 replaces the list and
 * builds a new adapter, while later pages append and notify. Share callbacks are routed through
 * handleMessage, which reports errors and closes the share popup.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mob.tools.utils.UIHandler;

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
import rocks.wubo.adapter.HotBlogAdapter;
import rocks.wubo.adapter.ShareModel;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.RefreshLayout;
import rocks.wubo.common.widget.SharePopupWindow;

/**
 * 物博圈信息界面
 * 1.圈信息滚动刷新
 * 2.无数据时的处理
 */
public class TimelineActivity extends SwipeBackActivity implements PlatformActionListener, Handler.Callback {
    @Bind(R.id.timeline_share)
    ImageView share;//分享图标按钮
    /**
     * Created anew on each share click that finds rows; closed again in onResume and
     * handleMessage.
     */
    SharePopupWindow sharePW;
    @Bind(R.id.timeline_writeblog)//写物博图标按钮
    ImageView writeBlog;
    @Bind(R.id.timeline_picture)//空布局图标按钮
    ImageView image;
    @Bind(R.id.refreshLayout_view)//下拉刷新控件
    RefreshLayout mRefreshLayout;
    @Bind(R.id.pull_refresh_list)//数据对应的布局
    ListView mListView;
    /**
     * On a page-1 success this is replaced by the parsed list and handed to a new adapter, so
     * later pages append to the same object the adapter reads.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();// 数据集合list,通过二维码查询
    /**
     * Plays the same role as list for the product-id source: replaced on page 1, appended to on
     * later pages.
     */
    List<Map<String, Object>> listByProductId = new ArrayList<Map<String, Object>>();// 数据集合,通过商品id查询
    /**
     * Shared by both loaders and by the item-click listeners, which read rows back through
     * getItem.
     */
    private HotBlogAdapter adapter;//适配器
    /**
     * Starts at 1. Refresh, the empty-page logo and a successful write all reset it to 1; pull-up
     * loading raises it before the request is sent, and a later page that fails or brings no rows
     * steps it back.
     */
    private int page = 1;// 默认为第一页
    /**
     * Sent as the page size with every request from both loaders.
     */
    private static final int pageSize = 5;// 默认每页显示5条数据
    private SwipeBackLayout mSwipeBackLayout;
    private static final String text = "我分享了一条物博，快来看看！ ";
    private String imageurl = "";
    private String title = "物博圈信息分享";
    /**
     * Decides only whether the write button is shown.
     */
    boolean isScan = false;//是否是扫描二维码进来的
    String qrtype = null;
    String userid;
    String qrcode = null;//二维码
    String productId = null;//商品id
    SharedPreferences preferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_listview);
        this.mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, this.mSwipeBackLayout);
        ButterKnife.bind(this);
        initToolbar();
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // Null when no user id is stored; the write button then shows a login toast instead of
        // opening the writer. setData also sends it with the QR query.
        userid = preferences.getString("userid", null);
        mRefreshLayout.setFooterView(this, mListView, R.layout.listview_footer);
        image.setOnClickListener(new ImgOnClickListener());
        isScan = getIntent().getBooleanExtra("isScan", false);//获取是哪个界面发过来的参数
        // getExtras() is dereferenced directly, so the starting intent must carry an extras
        // bundle; the three strings read from it may each be null.
        qrtype = getIntent().getExtras().getString("qrtype");
        qrcode = getIntent().getExtras().getString("qrcode");//通过intent接收传过来的二维码
        productId = getIntent().getExtras().getString("productId");//通过intent接收传过来的商品id
        // productId fixes the data source for this screen, and every reload below makes the same
        // check.
        if (productId == null) {
            setData();
        } else {
            initData();
        }
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The request goes out two seconds after the pull, and the spinner is stopped as
                // soon as it is sent, not when the reply arrives.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (productId == null) {
                            setData();
                        } else {
                            initData();
                        }
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 2000);// 刷新2秒后关闭刷新动画
            }
        });
        mRefreshLayout
                .setOnLoadListener(new RefreshLayout.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        // The page is increased right away; a failed or empty reply steps it back,
                        // so pulling up again asks for the same page.
                        page++;
                        // The reply arrives later, so setLoading(false) here only ends the footer
                        // animation and does not wait for the new rows.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (productId == null) {
                                    setData();
                                } else {
                                    initData();
                                }
                                mRefreshLayout.setLoading(false);
                            }
                        }, 2000);// 刷新2秒后
                    }
                });
        // The write button is offered only when the screen was opened from a scan.
        if (isScan == false) {
            writeBlog.setVisibility(View.GONE);
        } else {
            writeBlog.setVisibility(View.VISIBLE);
        }
        writeBlog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (userid == null) {
                    Toast.makeText(getApplicationContext(), "请先登录物博", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(TimelineActivity.this,
                            WriteBlogActivity.class);
                    intent.putExtra("qrcode", qrcode);
                    intent.putExtra("qrtype", qrtype);
                    // The writer's answer is read in onActivityResult from its "result" extra.
                    startActivityForResult(intent, 100);
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing is allowed only when the list view has items. The shared link is
                // SHARE_URL followed by the QR code, so a product-id screen shares whatever qrcode
                // holds.
                if (mListView.getCount() > 0) {
                    sharePW = new SharePopupWindow(TimelineActivity.this);
                    sharePW.setPlatformActionListener(TimelineActivity.this);
                    ShareModel model = new ShareModel();
                    model.setImageUrl(imageurl);
                    model.setText(text);
                    model.setTitle(title);
                    model.setUrl(ApiHttpClient.SHARE_URL + qrcode);
                    sharePW.initShareParams(model);
                    sharePW.showShareWindow();
                    sharePW.showAtLocation((View) findViewById(R.id.share_main),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    Toast.makeText(getApplicationContext(), "没有数据分享,请先撰写物博", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Initialised here and stopped in onDestroy, bracketing the share popup's use of it.
        ShareSDK.initSDK(this);
    }

    /**
     * 加载数据，二维码请求网络获取
     */
    private void setData() {
        // Sends qrcode, page, pageSize and userid. The reply must be a JSON object whose rtCode
        // chooses the branch; on success the rows come from content.result.
        WuboApi.scanCode(qrcode, page, pageSize, userid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // UTF-8 is a charset every Java platform must support, so the encoding catch
                    // below is not expected to run.
                    String response = new String(responseBody, "UTF-8");
                    System.out.println("物博圈信息:" + response);
                    JSONTokener jsonTokener = new JSONTokener(response);
                    JSONObject jsonObjectForQR = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObjectForQR.getInt("rtCode");// 返回的code
                    if (rtCode == RtCodes.REQUEST_SUCCESS) {
                        JSONObject j = jsonObjectForQR.getJSONObject("content");
                        JSONArray array = j.getJSONArray("result");
                        List<Map<String, Object>> listForQR = getlistForJson(array.toString());
                        // page decides between replacing and appending. Example: page 1 returns 5
                        // rows and a new adapter shows them; page 2 returns 3 rows, the same list
                        // grows to 8, and notifyDataSetChanged redraws it.
                        if (page == 1) {
                            list = listForQR;
                            adapter = new HotBlogAdapter(TimelineActivity.this, list, false, "");
                            mListView.setAdapter(adapter);
                        } else {
                            list.addAll(listForQR);
                            adapter.notifyDataSetChanged();
                        }
                        // Re-set on every success. A click copies the row map at that position
                        // into a one-element list and sends it to ReviewActivity as "itemData".
                        // The HashMap cast matches the maps built in getMapForJson.
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                HashMap<String, Object> data = (HashMap<String, Object>) adapter.getItem(position);
                                ArrayList<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
                                itemData.add(data);
                                Intent intent = new Intent(TimelineActivity.this, ReviewActivity.class);
                                intent.putExtra("itemData", itemData);
                                startActivity(intent);
                            }
                        });
                    } else if (rtCode == 9) {
                        // 只在第一页显示空布局，上拉加载到底时保留已显示的列表
                        if (page == 1) {
                            image.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.INVISIBLE);
                        } else {
                            page--;
                        }
                    } else {
                        // Any other code shows the server's rtMsg and steps back a load-more page,
                        // so the next pull asks for that page again.
                        Toast.makeText(getApplicationContext(),
                                jsonObjectForQR.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        if (page > 1) {
                            page--;
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is treated like a failed load: the
                    // page is stepped back and a toast is shown.
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(getApplicationContext(), "加载失败",
                            Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Network failure. Example: page 3 is requested and fails, so page returns to 2
                // and the next pull-up asks for 3 again; page 1 is never stepped below 1.
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getApplicationContext(), "物博圈——网络连接异常",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 请求商品id获取所有的信息
     */
    private void initData() {
        // Same flow as setData, but it queries by productId without the user id, and the
        // empty-result code it checks is 102 instead of 9.
        WuboApi.getBlogProductId(productId, page, pageSize, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    System.out.println("物博圈信息通过商品ID:" + response);
                    JSONTokener jsonTokener = new JSONTokener(response);
                    JSONObject jsonObjectForQR = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObjectForQR.getInt("rtCode");// 返回的code
                    if (rtCode == RtCodes.REQUEST_SUCCESS) {
                        JSONObject j = jsonObjectForQR.getJSONObject("content");
                        JSONArray array = j.getJSONArray("result");
                        List<Map<String, Object>> listForQR = getlistForJson(array.toString());
                        // Same replace-or-append rule as in setData, applied to listByProductId.
                        if (page == 1) {
                            listByProductId = listForQR;
                            adapter = new HotBlogAdapter(TimelineActivity.this, listByProductId, false, "");
                            mListView.setAdapter(adapter);
                        } else {
                            listByProductId.addAll(listForQR);
                            adapter.notifyDataSetChanged();
                        }
                        mListView
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        HashMap<String, Object> data = (HashMap<String, Object>) adapter.getItem(position);
                                        ArrayList<Map<String, Object>> itemData = new ArrayList<Map<String, Object>>();
                                        itemData.add(data);
                                        Intent intent = new Intent(TimelineActivity.this, ReviewActivity.class);
                                        intent.putExtra("itemData", itemData);
                                        startActivity(intent);
                                    }
                                });
                    } else if (rtCode == 102) {
                        // This is limited to page 1, so running out of pages during load-more
                        // keeps the list that is already shown and steps the page back.
                        if (page == 1) {
                            image.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.INVISIBLE);
                        } else {
                            page--;
                        }
                    } else {
                        // Unknown codes show rtMsg and step back a load-more page, just as in
                        // setData.
                        Toast.makeText(getApplicationContext(),
                                jsonObjectForQR.getString("rtMsg"),
                                Toast.LENGTH_SHORT).show();
                        if (page > 1) {
                            page--;
                        }
                    }
                } catch (JSONException e) {
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(getApplicationContext(), "加载失败",
                            Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // On failure the page is stepped back, as in setData, so a retry asks for the same
            // page.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (page > 1) {
                    page--;
                }
                Toast.makeText(getApplicationContext(), "物博圈信息通过商品ID——网络连接异常",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 为空页面的logo添加点击事件
     */
    class ImgOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tapping the empty-page logo works as a retry: the list is shown again and page 1 is
            // requested from the current source.
            image.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            page = 1;
            if (productId == null) {
                setData();
            } else {
                initData();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from the write screen brings no data. The "result" extra is compared against
        // RESULT_OK, not resultCode.
        int state = data == null ? RESULT_CANCELED : data.getExtras().getInt("result");
        if (state == RESULT_OK) {
            //撰写成功更新，页面隐藏空布局
            image.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // Page 1 makes the reply replace the list; the reload always uses setData, the QR-code
            // query, whose qrcode was passed to the writer.
            page = 1;
            setData();
        }
    }

    // 初始化标题栏
    private void initToolbar() {
        // The toolbar replaces the action bar, and its navigation icon acts as back.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // 标题栏的Title
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar); // 将Toolbar显示在Activity上
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onBackPressed runs first, then the swipe-back library's scrollToFinishActivity
                // closes the screen.
                onBackPressed();
                scrollToFinishActivity();
            }
        });
        // 设置标题栏字体
        mToolBarTextView.setText(this.getResources().getText(R.string.title_activity_time_line));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any share popup still open is dismissed when the screen returns to the front.
        if (sharePW != null) {
            sharePW.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }

    // 第三方分享回调函数
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // what is left at 0, so handleMessage only closes the popup; arg1, arg2 and obj are set
        // but handleMessage does not read them.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        // Cancelling also sends what 0, which only closes the popup.
        msg.what = 0;
        UIHandler.sendMessage(msg, this);
    }

    public void onError(Platform platform, int action, Throwable throwable) {
        Message msg = new Message();
        // what 1 is the only value for which handleMessage shows the failure toast.
        msg.what = 1;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Called through UIHandler for all three share callbacks; the popup is dismissed in every
        // case.
        if (msg.what == 1) {
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
        if (sharePW != null) {
            sharePW.dismiss();
        }
        return false;
    }

    /**
     * 把json转成list集合
     */
    public static List<Map<String, Object>> getlistForJson(String jsonStr) {
        JSONArray jsonArray;
        // Returns null only when jsonStr is not a JSON array; an empty array gives an empty list.
        List<Map<String, Object>> listForJson = null;
        try {
            jsonArray = new JSONArray(jsonStr);
            listForJson = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // String.valueOf turns a nested JSONArray back into JSON text, so each element
                // must itself be an array to be parsed by getMapForJson.
                listForJson.add(getMapForJson(String.valueOf(jsonArray.get(i))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listForJson;
    }

    /**
     * 把json转成Map集合
     *
     * @return Map
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        JSONArray ja;
        // Rows are positional arrays with at least twelve entries. Example: ["12","7","hi",…]
        // gives blogsId "12", goodsid "7", content "hi". A JSON null becomes the string "null".
        // valueMap exists before the reads, so a shorter array returns a map holding only the
        // leading keys. A string that is not an array returns null.
        Map<String, Object> valueMap = null;
        try {
            ja = new JSONArray(jsonStr);
            valueMap = new HashMap<String, Object>();
            valueMap.put("blogsId", String.valueOf(ja.get(0)));
            valueMap.put("goodsid", String.valueOf(ja.get(1)));
            valueMap.put("content", String.valueOf(ja.get(2)));
            valueMap.put("imgurl", String.valueOf(ja.get(3)));
            valueMap.put("address", String.valueOf(ja.get(4)));
            valueMap.put("addtime", String.valueOf(ja.get(5)));
            valueMap.put("bolgType", String.valueOf(ja.get(6)));
            valueMap.put("userid", String.valueOf(ja.get(7)));
            valueMap.put("qrcode", String.valueOf(ja.get(8)));
            valueMap.put("head", String.valueOf(ja.get(9)));
            valueMap.put("publisher", String.valueOf(ja.get(10)));
            valueMap.put("is_followed", String.valueOf(ja.get(11)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return valueMap;
    }
}
