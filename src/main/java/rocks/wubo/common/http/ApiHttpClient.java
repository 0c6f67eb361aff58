/*
 * Static entry point for server requests: get and post prefix the versioned API_URL, postToBaseUrl
 * the unversioned BASE_URL, and getApiPicUrl builds picture addresses. All requests go through one
 * shared AsyncHttpClient that setHttpClient can replace, as SysApplication does at startup.
 */
package rocks.wubo.common.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 所有请求的地址都从这里取，服务器地址只在此处设置
 */
public class ApiHttpClient {

    /**
     * 服务器地址（本机上的替身服务器）
     */
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8080;

    public static final String BASE_URL = "http://" + HOST + ":" + PORT + "/wuboapi/";
    public static final String API_URL = BASE_URL + "v1/";
    public static final String WBFW_PIC_URL = BASE_URL + "pic/";
    public static final String SHARE_URL = BASE_URL + "share/";

    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void setHttpClient(AsyncHttpClient httpClient) {
        client = httpClient;
    }

    public static void get(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        client.get(API_URL + partUrl, params, handler);
    }

    public static void post(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(API_URL + partUrl, params, handler);
    }

    /**
     * 不带版本号的地址，只有oauth/token使用
     */
    public static void postToBaseUrl(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(BASE_URL + partUrl, params, handler);
    }

    /**
     * 服务器返回的图片路径的完整地址，绝对地址原样返回
     */
    public static String getApiPicUrl(String path) {
        // "null" covers values that passed through String.valueOf; both cases become empty, so
        // WBFW_PIC_URL alone is returned.
        if (path == null || path.equals("null")) {
            path = "";
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A path "a/b.jpg" gives BASE_URL + "pic/a/b.jpg"; slashes are not merged, so "/a.jpg"
        // gives "pic//a.jpg".
        return WBFW_PIC_URL + path;
    }
}
