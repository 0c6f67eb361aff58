/*
 * Extends the loopj AsyncHttpClient so that a custom handler on its underlying DefaultHttpClient
 * decides redirects. The constructor passes its arguments straight through. setEnableRedirects
 * installs the handler, which logs each status code it sees under TAG.
 */
package rocks.wubo.common.http;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;

import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

public class AsyncHttpClientCustomized extends AsyncHttpClient {

    final static String TAG = "setEnableRedirects";
    public AsyncHttpClientCustomized(boolean fixNoHttpResponseException,
                                     int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }

    @Override
    public HttpClient getHttpClient() {
        return super.getHttpClient();
    }


    @Override
    public void setEnableRedirects(final boolean enableRedirects) {
        DefaultHttpClient client = (DefaultHttpClient) getHttpClient();
        client.setRedirectHandler(new DefaultRedirectHandler() {
            @Override
            public boolean isRedirectRequested(HttpResponse response, HttpContext httpContext) {
                int code = response.getStatusLine().getStatusCode();
                Log.i(TAG, "code:" + code);
                boolean enable;
                // Only 301 and 302 follow the flag passed to setEnableRedirects; every other
                // status, including 303 and 307, is reported as not a redirect and is never
                // followed.
                if (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    Log.i(TAG, "enableRedirects: true");
                    enable = enableRedirects;
                } else {
                    enable = false;
                }
                return enable;
            }
        });
    }

}
