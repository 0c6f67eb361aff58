/*
 * Shows a signed-in user's followed posts in a paged pull-to-refresh list, plus up to five product
 * shortcuts on an empty-state panel. onCreateView binds the views, reads userid from the userInfo
 * preferences and calls loadData, which shows a login prompt when there is no user and requests
 * the product shortcuts. onResume rereads userid and calls refresh, which resets page to 1 and
 * calls setData when the network is up. setData requests one page; page 1 replaces the list and
 * the adapter, and later pages append. The page field is shared by refresh, pull-to-refresh,
 * load-more and the response handlers.
 */
package rocks.wubo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.activity.LoginActivity;
import rocks.wubo.activity.ProductInformationActivity;
import rocks.wubo.activity.ReviewActivity;
import rocks.wubo.adapter.HotBlogAdapter;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.CustomJsonPackagerUtil;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.RefreshLayout;

/**
 * @功能描述：我的关注
 */
public class MyFragment extends Fragment {

    /**
     * Rows shown by adapter. Page 1 replaces this list with a new object; later pages add to the
     * same object that was handed to the adapter on page 1 and then notify it.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    @Bind(R.id.my_image_noLogin)
    ImageView ivNoLogin;
    @Bind(R.id.refreshLayout_view)
    RefreshLayout mRefreshLayout;
    @Bind(R.id.my_listView)
    ListView mListView;
    @Bind(R.id.rlEmptyView)
    RelativeLayout rlEmptyView;
    @Bind(R.id.rlCtcBottomLeft)
    RelativeLayout rlCtcBottomLeft;
    @Bind(R.id.rlCtcTopLeft)
    RelativeLayout rlCtcTopLeft;
    @Bind(R.id.rlCtcBottomRight)
    RelativeLayout rlCtcBottomRight;
    @Bind(R.id.rlCtcTopRight)
    RelativeLayout rlCtcTopRight;
    @Bind(R.id.rlCtcCenter)
    RelativeLayout rlCtcCenter;
    @Bind(R.id.tvCtcBottomLeft)
    TextView tvCtcBottomLeft;
    @Bind(R.id.tvCtcTopLeft)
    TextView tvCtcTopLeft;
    @Bind(R.id.tvCtcBottomRight)
    TextView tvCtcBottomRight;
    @Bind(R.id.tvCtcTopRight)
    TextView tvCtcTopRight;
    @Bind(R.id.tvCtcCenter)
    TextView tvCtcCenter;
    @Bind(R.id.ivCtcBottomLeft)
    ImageView ivCtcBottomLeft;
    @Bind(R.id.ivCtcTopLeft)
    ImageView ivCtcTopLeft;
    @Bind(R.id.ivCtcBottomRight)
    ImageView ivCtcBottomRight;
    @Bind(R.id.ivCtcTopRight)
    ImageView ivCtcTopRight;
    @Bind(R.id.ivCtcCenter)
    ImageView ivCtcCenter;
    private HotBlogAdapter adapter;
    /**
     * 1-based page number sent to followProductBlog. onRefresh and refresh reset it to 1, and
     * onLoad increments it before the delayed request.
     */
    private int page = 1;
    private static final int pageSize = 5;// 默认大小
    /**
     * Assigned in onCreateView. onResume reads it and relies on onCreateView having already run in
     * the fragment lifecycle.
     */
    SharedPreferences preferences = null;
    /**
     * Null or empty means no signed-in user; loadData and setData then show the login prompt
     * instead of the list.
     */
    String userid = null;
    /**
     * Product entries from mostnumProducts; setupEmptyView reads entries 0 to 4 by their id, image
     * and name keys.
     */
    private List<Map<String, Object>> metadataMapList = new ArrayList<Map<String, Object>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, container, false);
        // Binding has to come right after inflation, because loadData and the listener setup below
        // use the bound fields.
        ButterKnife.bind(this, view);
        preferences = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        userid = preferences.getString("userid", null);
        // loadData does not fetch posts; the first page is requested by refresh from onResume.
        loadData();
        mRefreshLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // The request starts two seconds after the pull. The spinner is cleared as soon as
                // setData sends the request, not when the response arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay, and then
                        // getActivity() and the views cannot be relied on.
                        if (!isAdded()) return;
                        rlEmptyView.setVisibility(View.GONE);
                        setData();
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // page advances before the request; a failed load-more or an unhandled code steps
                // it back.
                page++;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        rlEmptyView.setVisibility(View.GONE);
                        setData();
                        // The loading state is cleared once the request has been sent; the
                        // response handler appends rows later.
                        mRefreshLayout.setLoading(false);
                    }
                }, 2000);
            }
        });


        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields, matching ButterKnife.bind in onCreateView.
        ButterKnife.unbind(this);
    }


    /**
     * Runs once for each created view. When userid is null or empty it hides the refresh layout
     * and turns ivNoLogin into a button that opens LoginActivity. In every case it then requests
     * the product shortcuts.
     */
    public void loadData() {
        rlEmptyView.setVisibility(View.GONE);
        if (userid == null || userid.equals("")) {
            ivNoLogin.setVisibility(View.VISIBLE);
            ivNoLogin.setImageDrawable(getResources().getDrawable(R.mipmap.my_no_login));
            mRefreshLayout.setVisibility(View.GONE);
            ivNoLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });

        }
        setupEmptyView();
    }

    void setupEmptyView() {
        WuboApi.mostnumProducts(new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response can arrive after the fragment is detached; updating the views then
                // is skipped.
                if (!isAdded()) return;
                try {
                    metadataMapList = CustomJsonPackagerUtil.mostnumProducts(new String(responseBody, "utf-8"));
                    // No case ends in break, so entering at case n also runs every lower case.
                    // Size 3 fills TopLeft from index 2, TopRight from index 1 and Center from
                    // index 0, and size 5 fills all five slots. Size 0 or above 5 reaches only
                    // default and fills nothing.
                    switch (metadataMapList.size()) {
                        case 5:
                            rlCtcBottomRight.setVisibility(View.VISIBLE);
                            rlCtcBottomRight.setOnClickListener(new TagOnclickListener((String) metadataMapList.get(4).get("id")));
                            // The image URL is WBFW_PIC_URL followed by the entry's image path; a
                            // failed load shows default_small_img.
                            Picasso.with(getActivity()).load(ApiHttpClient.WBFW_PIC_URL + (String) metadataMapList.get(4).get("image")).error(R.mipmap.default_small_img).into(ivCtcBottomRight);
                            tvCtcBottomRight.setText((String) metadataMapList.get(4).get("name"));
                        case 4:
                            rlCtcBottomLeft.setVisibility(View.VISIBLE);
                            rlCtcBottomLeft.setOnClickListener(new TagOnclickListener((String) metadataMapList.get(3).get("id")));
                            Picasso.with(getActivity()).load(ApiHttpClient.WBFW_PIC_URL + (String) metadataMapList.get(3).get("image")).error(R.mipmap.default_small_img).into(ivCtcBottomLeft);
                            tvCtcBottomLeft.setText((String) metadataMapList.get(3).get("name"));
                        case 3:
                            rlCtcTopLeft.setVisibility(View.VISIBLE);
                            rlCtcTopLeft.setOnClickListener(new TagOnclickListener((String) metadataMapList.get(2).get("id")));
                            Picasso.with(getActivity()).load(ApiHttpClient.WBFW_PIC_URL + (String) metadataMapList.get(2).get("image")).error(R.mipmap.default_small_img).into(ivCtcTopLeft);
                            tvCtcTopLeft.setText((String) metadataMapList.get(2).get("name"));
                        case 2:
                            // This case runs for every size from 2 to 5, so the two margins below
                            // are set whenever two or more slots show. With a single entry, Center
                            // keeps the margin from its layout.
                            rlCtcTopRight.setVisibility(View.VISIBLE);
                            rlCtcTopRight.setOnClickListener(new TagOnclickListener((String) metadataMapList.get(1).get("id")));
                            Picasso.with(getActivity()).load(ApiHttpClient.WBFW_PIC_URL + (String) metadataMapList.get(1).get("image")).error(R.mipmap.default_small_img).into(ivCtcTopRight);
                            tvCtcTopRight.setText((String) metadataMapList.get(1).get("name"));
                            ((RelativeLayout.LayoutParams) rlCtcTopRight.getLayoutParams()).leftMargin = 280;
                            ((RelativeLayout.LayoutParams) rlCtcCenter.getLayoutParams()).leftMargin = 0;
                        case 1:
                            rlCtcCenter.setVisibility(View.VISIBLE);
                            rlCtcCenter.setOnClickListener(new TagOnclickListener((String) metadataMapList.get(0).get("id")));
                            Picasso.with(getActivity()).load(ApiHttpClient.WBFW_PIC_URL + (String) metadataMapList.get(0).get("image")).error(R.mipmap.default_small_img).into(ivCtcCenter);
                            tvCtcCenter.setText((String) metadataMapList.get(0).get("name"));
                        default:
                            break;
                    }

                } catch (Exception e) {
                    // A parse error or a non-String value stops the remaining slots from being
                    // filled and shows a toast; slots already filled stay as they are.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "设置产品列表连接异常", Toast.LENGTH_SHORT).show();
                }
            }
            // A network failure leaves the slots unchanged and shows no message.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
    /**
     * Holds the product id captured when a slot is filled, and passes it to
     * ProductInformationActivity as the productId extra.
     */
    class TagOnclickListener implements View.OnClickListener {
        private String productId;

        TagOnclickListener(String productId) {
            this.productId = productId;
        }
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ProductInformationActivity.class);
            intent.putExtra("productId", productId);
            startActivity(intent);
        }
    }
    /**
     * Each resume reads userid again and reloads from page 1, so returning from login or a detail
     * screen shows fresh data.
     */
    @Override
    public void onResume() {
        super.onResume();
        userid = preferences.getString("userid", null);
        refresh();
    }

    /**
     * Resets to page 1 and branches on userid and network state. With network, setData runs, and
     * for a null userid it shows the login prompt. Without network the list is hidden, and for a
     * null userid so is the login image. An empty userid takes the signed-in branches here, but
     * setData still treats it as signed out.
     */
    private void refresh() {
        Boolean flag = WuboUtil.isNetworkAvailable(getActivity());
        page = 1;
        if (userid == null && flag) {
            setData();
        } else if (userid == null && flag == false) {
            ivNoLogin.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else if (flag) {
            setData();
            mListView.setVisibility(View.VISIBLE);
        } else if (flag == false) {
            mListView.setVisibility(View.GONE);
        }

    }

    /**
     * Sends one request for the current page and pageSize and applies the response, so callers
     * must set page first. With no userid it shows the same login prompt as loadData and sends
     * nothing.
     */
    private void setData() {
        if (userid == null || userid.equals("")) {
            ivNoLogin.setVisibility(View.VISIBLE);
            ivNoLogin.setImageDrawable(getResources().getDrawable(R.mipmap.my_no_login));
            mRefreshLayout.setVisibility(View.GONE);
            ivNoLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            });
        } else {
            ivNoLogin.setVisibility(View.GONE);
            WuboApi.followProductBlog(userid, page, pageSize, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (!isAdded()) return;
                    try {
                        String resultDatas = new String(responseBody, "UTF-8");
                        System.out.println("我关注的物博：" + resultDatas);
                        JSONTokener jsonParser = new JSONTokener(resultDatas);
                        // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                        JSONObject resultJson = (JSONObject) jsonParser.nextValue();
                        // getInt throws JSONException when rtCode is missing, which leads to the
                        // onFailure call below.
                        int rtCode = resultJson.getInt("rtCode");
                        // Only 100 and 102 are handled; any other code leaves the views as they
                        // are and undoes a load-more's page step.
                        if (rtCode == RtCodes.REQUEST_SUCCESS) {
                            rlEmptyView.setVisibility(View.GONE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            JSONObject contentJson = resultJson.getJSONObject("content");
                            JSONArray accountJson = contentJson.getJSONArray("result");
                            // Each element of content.result is itself an array of fields, and
                            // getlistForJson turns each one into a map keyed by field name.
                            List<Map<String, Object>> listForJson = getlistForJson(accountJson.toString());
                            // A new adapter on page 1 drops the rows of earlier pages; on later
                            // pages the adapter built on page 1 is only notified.
                            if (page == 1) {
                                list = listForJson;
                                adapter = new HotBlogAdapter(getActivity(), list, false, "");
                                mListView.setAdapter(adapter);
                            } else {
                                list.addAll(listForJson);
                                adapter.notifyDataSetChanged();
                            }
                            // The listener is set again on every successful response. It reads
                            // from adapter at click time, so it sees the current rows.
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // The cast to HashMap matches the maps that getMapForJson
                                    // builds. The row is wrapped in an ArrayList so that the
                                    // Serializable overload of putExtra carries it.
                                    Map<String, Object> itemData = (HashMap<String, Object>) adapter.getItem(position);
                                    ArrayList<Map<String, Object>> itemDataList = new ArrayList<Map<String, Object>>();
                                    itemDataList.add(itemData);
                                    Intent intent = new Intent(getActivity(), ReviewActivity.class);
                                    intent.putExtra("itemData", itemDataList);
                                    startActivity(intent);
                                }
                            });

                        } else if (rtCode == 102) {
                            if (page == 1) {
                                rlEmptyView.setVisibility(View.VISIBLE);
                                mRefreshLayout.setVisibility(View.GONE);
                            }
                        } else if (page > 1) {
                            page--;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // An encoding error is only logged; page is not stepped back in this case.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSON error reuses the failure path, so the toast appears and a
                        // load-more page is stepped back.
                        onFailure(statusCode, headers, responseBody, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), "获取关注状态异常", Toast.LENGTH_SHORT).show();
                    // page is decremented only when above 1, so it never falls below the first
                    // page.
                    if (page > 1) page--;
                }
            });
        }
    }

    /**
     * Parses jsonstr as an array and converts each element, through its string form, with
     * getMapForJson. It returns null when the text is not a JSON array. An element that fails to
     * convert is added as a null entry rather than skipped. Example: an array holding two 11-field
     * arrays gives a list of two maps.
     */
    public static List<Map<String, Object>> getlistForJson(String jsonstr) {

        List<Map<String, Object>> result = null;
        try {
            JSONArray ja = new JSONArray(jsonstr);
            // 初始化一个标准的结果集数组
            result = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < ja.length(); i++) {
                result.add(getMapForJson(String.valueOf(ja.get(i))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 每条记录是一个一维数组，按位置依次取出各字段
    public static Map<String, Object> getMapForJson(String jsonstr) {
        // Needs at least eleven elements. With fewer, ja.get throws, the catch sets map to null
        // and the caller receives null. Extra elements are ignored. Every value is stored as a
        // string, so a JSON null becomes the text "null".
        JSONArray ja = null;
        Map<String, Object> map = null;
        try {
            ja = new JSONArray(jsonstr);
            // 初始化一个标准的单行记录
            map = new HashMap<String, Object>();
            map.put("blogsId", String.valueOf(ja.get(0)));
            map.put("goodsid", String.valueOf(ja.get(1)));
            map.put("content", String.valueOf(ja.get(2)));
            map.put("imgurl", String.valueOf(ja.get(3)));
            map.put("address", String.valueOf(ja.get(4)));
            map.put("addtime", String.valueOf(ja.get(5)));
            map.put("bolgType", String.valueOf(ja.get(6)));
            map.put("userid", String.valueOf(ja.get(7)));
            map.put("qrcode", String.valueOf(ja.get(8)));
            map.put("head", String.valueOf(ja.get(9)));
            map.put("publisher", String.valueOf(ja.get(10)));
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
}
