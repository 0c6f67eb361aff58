/*
 * Shows the latest posts five at a time, fetched by WuboApi.goods_latest for the user id stored in
 * the userInfo preferences. setData requests the current page: a page-1 reply builds a new
 * HotBlogAdapter over a new list, while later pages are appended to goodsLatestlist.
 * Pull-to-refresh resets page to 1 and load-more increments it, and each calls setData after two
 * seconds. A failure or a non-success code steps page back. A tapped row opens ReviewActivity with
 * that row's map, and onReviewsClick opens CommentsActivity.
 */
package rocks.wubo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;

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
import rocks.wubo.activity.CommentsActivity;
import rocks.wubo.activity.ReviewActivity;
import rocks.wubo.adapter.GoodsLatestAdapter;
import rocks.wubo.adapter.HotBlogAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.RefreshLayout;

/**
 * A simple {@link Fragment} subclass.
 */
public class HotFragment extends Fragment implements GoodsLatestAdapter.OnFeedItemClickListener {

    /**
     * Rows per request; with page counting from 1, page 3 asks for rows 11 to 15.
     */
    private static final int pageSize = 5;
    @Bind(R.id.hot_progressBar)
    ProgressBar mProgressBar;
    @Bind(R.id.refreshLayout_view)
    RefreshLayout mRefreshLayout;
    @Bind(R.id.hot_listView)
    ListView mListView;
    /**
     * Counts from 1 and is shared by the refresh and load listeners and by setData.
     */
    private int page = 1;
    private String userId = null;
    private HotBlogAdapter adapter;
    /**
     * False until the first page is shown; after that, replies for page 2 and above are appended
     * instead of rebuilding the list.
     */
    boolean isFirst;
    /**
     * Backing list of adapter; appended pages are added to it in place, then the adapter is
     * notified.
     */
    List<Map<String, Object>> goodsLatestlist;
    /**
     * The framework needs a public no-argument constructor to recreate the fragment.
     */
    public HotFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot, container, false);
        ButterKnife.bind(this, view);
        //加载底部动画
        mRefreshLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
        // First request, for page 1.
        setData();//加载数据
        /***设置颜色主题***/
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes the reply take the rebuild branch in setData, replacing the
                // list rather than appending to it.
                page = 1;
                // new Handler() binds to the current thread's looper, here the main thread, so the
                // delayed run can touch views; isAdded guards against the fragment being removed
                // during the two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        setData();
                        // The spinner and progress bar stop once the request is sent, not when its
                        // reply arrives.
                        mProgressBar.setVisibility(View.GONE);
                        mRefreshLayout.setRefreshing(false);//取消刷新
                    }
                }, 2000);
            }
        });
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Moves to the next page before loading; a failure or another code steps it back so
                // a failed page can be retried.
                page++;//进入分页特效

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // Requests the page already advanced in onLoad.
                        setData();
                        mProgressBar.setVisibility(View.GONE);
                        mRefreshLayout.setLoading(false);//取消动画
                    }
                }, 2000);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the three bound view fields.
        ButterKnife.unbind(this);
    }

    private void setData() {
        // An empty string stands for no stored user id in this request.
        userId = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                .getString("userid", "");
        WuboApi.goods_latest(page, pageSize, userId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Replies can arrive after the fragment is removed, when getActivity and the views
                // can no longer be used.
                if (!isAdded()) return;
                try {
                    mProgressBar.setVisibility(View.GONE);
                    String response = new String(responseBody, "UTF-8");
                    System.out.println("热门：" + response);
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject jsondata = (JSONObject) jsonParser.nextValue();
                    int rtCode = jsondata.getInt("rtCode");
                    if (rtCode == RtCodes.REQUEST_SUCCESS) {
                        JSONObject content = jsondata.getJSONObject("content");
                        JSONArray arraysdata = content.getJSONArray("result");
                        List<Map<String, Object>> mList = getlistForJson(arraysdata.toString());
                        // Example: the first load (page 1) rebuilds and sets isFirst; load-more
                        // (page 2) appends its five rows; a refresh (page 1 again) rebuilds with a
                        // new adapter.
                        if (isFirst && (page != 1)) {
                            //如果已经非第一次加载，则添加数据
                            if (goodsLatestlist.size() > 0) {
                                goodsLatestlist.addAll(mList);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            goodsLatestlist = mList;

                            // Unlike setData's lookup with an empty default, a null default here
                            // means verifyToken runs only when a user id is actually stored.
                            String userid = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("userid", null);
                            if (userid != null) {
                                WuboUtil.verifyToken(getActivity());
                            }
                            adapter = new HotBlogAdapter(getActivity(), goodsLatestlist, false, "");
                            mListView.setAdapter(adapter);
                            isFirst = true;
                        }

                        // Set again on every successful reply, replacing the previous listener; it
                        // reads adapter when the row is tapped, so it follows the latest rebuild.
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Map<String, Object> map = (HashMap<String, Object>) (adapter.getItem(position));
                                // Wrapped in an ArrayList because putExtra takes a Serializable,
                                // which ArrayList and HashMap both are.
                                ArrayList<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
                                mlist.add(map);
                                Intent intent = new Intent(getActivity(), ReviewActivity.class);
                                intent.putExtra("itemData", mlist);
                                startActivity(intent);

                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), jsondata.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        // A non-success code undoes load-more's step so the same page is asked for
                        // next time.
                        if (page > 1) page--;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is handled like a network failure: the same toast appears
                    // and page steps back.
                    onFailure(statusCode, headers, responseBody, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (!isAdded()) return;
                Toast.makeText(getActivity(), "最新异常", Toast.LENGTH_SHORT).show();
                // Undoes the page increment from onLoad; a failed refresh stays at page 1.
                if (page > 1) page--;
            }
        });
    }
    @Override
    public void onReviewsClick(View v) {
        // Expects the tapped view's tag to be a String array whose third entry is the blog id.
        String[] data = (String[]) v.getTag();
        Intent intent = new Intent();
        int[] local = new int[2];// local就是位置
        v.getLocationOnScreen(local);// 获得位置，放到local这个数组里面。
        // Only the vertical screen position of the view is passed on, as the start location.
        intent.putExtra("arg_drawing_start_location", local[1]);
        intent.putExtra("blog_id", data[2]);
        intent.setClass(getActivity(), CommentsActivity.class);
        startActivity(intent);    //启动Activity
    }
    /**
     * Each element of the array is itself an array, turned into a map by getMapForJson. Returns
     * null if json is not an array, and may hold null entries for rows that could not be read.
     */
    public List<Map<String, Object>> getlistForJson(String json) {
        List<Map<String, Object>> list = null;
        try {
            JSONArray ja = new JSONArray(json);
            list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < ja.length(); i++) {
                list.add(getMapForJson(String.valueOf(ja.get(i))));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public Map<String, Object> getMapForJson(String jsonStr) {
        Map<String, Object> map = null;
        try {
            // A row is a positional array of at least 11 values, index 0 blogsId to index 10 head;
            // a shorter row throws, which leaves the map null. Keys, including bolgType, are used
            // exactly as spelled.
            JSONArray ja = new JSONArray(jsonStr);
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
            map.put("publisher", String.valueOf(ja.get(9)));
            map.put("head", String.valueOf(ja.get(10)));
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Made visible on every resume; only a reply or a delayed refresh or load hides it again.
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(false);//关闭不确定性
        mProgressBar.setMax(100);
    }
}
