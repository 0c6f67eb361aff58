package rocks.wubo.activity;

import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.common.http.api.WuboApi;

/**
 * 测试用：在替身服务器上准备物博和评论，并像列表那样把博客行做成 ReviewActivity 的 itemData
 */
final class Blogs {

    private Blogs() {
    }

    static JSONObject json(String body) throws JSONException {
        return new JSONObject(body);
    }

    /** 这个用户（密码 123456）为二维码发一条不带图片的物博，返回 blogsId */
    static String publish(String phone, String userid, String qrcode, String text) throws JSONException {
        return json(TestServer.call("blogs/publish_blog", "userid", userid, "qrcode", qrcode, "codeTypeId", "102",
                "content", text, "hasImg", "", "access_token", TestServer.token(phone)))
                .getJSONObject("content").getString("blogsId");
    }

    /** 同上，带一张图片，经 app 的 WuboApi 上传 */
    static String publishWithPicture(String phone, String userid, String qrcode, String text) throws JSONException {
        AtomicReference<String> reply = new AtomicReference<>();
        WuboApi.writeBlog(userid, qrcode, "102", text, new File("stubs/catalogue/pic/product/p2.png"), TestServer.token(phone),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        reply.set(new String(responseBody));
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        reply.set("{}");
                    }
                });
        Wait.until(() -> reply.get() != null);
        return json(reply.get()).getJSONObject("content").getString("blogsId");
    }

    static String comment(String phone, String userid, String blogId, String text) {
        return TestServer.call("comments/add_comment", "userid", userid, "blogId", blogId, "content", text,
                "access_token", TestServer.token(phone));
    }

    /** 服务器上这条物博的评论行（rtCode 9 时为空） */
    static JSONArray comments(String blogId) throws JSONException {
        JSONObject reply = json(TestServer.call("comments/show_comments", "blogId", blogId, "pageNo", "1", "pageSize", "1000"));
        return reply.getInt("rtCode") == 9 ? new JSONArray() : reply.getJSONObject("content").getJSONArray("result");
    }

    /** 打开二维码物博圈第一行的 ReviewActivity 的 Intent，itemData 由 TimelineActivity 解析 */
    static Intent review(String qrcode) throws JSONException {
        JSONArray rows = json(TestServer.call("blogs/scan_code", "qrcode", qrcode)).getJSONObject("content").getJSONArray("result");
        ArrayList<Map<String, Object>> itemData = new ArrayList<>(TimelineActivity.getlistForJson(rows.toString()).subList(0, 1));
        return new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("itemData", itemData);
    }
}
