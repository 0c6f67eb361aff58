/*
 * Runs GET requests to a fixed server on background threads and reports back through an Android
 * Handler. httpRequest picks an endpoint path from a request code. httpRequestByUrl appends the
 * session id and URL-encoded parameters, fetches the body with a one-off Apache HttpClient,
 * records any new JSESSIONID in the static JSPSESSID, and posts either the body or
 * MESSAGE_HTTP_REQUEST_ERROR. getImageByUrl fetches a bitmap the same way over HttpURLConnection.
 * Session state lives only in that static field, shared by all instances and every request thread.
 */
package rocks.wubo.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

import rocks.wubo.common.http.ApiHttpClient;

public class HttpService {

    /**
     * Every endpoint URL is built on this base.
     */
    public static final String HOST_ADDRESS = "http://" + ApiHttpClient.HOST + ":8081/";

    public static final int MESSAGE_HTTP_REQUEST_ERROR = 100;
    /**
     * 请求手机号上的验证码
     */
    public static final int REQUEST_PHONE_VALID_CODE = 1;
    /**
     * 登陆
     */
    public static final int REQUEST_LOG_IN = 2;

    public static final int REQUEST_VALID_LOGICAL_CODE = 3;

    public static final int REQUEST_AD_PATHS = 4;

    public static final String RESULT = "result";

    /**
     * 一开始JSPSESSID为null
     */
    public static String JSPSESSID = null;

    /**
     * Overwritten by each httpRequest call; the request thread works from its own final copy of
     * the URL, not from this field.
     */
    private String mUrl = null;

    public HttpService() {
    }

    /**
     * Maps requestCode to an endpoint path and hands off to httpRequestByUrl; an unknown code
     * starts no request, so the handler receives no message at all.
     */
    public void httpRequest(Map<String, Object> params, int requestCode, Handler handler, int msgWhat) {
        switch (requestCode) {
            case REQUEST_PHONE_VALID_CODE: {
                mUrl = HOST_ADDRESS + "MobileValidPlatform/messagevalidate/send_message.do";
                httpRequestByUrl(mUrl, params, requestCode, handler, msgWhat);
                break;
            }
            case REQUEST_LOG_IN: {
                mUrl = HOST_ADDRESS + "MobileValidPlatform/messagevalidate/send_valid_code.do";
                httpRequestByUrl(mUrl, params, requestCode, handler, msgWhat);
                break;
            }
            case REQUEST_VALID_LOGICAL_CODE: {
                mUrl = HOST_ADDRESS + "MobileValidPlatform/logicalcodevalidate/validate_logical_code.do";
                httpRequestByUrl(mUrl, params, requestCode, handler, msgWhat);
                break;
            }
            case REQUEST_AD_PATHS: {
                mUrl = HOST_ADDRESS + "MobileValidPlatform/adrequest/advertise.do";
                httpRequestByUrl(mUrl, params, requestCode, handler, msgWhat);
            }
            default:
                break;
        }
    }

    /**
     * The request thread answers the handler passed to this call, even when a second call on
     * this instance is made before it replies.
     */
    public void httpRequestByUrl(String url, Map<String, Object> params, final int requestCode, final Handler handler, final int msgWhat) {
        // 对url进行赋值,同时加上用SESSIONID进行验证
        if (JSPSESSID != null) {
            // The session id goes in as a path parameter ahead of the query string, as in
            // ".../send_message.do;jsessionid=ABC?key=value".
            url = url + ";jsessionid=" + JSPSESSID;
        }

        // 将参数附在url后边
        if (params != null) {
            Iterator<String> paramsIt = params.keySet().iterator();
            // With a non-null but empty map, the "?" is appended here and then cut off by the
            // trailing-character trim, so the URL ends without it.
            url = url + "?";
            while (paramsIt.hasNext()) {
                String key = paramsIt.next();
                // Keys and values are URL encoded (UTF-8), so "&", "=" or spaces stay inside the
                // value. A null value throws NullPointerException here on the calling thread.
                final String value = params.get(key).toString();
                url = url + Uri.encode(key) + "=" + Uri.encode(value) + "&";
            }
            // 去掉末尾的 '&'
            url = url.substring(0, url.length() - 1);
        }
        // The anonymous thread needs a final copy; everything after this runs off the calling
        // thread.
        final String urlString = url;
        // 新开一线程进行http get请求
        new Thread() {

            @Override
            public void run() {
                // A new DefaultHttpClient per request starts with an empty cookie store, so the
                // cookies scanned below come only from this exchange.
                HttpGet httpGet = new HttpGet(urlString);
                HttpClient httpClient = new DefaultHttpClient();
                InputStream inputStream = null;
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    // Only status 200 reads the body; any other status becomes an Exception whose
                    // message is the code, and it goes to the catch.
                    if (httpResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {// 服务器正常返回数据
                        // 更新JSESSIONID
                        CookieStore cookieStore = ((AbstractHttpClient) httpClient).getCookieStore();
                        // The first JSESSIONID cookie replaces the static id shared by every
                        // instance, so later requests from any HttpService carry it; if none is
                        // set, the old id stays.
                        List<Cookie> cookies = cookieStore.getCookies();
                        for (int i = 0; i < cookies.size(); i++) {
                            if ("JSESSIONID".equals(cookies.get(i).getName())) {
                                JSPSESSID = cookies.get(i).getValue();
                                break;
                            }
                        }
                        inputStream = httpEntity.getContent();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String result = "";
                        String line = "";
                        // Lines are joined without separators, so a body of "a\nb" arrives as
                        // "ab".
                        while ((line = bufferedReader.readLine()) != null)
                            result += line;
                        System.out.println("1244" + result);
                        distributeHttpResult(result, requestCode, msgWhat);
                    } else {// 有异常
                        throw new Exception(String.valueOf(httpResponse.getStatusLine()
                                .getStatusCode()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a non-200 status, sends what 100 with no data to the
                    // same handler, so a caller can tell error from result only if its msgWhat
                    // differs from 100.
                    Message msg = handler.obtainMessage(MESSAGE_HTTP_REQUEST_ERROR);
                    handler.sendMessage(msg);
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Shutting down this client's connection manager releases its connections; the
                    // client is not used again.
                    httpClient.getConnectionManager().shutdown();
                }
            }

            private void distributeHttpResult(String result, int requestCode, int msgWhat) {
                handlerSendResult(msgWhat, result);
            }

            // The body string is stored in the message Bundle under RESULT and sent with the
            // caller's msgWhat.
            private void handlerSendResult(int msgWhat, String result) {
                Message msg = handler.obtainMessage(msgWhat);
                Bundle bundle = new Bundle();
                bundle.putString(RESULT, result);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Downloads and decodes an image on a new thread, then sends it as the message obj with
     * msgWhat. On a malformed URL, an I/O error or undecodable data the obj is null, so the
     * handler must check for it.
     */
    public void getImageByUrl(final String picUrlString, final Handler handler, final int msgWhat) {

        new Thread() {
            @Override
            public void run() {
                Bitmap bit = returnBitMap(picUrlString);
                Message msg = handler.obtainMessage(msgWhat, bit);
                handler.sendMessage(msg);
            }

            private Bitmap returnBitMap(String url) {
                URL myFileUrl = null;
                Bitmap bitmap = null;
                InputStream is = null;
                try {
                    myFileUrl = new URL(url);
                    try {
                        HttpURLConnection conn = (HttpURLConnection) myFileUrl
                                .openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bitmap;
            }
        }.start();
    }
}
