package wuboserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend server (http://127.0.0.1:8080/wuboapi/): the v1 API that WuboApi calls, the OAuth
 * token endpoint and the pictures. State is kept in memory and starts from the product catalogue in
 * stubs/catalogue/catalogue.json (path relative to the working directory, the project folder). The SMS gateway is not
 * rebuilt: codes are printed as "SMS phone: code"; enterprise verification is approved or rejected by the operator
 * calls below. Start it alone with {@code mvn -B -q compile exec:java}.
 */
public class WuboServer {

    static final String BASE_URL = "http://127.0.0.1:8080/wuboapi/";
    static final String PIC_URL = BASE_URL + "pic/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Api api;
    private final HttpServer http;
    private final ExecutorService executor;

    private WuboServer(int port) throws IOException {
        api = new Api(new Catalogue(new File("stubs/catalogue/catalogue.json")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wuboserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/wuboapi/", this::handle);
    }

    public static void main(String[] args) throws Exception {
        start(8080);
        System.out.println("WuboServer listening on " + BASE_URL + " (catalogue stubs/catalogue/catalogue.json)");
        Thread.currentThread().join();
    }

    /**
     * 在后台启动（守护线程，多个请求可同时处理）
     */
    public static WuboServer start(int port) {
        try {
            WuboServer server = new WuboServer(port);
            // The dispatcher thread takes the daemon flag of the thread that starts it.
            Thread starter = new Thread(server.http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return server;
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("WuboServer cannot start on port " + port, e);
        }
    }

    /**
     * 停止监听，释放端口
     */
    public void stop() {
        http.stop(0);
        executor.shutdown();
    }

    /**
     * 与 sys/clean 相同：状态回到目录
     */
    public void reset() {
        api.reset();
    }

    /**
     * 最后发给这个手机号的验证码，没有则 null
     */
    public String smsCode(String phone) {
        return api.smsCode(phone);
    }

    /**
     * 用户名（手机号）对应的用户 id，没有则 null
     */
    public String userid(String phone) {
        return api.userid(phone);
    }

    /**
     * 运营人员通过企业认证
     */
    public void approveVerification(String userid) {
        api.verification(userid, 1, "");
    }

    /**
     * 运营人员驳回企业认证
     */
    public void rejectVerification(String userid, String reason) {
        api.verification(userid, 2, reason);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/wuboapi/".length());
            if (path.startsWith("pic/")) {
                byte[] data = api.picture(path.substring(4));
                String type = data == null ? null : URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data));
                send(exchange, data == null ? 404 : 200, data == null ? new byte[0] : data,
                        type == null ? "application/octet-stream" : type);
                return;
            }
            Request request = Request.read(exchange);
            JsonObject reply = path.equals("oauth/token") ? api.token(request)
                    : path.startsWith("v1/") ? api.call(path.substring(3), request) : null;
            if (reply == null) {
                request.status = 404;
                reply = Api.msg(0, "接口不存在");
            }
            send(exchange, request.status, GSON.toJson(reply).getBytes(StandardCharsets.UTF_8),
                    "application/json;charset=UTF-8");
        } catch (IOException e) {
            System.out.println("WuboServer: " + e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 200, GSON.toJson(Api.msg(999, "服务器错误")).getBytes(StandardCharsets.UTF_8),
                    "application/json;charset=UTF-8");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
