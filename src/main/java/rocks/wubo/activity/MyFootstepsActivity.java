/*
 * Shows the current user's footsteps, a list of code records, and opens a timeline for the tapped
 * record. onCreate sets up swipe-back and the toolbar. It then calls setData once, which reads the
 * user id and token from the "userInfo" preferences and calls WuboApi.footsteps with the fixed
 * arguments 1 and 20. The result array is converted through getlistForJson and getMapForJson into
 * maps for FootstepsAdapter. The same list field serves the item click listener. Any other rtCode
 * shows the server's message.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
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
import rocks.wubo.adapter.FootstepsAdapter;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;

/*
* 我的足迹
 */
public class MyFootstepsActivity extends SwipeBackActivity {
    @Bind(R.id.footsteps_listView) ListView mListView;
    private FootstepsAdapter adapter;
    List<Map<String, Object>> list;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_footsteps);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(MyFootstepsActivity.this, mSwipeBackLayout);
        ButterKnife.bind(this);
        // 初始化Toolbar
        initToolbar();
        // 设置数据
        setData();
    }

    /*
    * 设置数据
     */
    private void setData() {
        // userid is read before verifyToken runs and the token after it; either is null if it was
        // never saved.
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String userid = preferences.getString("userid", null);
        // 判断Token是否过期
        WuboUtil.verifyToken(MyFootstepsActivity.this);
        String token = preferences.getString("access_token", null);
        // 服务器获取数据
        WuboApi.footsteps(userid, 1, 20, token, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    System.out.println("我的足迹：" + str);
                    //解析json数据
                    JSONTokener jsonTokener = new JSONTokener(str);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObject.getInt("rtCode");
                    if (rtCode == RtCodes.REQUEST_SUCCESS) {
                        JSONObject json_content = jsonObject.getJSONObject("content");
                        JSONArray json_result = json_content.getJSONArray("result");
                        // list is reassigned before the click listener is attached, so clicks
                        // index the rows just loaded.
                        list = getlistForJson(json_result.toString());
                        adapter = new FootstepsAdapter(MyFootstepsActivity.this, list);
                        mListView.setAdapter(adapter);
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                //跳转到时间轴
                                Intent intent = new Intent(MyFootstepsActivity.this, TimelineActivity.class);
                                // Both extras come from columns 1 and 2 of the tapped row,
                                // converted with toString, so TimelineActivity receives them as
                                // text.
                                intent.putExtra("qrtype", list.get(position).get("code_type").toString());
                                intent.putExtra("qrcode", list.get(position).get("code_content").toString());
                                startActivity(intent);
                            }
                        });
                        adapter.notifyDataSetChanged();

                    } else {
                        String rtMsg = jsonObject.getString("rtMsg");
                        Toast.makeText(MyFootstepsActivity.this, rtMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only transport errors and non-2xx responses reach here; JSON problems are logged
                // in onSuccess without a toast.
                Toast.makeText(MyFootstepsActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
    *将json字符串转换成list
    */
    public static List<Map<String, Object>> getlistForJson(String jsonStr) {
        // Returns null when jsonStr is not a JSON array; otherwise the list has one entry per
        // element, and a null entry stands for each row that failed to convert.
        List<Map<String, Object>> list = null;
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text so that getMapForJson parses it as an
                // array of its own.
                list.add(getMapForJson(String.valueOf(jsonArray.get(i))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /*
     *将json字符串转换成Map
     */
    public static Map<String, Object> getMapForJson(String jsonStr) {
        Map<String, Object> map = null;
        try {
            // Rows hold eight positional values: 0 id, 1 code_type, 2 code_content, 3 goodid, 4
            // datetime, 5 userid, 6 nickname, 7 head. Example: a row of length 7 throws at index 7
            // and becomes a null entry.
            JSONArray ja = new JSONArray(jsonStr);
            map = new HashMap<String, Object>();
            // String.valueOf turns numbers and JSON nulls into text, so every stored value is a
            // String.
            map.put("id", String.valueOf(ja.get(0)));
            map.put("code_type", String.valueOf(ja.get(1)));
            map.put("code_content", String.valueOf(ja.get(2)));
            map.put("goodid", String.valueOf(ja.get(3)));
            map.put("datetime", String.valueOf(ja.get(4)));
            map.put("userid", String.valueOf(ja.get(5)));
            map.put("nickname", String.valueOf(ja.get(6)));
            map.put("head", String.valueOf(ja.get(7)));
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * 初始化Toolbar的方法
     */
    private void initToolbar() {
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
        mToolBarTextView.setText(getString(R.string.title_activity_my_footsteps));
    }
}
