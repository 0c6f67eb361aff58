/*
 * Shows a paged list of one user's posts, fetched with WuboApi.goods_mine for the userid passed in
 * the intent. setData sends a request for the current page: page 1 replaces the list and the
 * adapter, and later pages append to it. Pull-to-refresh resets page to 1 and load-more increments
 * it, and each calls setData after a two-second delay; the reply handler steps page back by one
 * when a later page fails. getlistForJson and getMapForJson turn each JSON array row into a map.
 * Tapping a row opens ReviewActivity with that row's map.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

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
import rocks.wubo.adapter.HotBlogAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.RefreshLayout;

public class SomeoneBlogActivity extends SwipeBackActivity {
    /**
     * Shared with the adapter: page 1 assigns it and builds the adapter around it, and later pages
     * append to it in place and notify.
     */
    List<Map<String,Object>> list;
    SharedPreferences preferences=null;

    private HotBlogAdapter adapter;
    /**
     * A 1-based page number. The listeners change it before the delayed request, and a failure on
     * a page above 1 undoes the increment.
     */
    private int page=1;
    private int pageSize=5;

    private SwipeBackLayout mSwipeBackLayout;
    @Bind(R.id.someone_listview) ListView mListView;
    @Bind(R.id.someone_imageview) ImageView imageView;
    @Bind(R.id.refreshLayout_view) RefreshLayout mRefreshLayout;

    /**
     * Copied by getMapForJson into every item map of this activity.
     */
    String is_followed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_someone_blog);
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);

        ButterKnife.bind(this);
        is_followed=getIntent().getStringExtra("is_followed");
        // Falls back to a fixed title when the intent has no title_name.
        String title=getIntent().getStringExtra("title_name");
        if(title==null){
            title="我";
        }
        initToolbar(title);
        // The first request goes out at once, with page 1.
        setData();
        //listview底部加载loading更多
        mRefreshLayout.setFooterView(this, mListView, R.layout.listview_footer);
        mRefreshLayout.setColorSchemeResources(R.color.theme_color);//进度动画
        mRefreshLayout.setRefreshing(false);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh()
            {
                // The page is reset right away, before the delayed request.
                page = 1;
                //延迟后重新请求第一页
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // setData only sends the request, so the spinner stops after two seconds
                        // whether or not the reply has come back.
                        setData();
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        //上拉加载更多
        mRefreshLayout.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad()
            {
                // Incremented before the request; e.g. from page 2 it asks for page 3, and a
                // failed or non-success reply sets it back to 2.
                page++;
                //延迟后请求下一页
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setData();
                        //结束加载状态
                        mRefreshLayout.setLoading(false);
                    }
                }, 2000);
            }
        });
    }

    private void setData(){
        preferences = getSharedPreferences("userInfo",
                Context.MODE_PRIVATE);
        // The logged-in user's id, or null when none is stored; it is compared with the viewed
        // userid to choose the adapter's boolean flag.
        final String loginUserid=preferences.getString("userid",null);
        //获取用户Id
        String userid=getIntent().getStringExtra("userid");
        // userid is captured by the callback and used there for userid.equals, so the intent must
        // carry the userid extra.
        WuboApi.goods_mine(userid,page,pageSize,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String jsonStr = new String(responseBody,"utf-8");
                    System.out.println("某人物博："+jsonStr);
                    JSONTokener parser = new JSONTokener(jsonStr);
                    JSONObject jsonObject = new JSONObject(parser);
                    int rtCode=jsonObject.getInt("rtCode");
                    // Undoes the load-more increment for any non-success code; page 1 is never
                    // decremented, and e.g. a failed page 3 request leaves page 2.
                    if(rtCode!=RtCodes.REQUEST_SUCCESS && page>1) page--;
                    if(rtCode==RtCodes.REQUEST_SUCCESS){
                        // Success hides the image view that code 3 shows.
                        imageView.setVisibility(View.GONE);
                        JSONObject obj=jsonObject.getJSONObject("content");
                        JSONArray array=obj.getJSONArray("result");
                        List<Map<String,Object>> newList=getlistForJson(array.toString());
                        // page is read when the reply arrives, so its value at that moment decides
                        // between replacing the list and appending to it.
                        if(page==1){
                            list=newList;
                            // The adapter's third argument is true only when viewing the logged-in
                            // user's own posts.
                            if(userid.equals(loginUserid)){
                                adapter = new HotBlogAdapter(SomeoneBlogActivity.this,list,true,"");
                            }else {
                                adapter = new HotBlogAdapter(SomeoneBlogActivity.this, list,false,"");
                            }
                            mListView.setAdapter(adapter);
                        }else {
                            // An empty later page leaves the list unchanged and does not notify.
                            if(newList.size()>0) {
                                list.addAll(newList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        //监听ListView——item
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The cast needs the adapter's items to be HashMaps, as
                                // getMapForJson builds them; the row goes to ReviewActivity as a
                                // one-element ArrayList under itemData.
                                Map<String,Object> map=(HashMap<String,Object>)adapter.getItem(position);
                                ArrayList<Map<String,Object>> arrayList=new ArrayList<Map<String, Object>>();
                                arrayList.add(map);
                                Intent intent = new Intent(SomeoneBlogActivity.this, ReviewActivity.class);
                                intent.putExtra("itemData", arrayList);
                                startActivity(intent);
                            }
                        }) ;
                    }else if(rtCode==3){
                        imageView.setVisibility(View.VISIBLE);
                    }else {
                        Toast.makeText(SomeoneBlogActivity.this,jsonObject.getString("rtMsg"),Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }  catch (JSONException e) {
                    e.printStackTrace();
                    if(page>1) page--;
                    Toast.makeText(SomeoneBlogActivity.this,"某人物博—连接异常",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if(page>1) page--;
                Toast.makeText(SomeoneBlogActivity.this,"某人物博—连接异常",Toast.LENGTH_SHORT).show();
            }
        });
    }

    //数组转集合
    public List<Map<String,Object>> getlistForJson(String jsonStr){
        // Returns null if jsonStr is not a JSON array; an element that fails is left out.
        List<Map<String,Object>> list=null;
        try {
            JSONArray ja=new JSONArray(jsonStr);
            list=new ArrayList<Map<String,Object>>();
            for(int i=0;i<ja.length();i++){
                // Each element is itself an array; String.valueOf renders it back to JSON text for
                // getMapForJson.
                Map<String,Object> map=getMapForJson(String.valueOf(ja.get(i)));
                if(map!=null) list.add(map);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }
    //数组转map
    public Map<String,Object> getMapForJson(String jsonStr){
        Map<String,Object> map=null;
        try {
            // The row is positional: indices 0 to 10 go to fixed keys, so a row with fewer than 11
            // elements throws and yields null, which getlistForJson skips.
            JSONArray ja=new JSONArray(jsonStr);
            map=new HashMap<String ,Object>();
            map.put("blogsId", String.valueOf(ja.get(0)));///0
            map.put("goodsid", String.valueOf(ja.get(1)));//1
            map.put("content", String.valueOf(ja.get(2)));//2
            map.put("imgurl", String.valueOf(ja.get(3)));//3
            map.put("address", String.valueOf(ja.get(4)));//4
            map.put("addtime", String.valueOf(ja.get(5)));//5
            map.put("bolgType", String.valueOf(ja.get(6)));//6
            map.put("userid", String.valueOf(ja.get(7)));//7
            map.put("qrcode", String.valueOf(ja.get(8)));//8
            map.put("publisher", String.valueOf(ja.get(9)));//9 博用户名
            map.put("head", String.valueOf(ja.get(10)));//10 头像
            map.put("is_followed", is_followed);
        }catch(Exception e){
            e.printStackTrace();
            map=null;
        }
        return map;
    }
    private void initToolbar(String name) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        final TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
                scrollToFinishActivity();
            }
        });
        // The title is the passed name followed by the activity title string.
        mToolBarTextView.setText(name+getString(R.string.title_activity_someone_blog));
    }
}
