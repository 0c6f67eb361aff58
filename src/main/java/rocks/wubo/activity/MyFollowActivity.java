/*
 * Shows the users that a given user follows. onCreate reads the target user id and a "who" marker
 * from the intent, titles the toolbar from that marker and calls setData, which onRestart runs
 * again. setData requests the follow list and turns the result array into a list of maps through
 * getlistForJson and getMapForJson. It then hands that list to MyFollowAdapter, or reveals the
 * empty-state image. The list field is shared between the response handler and the item click
 * listener, which opens the profile page for the tapped row.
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
import rocks.wubo.adapter.MyFollowAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.WuboUtil;

/**
 * is use to display the users a user follows
 */
public class MyFollowActivity extends SwipeBackActivity {

    @Bind(R.id.my_follow_listview) ListView mListView;
    @Bind(R.id.my_follow_image_none) ImageView imageView;
    /**
     * Replaced on every load. The click listener reads this field at click time, so a position
     * indexes the rows of the most recent response.
     */
    List<Map<String, Object>> list;
    /**
     * Chooses the toolbar title and is also passed to the adapter; only the exact value "login"
     * selects the own-follow title.
     */
    String userTip = null;
    String userid = null;
    private MyFollowAdapter adapter;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_follow);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(MyFollowActivity.this, mSwipeBackLayout);
        ButterKnife.bind(this);
        userid = getIntent().getStringExtra("userid");
        userTip = getIntent().getStringExtra("who");
        if (userTip.equals("login")) {
            initToolbar(getString(R.string.title_activity_my_follow));
        } else {
            initToolbar(getString(R.string.title_activity_other_follow));
        }
        setData();
    }

    /*
    *load the follow list and set it to the listView
     */
    private void setData() {
        // 判断Token是否过期
        WuboUtil.verifyToken(MyFollowActivity.this);
        // The token is read after verifyToken has run; it is null if it was never saved.
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String token = preferences.getString("access_token", null);
        //查询我关注的用户信息
        WuboApi.followsList(userid, token, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "utf-8");
                    System.out.println("我关注谁：" + str);
                    //解析json数据
                    JSONTokener jsonTokener = new JSONTokener(str);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObject.getInt("rtCode");
                    // Only this branch reads content.result. Each row becomes a map keyed by the
                    // names set in getMapForJson.
                    if (rtCode == 800001) {
                        JSONObject json_content = jsonObject.getJSONObject("content");
                        JSONArray json_result = json_content.getJSONArray("result");
                        list = getlistForJson(json_result.toString());
                        // The adapter is installed only when parsing produced a list whose first
                        // row converted. Otherwise a failure toast appears and the empty-state
                        // image keeps its current visibility.
                        if (list != null && list.get(0) != null) {
                            // Hiding the image uncovers the list; the 800004 branch is the only
                            // one that shows the image again.
                            imageView.setVisibility(View.GONE);
                            adapter = new MyFollowAdapter(MyFollowActivity.this, list, userTip);
                            mListView.setAdapter(adapter);
                            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    adapter.notifyDataSetChanged();
                                    // 跳转到个人主页
                                    Intent intent = new Intent(MyFollowActivity.this, PersonWebsiteActivity.class);
                                    // follow_userid comes from index 2 of each row, so the profile
                                    // opened belongs to the followed user, not to the owner of the
                                    // list.
                                    intent.putExtra("userid", list.get(position).get("follow_userid").toString());
                                    startActivity(intent);
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.toast_follow_me_request_failed, Toast.LENGTH_SHORT).show();
                        }
                    } else if (rtCode == 800004) {
                        // 没有数据
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        // Any other code shows the server's rtMsg. If rtMsg is absent, getString
                        // throws, and the JSONException catch logs the error without a toast.
                        String rtMsg = jsonObject.getString("rtMsg");
                        Toast.makeText(MyFollowActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MyFollowActivity.this, "我关注谁-连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Reloading here refreshes the list whenever the activity comes back to the front, for
        // example after a profile page is closed, and sends a new request each time.
        setData();
    }

    /*
     *将json字符串转换成list
     */
    public static List<Map<String, Object>> getlistForJson(String jsonStr) {
        // Returns null when jsonStr is not a JSON array. Otherwise the list holds one entry per
        // element, in order, and an element that fails to convert is kept as a null entry.
        List<Map<String, Object>> list = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text so that getMapForJson can parse it as an
                // array of its own.
                list.add(getMapForJson(String.valueOf(jsonArray.get(i))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
     *将json字符串转换成map数据
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        Map<String, Object> map = null;
        try {
            // Each row is a positional array, not an object: index 0 id, 1 userid, 2
            // follow_userid, 3 datetime, 4 nickname, 5 head. A row with fewer than six values
            // throws on get and yields null. Example: ["9","a","b","t","n","h"] gives
            // follow_userid "b".
            JSONArray ja = new JSONArray(jsonStr);
            map = new HashMap<String, Object>();
            // String.valueOf turns numbers and JSON nulls into text, so a numeric id 9 is stored
            // as "9".
            map.put("id", String.valueOf(ja.get(0)));
            map.put("userid", String.valueOf(ja.get(1)));
            map.put("follow_userid", String.valueOf(ja.get(2)));
            map.put("datetime", String.valueOf(ja.get(3)));
            map.put("nickname", String.valueOf(ja.get(4)));
            map.put("head", String.valueOf(ja.get(5)));

        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * 初始化Toolbar的方法
     */
    private void initToolbar(String title) {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //标题左边添加是否返回按钮
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                // Runs after the back press, so the swipe-back layout scrolls the activity out to
                // finish it.
                scrollToFinishActivity();
            }
        });

        mToolBarTextView.setText(title);

    }
}
