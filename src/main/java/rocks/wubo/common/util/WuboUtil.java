/*
 * Shared helpers for connectivity, swipe-back edges, image loader options, thumbnail paths and
 * stored tokens. Tokens work in two steps: linkGetTokenPort or verifyToken starts a WuboApi
 * request, and on success the private TokenHandler saves the access token, refresh token, lifetime
 * in seconds and the local save time in the USER_INFO preferences. verifyToken reads those same
 * keys back, so the saved time plus the lifetime decides when a refresh is sent. Both requests
 * share one handler type, so a refresh overwrites all four values just as a first login does.
 */
package rocks.wubo.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.UnsupportedEncodingException;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import rocks.wubo.common.http.api.WuboApi;

/**
 * 公共方法：网络状态、令牌、图片显示
 */
public class WuboUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and the guarded chain treats that the same as having
        // no active network: offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 用户名密码获取令牌，保存到本地
     */
    public static void linkGetTokenPort(Context context, String clientSecret, String username, String password) {
        WuboApi.getToken(clientSecret, username, password, new TokenHandler(context));
    }

    /**
     * 令牌过期则用刷新令牌重新获取
     */
    public static void verifyToken(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(RemoteDataKeys.USER_INFO, Context.MODE_PRIVATE);
        String refreshToken = sharedPreferences.getString(RemoteDataKeys.REFRESH_TOKEN, null);
        // Expiry is the save time plus the lifetime in seconds times 1000. For example, saved at
        // 1,000,000 ms with 7200 s gives 8,200,000 ms. With nothing stored, both parts are 0 and
        // expiry is 0.
        long expiresAt = sharedPreferences.getLong(RemoteDataKeys.SYSTEM_CURDATE, 0)
                + sharedPreferences.getLong(RemoteDataKeys.EXPIRES_IN, 0) * 1000;
        // With no refresh token nothing is sent. Otherwise a refresh is sent only once the clock
        // has reached expiry, so with nothing saved except a refresh token it is sent at once.
        if (refreshToken != null && System.currentTimeMillis() >= expiresAt) {
            WuboApi.refreshToken(sharedPreferences.getString(RemoteDataKeys.CLIENT_SECRET, ""), refreshToken,
                    new TokenHandler(context));
        }
    }

    public static void getSwipeBackLayout(Activity activity, SwipeBackLayout swipeBackLayout) {
        // Only swipes that start at the left edge are tracked.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
    }

    /**
     * 参数为0时不显示对应图片
     */
    public static DisplayImageOptions getDisplayImageOptions(int onLoading, int forEmptyUri, int onFail) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(onLoading)
                .showImageForEmptyUri(forEmptyUri)
                .showImageOnFail(onFail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * 缩略图路径：dir/name.ext 变为 dir/name_s.ext
     */
    public static String getSmallPicPath(String path) {
        // For "a/b.jpg" the dot at 3 follows the slash at 1, giving "a/b_s.jpg". For "a.d/b" the
        // dot comes before the slash, and with no dot and no slash both are -1, so "_s" goes on
        // the end.
        int dot = path.lastIndexOf('.');
        if (dot <= path.lastIndexOf('/')) {
            return path + "_s";
        }
        return path.substring(0, dot) + "_s" + path.substring(dot);
    }

    /**
     * The same handler serves both login and refresh and keeps the Context so it can write the
     * preferences.
     */
    private static class TokenHandler extends AsyncHttpResponseHandler {
        private final Context context;

        TokenHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Any missing field makes getString or getLong throw before apply, so a partial
                // response leaves every stored value unchanged.
                JSONObject object = (JSONObject) new JSONTokener(new String(responseBody, "UTF-8")).nextValue();
                // The save time is this device's clock when the response arrives. verifyToken adds
                // the lifetime to it to find expiry.
                context.getSharedPreferences(RemoteDataKeys.USER_INFO, Context.MODE_PRIVATE).edit()
                        .putString(RemoteDataKeys.ACCESS_TOKEN, object.getString(RemoteDataKeys.ACCESS_TOKEN))
                        .putString(RemoteDataKeys.REFRESH_TOKEN, object.getString(RemoteDataKeys.REFRESH_TOKEN))
                        .putLong(RemoteDataKeys.EXPIRES_IN, object.getLong(RemoteDataKeys.EXPIRES_IN))
                        .putLong(RemoteDataKeys.SYSTEM_CURDATE, System.currentTimeMillis())
                        .apply();
            } catch (JSONException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failures are only printed, and the stored tokens stay as they were.
            System.out.println("令牌获取失败:" + statusCode);
        }
    }
}
