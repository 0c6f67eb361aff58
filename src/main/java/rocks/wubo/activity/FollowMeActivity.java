/*
 * Shows a swipe-to-close list of the users linked to a given user id. onCreate reads the user id
 * and a "who" extra from the starting intent, picks the toolbar title from "who", and then calls
 * setData. setData sends the id and the saved access token to WuboApi.followersList. The response
 * callback parses the JSON body and turns the result rows into maps through getlistForJson and
 * getMapForJson. It then fills the list through FollowMeAdapter, shows the empty-state image, or
 * shows a toast.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import rocks.wubo.adapter.FollowMeAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.WuboUtil;

public class FollowMeActivity extends SwipeBackActivity {

    @Bind(R.id.followMe_listview)ListView mListView;
    @Bind(R.id.followMe_image_none)ImageView imageView;

    private SwipeBackLayout mSwipeBackLayout;
    String userTip = null;// 根据userTip判断我关注谁，谁关注我
    String userid = null;
    /**
     * Parsed rows. The click listener reads this by position, so it must hold the same rows that
     * were handed to the adapter.
     */
    List<Map<String, Object>> list;
    private FollowMeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_me);
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        ButterKnife.bind(this);
        // Passed unchanged to followersList as the user whose list is requested.
        userid = getIntent().getStringExtra("userid");
        userTip = getIntent().getStringExtra("who");  //获取我关注谁，谁关注我
        // Only the exact value "login" selects the follow-me title; any other non-null value
        // selects the follow-other title.
        if (userTip.equals("login")) {
            initToolbar(getString(R.string.title_activity_follow_me));
        } else {
            initToolbar(getString(R.string.title_activity_follow_other));
        }
        // Loading starts only after ButterKnife.bind, because the response callback writes to
        // imageView and mListView.
        setData();
    }

    /**
     * 从url访问加载数据
     */
    private void setData() {
            WuboUtil.verifyToken(FollowMeActivity.this);
            SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
            // A missing access_token entry gives null, and that null is passed on to followersList
            // as it is.
            String token = userInfo.getString("access_token", null);

            // The handler runs after onCreate has returned, so list and adapter are filled in
            // later, from the callback.
            WuboApi.followersList(userid,token, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    String str = null;
                    try {
                        // If the UTF-8 decode fails, the stack trace is only printed and the
                        // screen is left as it was.
                        str = new String(bytes,"utf-8");
                        System.out.println("谁关注我："+str);
                        JSONTokener jsonTokener = new JSONTokener(str);
                        JSONObject jsonObject = new JSONObject(jsonTokener);
                        // getInt throws JSONException when rtCode is missing or not a number; that
                        // lands in the catch below and shows the connection-error toast.
                        int rtCode = jsonObject.getInt("rtCode");

                        if (rtCode == 800001) {
                            // This branch needs a content object that holds a result array; if
                            // either is missing, a JSONException takes the same catch path.
                            JSONArray jsonArray = jsonObject.getJSONObject("content").getJSONArray("result");
                            // The result array is written back to text and parsed again. An empty
                            // array gives an empty list, which takes the toast branch below rather
                            // than showing the empty-state image.
                            list = getlistForJson(jsonArray.toString());
                            // getlistForJson returns null on a parse failure, and a row that
                            // failed to parse is stored as null, so every row is checked here.
                            if (list != null && !list.isEmpty() && !list.contains(null)) {
                                //将没有关注任何人的图片去掉
                                imageView.setVisibility(View.GONE);

                                adapter = new FollowMeAdapter(FollowMeActivity.this, list);
                                mListView.setAdapter(adapter);
                                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // Clicking a row starts PersonWebsiteActivity for that
                                        // row's userid.
                                        adapter.notifyDataSetChanged();
                                        Intent intent = new Intent(FollowMeActivity.this, PersonWebsiteActivity.class);
                                        // getMapForJson stores every field as a String, so this is
                                        // the text of index 1 of that row's array.
                                        intent.putExtra("userid", list.get(position).get("userid").toString());
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.toast_follow_me_request_failed, Toast.LENGTH_SHORT).show();
                            }
                        } else if (rtCode == 800004) {
                            // Under this code no list is built; the only change is that the
                            // empty-state image becomes visible.
                            imageView.setVisibility(View.VISIBLE);
                        } else {
                            // Any other code shows the server's rtMsg text; if rtMsg is missing,
                            // getString throws and the catch shows the connection-error toast.
                            Toast.makeText(FollowMeActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FollowMeActivity.this, "谁关注我-连接异常", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Shown for every failed request, whatever the status code or body.
                    Toast.makeText(FollowMeActivity.this, "谁关注我-连接异常", Toast.LENGTH_SHORT).show();
                }
            });

    }

    /**
     * 根据jsonStr创建一个List<Map<String,Object>>并返回
     * @param jsonStr
     * @return
     */
    public static List<Map<String,Object>> getlistForJson(String jsonStr){
        // Returns null when jsonStr is not a JSON array. Otherwise it returns one entry per
        // element, with a null entry for each element getMapForJson could not read. Example:
        // "[[1,2,3,4,5,6],[1]]" gives a two-entry list whose second entry is null.
        List<Map<String,Object>> list = null;
        try{
            JSONArray jsonArray = new JSONArray(jsonStr);
            list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text so that getMapForJson can parse it alone;
                // an element that is an object rather than an array fails there and is stored as
                // null.
                list.add(getMapForJson(String.valueOf(jsonArray.get(i))));
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return list;
    }
    /**
     * 根据jsonStr创建一个Map<String,Object>并返回
     * @param jsonStr
     * @return
     */
    public static Map<String,Object> getMapForJson(String jsonStr){
        // Reads a positional row of at least six elements and ignores any extra ones. Example:
        // [7,42,9,"t","nick","h.png"] gives id "7", userid "42" and follow_userid "9". A JSON null
        // element becomes the text "null". With fewer than six elements, ja.get throws and null is
        // returned.
        Map<String,Object> map = null;
        try {
            JSONArray ja = new JSONArray(jsonStr);
            // 按数组下标依次取出各字段
            map = new HashMap<String, Object>();
            map.put("id", String.valueOf(ja.get(0)));
            map.put("userid", String.valueOf(ja.get(1)));
            map.put("follow_userid", String.valueOf(ja.get(2)));
            map.put("datetime", String.valueOf(ja.get(3)));
            map.put("nickname", String.valueOf(ja.get(4)));
            map.put("head", String.valueOf(ja.get(5)));

        }catch (Exception e){
            e.printStackTrace();
            // Discards a partly filled map, so callers only ever get all six keys or null.
            map = null;
        }
        return map;
    }

    /**
     * 初始化ToolBar
     */
    private void initToolbar(String title) {
        // Both views come from the activity layout, so this must run after setContentView.
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow first runs the normal back handling and then asks the swipe-back
                // layout to finish the screen.
                onBackPressed();
                scrollToFinishActivity();
            }
        });
        mToolBarTextView.setText(title);
    }
}
