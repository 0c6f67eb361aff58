package rocks.wubo;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import wuboserver.WuboServer;

/**
 * 测试用：每个 JVM 启动一次替身服务器，并用它的接口准备用户和数据
 */
public final class TestServer {

    /** 系统属性里放当前服务器的停止动作：另一个 Robolectric 沙箱的类加载器会再载入本类 */
    private static final String RUNNING = "wuboserver.stop";
    private static final String PASSWORD = "123456";
    private static WuboServer server;
    private static Runnable stop;

    private TestServer() {
    }

    /**
     * 在 8080 上启动服务器（每个 JVM 一次）并返回它
     */
    public static synchronized WuboServer server() {
        Object running = System.getProperties().get(RUNNING);
        if (server == null || running != stop) {
            if (running != null) {
                ((Runnable) running).run();
            }
            server = WuboServer.start(8080);
            stop = server::stop;
            System.getProperties().put(RUNNING, stop);
        }
        return server;
    }

    public static void reset() {
        server().reset();
    }

    /**
     * 阻塞的 url 编码表单 POST，path 以 oauth/ 开头时发往 /wuboapi/，否则发往 /wuboapi/v1/；返回回复正文
     */
    public static String call(String path, String... keyValues) {
        server();
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            String base = "http://127.0.0.1:8080/wuboapi/" + (path.startsWith("oauth/") ? "" : "v1/");
            HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject json(String path, String... keyValues) {
        return JsonParser.parseString(call(path, keyValues)).getAsJsonObject();
    }

    private static JsonObject expect(int rtCode, JsonObject reply) {
        if (reply.get("rtCode").getAsInt() != rtCode) {
            throw new IllegalStateException("expected rtCode " + rtCode + ": " + reply);
        }
        return reply;
    }

    /**
     * 注册个人用户（密码 123456）；context 不为 null 时再登录、取令牌，并像 LoginActivity 那样写 userInfo
     */
    public static String personal(Context context, String phone, String nickname) {
        String userid = expect(110, json("users/doregister", "username", phone, "password", PASSWORD,
                "nickname", nickname, "client_id", "mobile-client")).getAsJsonObject("content").get("userid").getAsString();
        if (context != null) {
            JsonObject login = expect(110, json("users/dologin", "username", phone, "password", PASSWORD,
                    "client_id", "mobile-client"));
            JsonObject content = login.getAsJsonObject("content");
            save(context, login, phone).putInt("rtCode", 110)
                    .putString("userid", content.get("userid").getAsString())
                    .putString("username", content.get("username").getAsString())
                    .putString("password", PASSWORD)
                    .putString("head", content.get("head").getAsString())
                    .putString("nickname", content.get("nickname").getAsString())
                    .putString("userType", "0")
                    .commit();
        }
        return userid;
    }

    /**
     * 注册企业用户（密码 123456）；context 不为 null 时再登录、取令牌，并像 LoginActivity 的 120 分支那样写 userInfo
     */
    public static String enterprise(Context context, String phone, String companyName) {
        String userid = expect(120, json("register", "username", phone, "password", PASSWORD, "companyName", companyName,
                "companyAddress", "北京市东城区测试路1号", "companyTel", "01012345678", "userType", "1"))
                .getAsJsonObject("token").get("userid").getAsString();
        if (context != null) {
            JsonObject login = expect(120, json("users/dologin", "username", phone, "password", PASSWORD,
                    "client_id", "mobile-client"));
            JsonObject content = login.getAsJsonObject("content");
            save(context, login, phone).putInt("rtCode", 120)
                    .putString("userid", content.get("userid").getAsString())
                    .putString("username", content.get("username").getAsString())
                    .putString("head", content.get("head").getAsString())
                    .putString("companyName", content.get("companyName").getAsString())
                    .putString("companyAddress", content.get("companyAddress").getAsString())
                    .putString("companyTel", content.get("companyTel").getAsString())
                    .putString("userType", "1")
                    .commit();
        }
        return userid;
    }

    /**
     * 取令牌并像 WuboUtil.linkGetTokenPort 那样保存，返回写其余项的 editor
     */
    private static android.content.SharedPreferences.Editor save(Context context, JsonObject login, String phone) {
        String secret = login.get("obj").getAsString();
        JsonObject token = json("oauth/token", "client_id", "mobile-client", "client_secret", secret,
                "grant_type", "password", "username", phone, "password", PASSWORD);
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("client_secret", secret)
                .putString("access_token", token.get("access_token").getAsString())
                .putString("refresh_token", token.get("refresh_token").getAsString())
                .putLong("expires_in", token.get("expires_in").getAsLong())
                .putLong("system_curdate", System.currentTimeMillis());
    }

    /**
     * 这个用户（密码 123456）新取的 access token
     */
    public static String token(String phone) {
        String secret = json("users/dologin", "username", phone, "password", PASSWORD, "client_id", "mobile-client")
                .get("obj").getAsString();
        return json("oauth/token", "client_id", "mobile-client", "client_secret", secret, "grant_type", "password",
                "username", phone, "password", PASSWORD).get("access_token").getAsString();
    }
}
