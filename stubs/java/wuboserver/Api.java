package wuboserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * 各接口的处理，以及内存中的数据：用户、验证码、令牌、博客、评论、关注、扫描记录、反馈、上传的图片
 */
final class Api {

    static final String CLIENT_ID = "mobile-client";
    static final String SECRET = "wubo-mobile-secret";
    static final String DEFAULT_HEAD = "head/default.png";
    private static final String TOKEN_FAILED = "令牌校验失败，请重新登录";
    /** 需要 access_token 的接口 */
    private static final Set<String> CHECKED = new HashSet<>(Arrays.asList("users/modify_password",
            "users/modify_user", "users/reset_password", "blogs/publish_blog", "blogs/delete_blog",
            "comments/add_comment", "comments/delete_comment", "userfollows/dofollow", "userfollows/follows",
            "userfollows/followers", "blogfollows/followblogs", "blogfollows/dofollow", "scanrecords/add_scanrecord",
            "scanrecords/mine_scanrecords"));

    /** 用户；企业用户带公司信息和认证状态 */
    static final class User {
        String id, username, password, userType, nickname, head = DEFAULT_HEAD;
        String companyName = "", companyAddress = "", companyTel = "", sessionId = "";
        String licenceNo = "", legalPerson = "", licence = "", verifyDatetime = "", verifyErrorMsg = "尚未提交认证资料";
        int isVerify = 2;
    }

    static final class Blog {
        String id, goodsid, content, imgurl, addtime, type, userid, qrcode;
    }

    static final class Comment {
        String id, blogId, reviewCid, userid, content, datetime, userPid, userPname, username;
    }

    /** 关注：用户关注用户、用户关注商品或用户关注码（target 为对方 id、商品 id 或码） */
    static final class Follow {
        final String id, userid, target, datetime;

        Follow(String id, String userid, String target, String datetime) {
            this.id = id;
            this.userid = userid;
            this.target = target;
            this.datetime = datetime;
        }
    }

    static final class Scan {
        String id, userid, type, content, goodid, datetime;
    }

    private final Catalogue catalogue;
    private final Random random = new SecureRandom();
    /** 各类 id 的计数，重置后也不重复 */
    private final Map<String, Integer> counters = new HashMap<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final List<Blog> blogs = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Follow> userFollows = new ArrayList<>();
    private final List<Follow> productFollows = new ArrayList<>();
    private final List<Follow> codeFollows = new ArrayList<>();
    private final List<Scan> scans = new ArrayList<>();
    private final List<String[]> feedbacks = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();

    Api(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    synchronized void reset() {
        for (Collection<?> c : Arrays.asList(blogs, comments, userFollows, productFollows, codeFollows, scans, feedbacks)) {
            c.clear();
        }
        for (Map<?, ?> m : Arrays.asList(users, smsCodes, accessTokens, refreshTokens, pictures)) {
            m.clear();
        }
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized String userid(String phone) {
        User u = byName(phone);
        return u == null ? null : u.id;
    }

    synchronized void verification(String userid, int state, String reason) {
        User u = users.get(userid);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userid);
        }
        u.isVerify = state;
        u.verifyErrorMsg = reason;
        u.verifyDatetime = now();
    }

    // ---- JSON ----

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], json(keyValues[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object v) {
        if (v instanceof JsonElement) {
            return (JsonElement) v;
        }
        if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object e : (Collection<?>) v) {
                a.add(json(e));
            }
            return a;
        }
        return new JsonPrimitive(v == null ? "" : v.toString());
    }

    static JsonObject msg(int rtCode, String rtMsg, Object... more) {
        JsonObject o = obj("rtCode", rtCode, "rtMsg", rtMsg);
        for (Map.Entry<String, JsonElement> e : obj(more).entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        return o;
    }

    private static JsonArray row(String... values) {
        return (JsonArray) json(Arrays.asList(values));
    }

    // ---- helpers ----

    private String next(String letter) {
        return letter + counters.merge(letter, 1, Integer::sum);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    private static boolean missing(String... values) {
        for (String v : values) {
            if (v == null || v.trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String or(String value) {
        return value == null ? "" : value;
    }

    private User byName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    private static Follow find(List<Follow> list, String userid, String target) {
        for (Follow f : list) {
            if (f.userid.equals(userid) && f.target.equals(target)) {
                return f;
            }
        }
        return null;
    }

    /** 加上或去掉一条关注，返回之后是否关注 */
    private boolean setFollow(List<Follow> list, String userid, String target, boolean follow) {
        Follow f = find(list, userid, target);
        if (follow && f == null) {
            list.add(new Follow(next("f"), userid, target, now()));
        } else if (!follow && f != null) {
            list.remove(f);
        }
        return follow;
    }

    /**
     * 分页后的列表回复：全部为空时给 empty 码（每一页都是），否则 ok 码；r 为 null 时不分页
     */
    private static JsonObject list(int ok, int empty, List<JsonArray> rows, Request r) {
        List<JsonArray> page = rows;
        if (r != null) {
            int no = positive(r.get("pageNo"), 1), size = positive(r.get("pageSize"), 5);
            int from = (int) Math.min((long) (no - 1) * size, rows.size());
            page = rows.subList(from, (int) Math.min((long) from + size, rows.size()));
        }
        return msg(rows.isEmpty() ? empty : ok, rows.isEmpty() ? "暂无数据" : "成功",
                "content", obj("result", page, "allCount", rows.size()));
    }

    private static int positive(String value, int fallback) {
        try {
            int n = Integer.parseInt(value);
            return n > 0 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- pictures ----

    static String smallPath(String path) {
        int dot = path.lastIndexOf('.');
        return dot <= path.lastIndexOf('/') ? path + "_s" : path.substring(0, dot) + "_s" + path.substring(dot);
    }

    /** 保存上传的图片和缩小的 _s 副本 */
    private void store(String path, byte[] data) {
        pictures.put(path, data);
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                return;
            }
            double f = Math.min(1.0, 160.0 / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) Math.round(image.getWidth() * f)), h = Math.max(1, (int) Math.round(image.getHeight() * f));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, Color.WHITE, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, path.endsWith(".png") ? "png" : "jpg", out);
            pictures.put(smallPath(path), out.toByteArray());
        } catch (IOException e) {
            System.out.println("not a picture, no small copy: " + path);
        }
    }

    /** 上传的图片，否则目录里的文件；没有的 _s 副本给原图 */
    synchronized byte[] picture(String path) throws IOException {
        byte[] data = pictures.get(path);
        if (data == null) {
            data = catalogue.picture(path);
        }
        String big = path.replaceFirst("_s(\\.[^./]*)?$", "$1");
        return data == null && !big.equals(path) ? picture(big) : data;
    }

    private String upload(String dir, String name, byte[] data) {
        String path;
        for (long t = System.currentTimeMillis(); pictures.containsKey(path = dir + "/" + name + t + ".jpg"); t++) {
        }
        store(path, data);
        return path;
    }

    // ---- dispatch ----

    /** oauth/token：password 或 refresh_token；刷新不作废旧令牌 */
    synchronized JsonObject token(Request r) {
        if (!CLIENT_ID.equals(r.get("client_id")) || !SECRET.equals(r.get("client_secret"))) {
            return oauthError(r, 401, "invalid_client", "客户端认证失败");
        }
        String grant = or(r.get("grant_type")), userid;
        if (grant.equals("password")) {
            User u = byName(r.get("username"));
            if (u == null || !u.password.equals(r.get("password"))) {
                return oauthError(r, 400, "invalid_grant", "用户名或密码错误");
            }
            userid = u.id;
        } else if (grant.equals("refresh_token")) {
            userid = refreshTokens.get(or(r.get("refresh_token")));
            if (userid == null) {
                return oauthError(r, 400, "invalid_grant", "刷新令牌无效");
            }
        } else {
            return oauthError(r, 400, "unsupported_grant_type", "不支持的授权类型");
        }
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, userid);
        refreshTokens.put(refresh, userid);
        // expires_in says 30 days (2592000 s), but no token is ever taken out of accessTokens or
        // refreshTokens, so none expires here. Under OAuth 2.0, a token stops working once
        // expires_in seconds have passed.
        return msg(100, "成功", "access_token", access, "token_type", "bearer", "refresh_token", refresh,
                "expires_in", 2592000, "scope", "read write");
    }

    private static JsonObject oauthError(Request r, int status, String error, String description) {
        r.status = status;
        return obj("error", error, "error_description", description);
    }

    /** v1/ 下的接口，未知路径返回 null */
    synchronized JsonObject call(String path, Request r) {
        String token = r.get("access_token");
        if ((CHECKED.contains(path) || path.equals("users/modify_head") && token != null) && !accessTokens.containsKey(or(token))) {
            return msg(4, TOKEN_FAILED);
        }
        if (path.startsWith("user/") && !path.equals("user/user_update")) {
            return enterpriseInfo(users.get(path.substring(5)));
        }
        User u = users.get(or(r.get("userid")));
        switch (path) {
            case "sys/clean":
                reset();
                return msg(100, "ok");
            case "users/dologin":
                return login(r);
            case "users/check_username":
                return missing(r.get("username")) ? msg(0, "请输入手机号")
                        : byName(r.get("username")) != null ? msg(3, "该手机号已注册") : msg(110, "手机号可以注册");
            case "users/send_message":
                return sendMessage(or(r.get("phoneNum")));
            case "users/check_phonecode":
                String code = smsCodes.get(or(r.get("phoneNum")));
                return code != null && code.equals(r.get("phoneCode")) ? msg(100, "验证成功") : msg(0, "验证码错误");
            case "users/doregister":
                return registerPerson(r);
            case "register":
                return registerEnterprise(r);
            case "users/modify_password":
                return missing(r.get("userid"), r.get("oldpassword"), r.get("newpassword")) ? msg(1, "信息不完整")
                        : u == null ? msg(5, "用户不存在")
                        : !u.password.equals(r.get("oldpassword")) ? msg(0, "原密码错误")
                        : setPassword(u, r.get("newpassword"), "修改成功");
            case "users/modify_user":
                if (missing(r.get("nickname")) || u == null) {
                    return u == null ? msg(5, "用户不存在") : msg(1, "信息不完整");
                }
                u.nickname = r.get("nickname");
                return msg(100, "修改成功", "content", obj("userid", u.id, "nickname", u.nickname));
            case "users/modify_head":
                if (u == null || !r.files.containsKey("image")) {
                    return u == null ? msg(5, "用户不存在") : msg(1, "没有图片");
                }
                u.head = upload("head", u.id + "_", r.files.get("image"));
                return msg(120, "", "content", obj("head", u.head));
            case "users/reset_password":
                User named = byName(r.get("username"));
                return missing(r.get("username"), r.get("password")) ? msg(1, "信息不完整")
                        : named == null ? msg(5, "用户不存在") : setPassword(named, r.get("password"), "密码重置成功");
            case "users/show_user":
                return u == null ? msg(5, "用户不存在") : msg(100, "成功", "content", obj("userid", u.id,
                        "username", u.username, "nickname", u.nickname, "head", u.head, "userType", u.userType));
            case "user/user_update":
                return updateEnterprise(u, r);
            case "company/verify":
                return verify(u, r);
            case "blogs/latest_blogs":
                return blogList(r, 100, false, b -> true);
            case "blogs/mine_blogs":
                String author = r.get("userid");
                return missing(author) ? msg(1, "缺少用户") : blogList(r, 3, false, b -> b.userid.equals(author));
            case "blogs/scan_code":
                String qrcode = or(r.get("qrcode"));
                return blogList(r, 9, true, b -> b.qrcode.equals(qrcode));
            case "blogs/blog_productid":
                String productId = or(r.get("productId"));
                return blogList(r, 102, true, b -> !productId.isEmpty() && b.goodsid.equals(productId));
            case "blogs/blog_Userid":
                Set<String> followed = targets(productFollows, r.get("userId"));
                return blogList(r, 102, true, b -> followed.contains(b.goodsid));
            case "blogs/publish_blog":
                return publish(u, r);
            case "blogs/delete_blog":
                Blog blog = blog(r.get("blogId"));
                if (blog == null || !blog.userid.equals(r.get("userid"))) {
                    return msg(0, "只能删除自己的博客");
                }
                blogs.remove(blog);
                comments.removeIf(c -> c.blogId.equals(blog.id));
                return msg(100, "删除成功");
            case "blogs/GetBlog":
                Blog got = blog(r.get("goodsId"));
                return got == null ? msg(0, "博客不存在")
                        : msg(100, "成功", "content", obj("result", Arrays.asList(blogRow(got, true, null))));
            case "comments/show_comments":
                List<JsonArray> rows = new ArrayList<>();
                for (Comment c : comments) {
                    if (c.blogId.equals(r.get("blogId"))) {
                        rows.add(commentRow(c));
                    }
                }
                return list(100, 9, rows, r);
            case "comments/add_comment":
                return addComment(u, r);
            case "comments/delete_comment":
                for (Comment c : comments) {
                    if (c.id.equals(r.get("id")) && c.userid.equals(r.get("userid"))) {
                        comments.remove(c);
                        return msg(100, "删除成功");
                    }
                }
                return msg(0, "只能删除自己的评论");
            case "userfollows/user_followuser":
                String viewer = or(r.get("userId")), other = or(r.get("followuserId"));
                return viewer.equals(other) || !users.containsKey(viewer) || !users.containsKey(other) ? msg(101, "")
                        : find(userFollows, viewer, other) != null ? msg(100, "已关注") : msg(102, "未关注");
            case "userfollows/dofollow":
                String from = or(r.get("userId")), to = or(r.get("followUserId"));
                if (from.equals(to) || !users.containsKey(from) || !users.containsKey(to)) {
                    return msg(0, "关注失败");
                }
                return setFollow(userFollows, from, to, "true".equals(r.get("isfollow")))
                        ? msg(800001, "关注成功") : msg(800002, "已取消关注");
            case "userfollows/follows":
                return followRows(r.get("userid"), true);
            case "userfollows/followers":
                return missing(r.get("my_userid")) ? msg(1, "缺少用户") : followRows(r.get("my_userid"), false);
            case "blogfollows/followblogs":
                Set<String> codes = targets(codeFollows, r.get("userid"));
                return blogList(r, 102, true, b -> codes.contains(b.qrcode));
            case "blogfollows/dofollow":
                if (u == null || missing(r.get("followQrcode"))) {
                    return u == null ? msg(5, "用户不存在") : msg(1, "信息不完整");
                }
                return codeState(setFollow(codeFollows, u.id, r.get("followQrcode"), "true".equals(r.get("isfollow"))));
            case "blogfollows/getBlogFollowStatus":
                return codeState(find(codeFollows, or(r.get("userid")), or(r.get("followQrcode"))) != null);
            case "scanrecords/add_scanrecord":
                return addScan(u, r);
            case "scanrecords/mine_scanrecords":
                List<JsonArray> steps = new ArrayList<>();
                for (int i = scans.size() - 1; i >= 0; i--) {
                    Scan s = scans.get(i);
                    if (s.userid.equals(r.get("userid"))) {
                        steps.add(row(s.id, s.type, s.content, s.goodid, s.datetime, s.userid, u.nickname, u.head));
                    }
                }
                return list(100, 100, steps, r);
            case "feedbacks/add_feedback":
                if (missing(r.get("content"))) {
                    return msg(1, "请填写反馈内容");
                }
                feedbacks.add(new String[]{next("fb"), r.get("content"), or(r.get("contact")), now()});
                return msg(100, "感谢您的反馈");
            case "settings/update_version":
                boolean older = compareVersions(or(r.get("version")), catalogue.appVersion) < 0;
                return msg(100, older ? "发现新版本" : "已是最新版本", "content",
                        obj("version", catalogue.appVersion, "needUpdate", String.valueOf(older), "url", ""));
            default:
                return products(path, r);
        }
    }

    // ---- accounts ----

    private JsonObject login(Request r) {
        if (missing(r.get("username"), r.get("password"))) {
            return msg(1, "请输入用户名和密码", "obj", "");
        }
        User u = byName(r.get("username"));
        if (u == null || !u.password.equals(r.get("password"))) {
            return u == null ? msg(5, "用户不存在", "obj", "") : msg(0, "密码错误", "obj", "");
        }
        return u.userType.equals("0")
                ? msg(110, "登录成功", "obj", SECRET, "content", person(u))
                : msg(120, "登录成功", "obj", SECRET, "content", company(u));
    }

    private static JsonObject person(User u) {
        return obj("userid", u.id, "username", u.username, "head", u.head, "nickname", u.nickname);
    }

    private static JsonObject company(User u) {
        return obj("userid", u.id, "username", u.username, "head", u.head, "companyName", u.companyName,
                "companyAddress", u.companyAddress, "companyTel", u.companyTel, "nickname", u.nickname);
    }

    private JsonObject sendMessage(String phone) {
        if (!phone.matches("\\d{11}")) {
            return msg(6, "手机号码不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        // Unlike the service this imitates, no text message goes to the phone. The code is only
        // printed on the console and kept for smsCode, so a test client has to read it from there.
        System.out.println("SMS " + phone + ": " + code);
        return msg(100, "验证码已发送");
    }

    private User addUser(String username, String password, String userType, String nickname) {
        User u = new User();
        u.id = next("u");
        u.username = username;
        u.password = password;
        u.userType = userType;
        u.nickname = nickname;
        users.put(u.id, u);
        return u;
    }

    private JsonObject registerPerson(Request r) {
        if (missing(r.get("username"), r.get("password"), r.get("nickname"))) {
            return msg(1, "信息不完整", "obj", "");
        }
        if (byName(r.get("username")) != null) {
            return msg(3, "该用户已存在", "obj", "");
        }
        User u = addUser(r.get("username"), r.get("password"), "0", r.get("nickname"));
        return msg(110, "注册成功", "obj", SECRET, "content", person(u));
    }

    private JsonObject registerEnterprise(Request r) {
        if (!"1".equals(r.get("userType"))) {
            return msg(2, "用户类型错误");
        }
        if (missing(r.get("username"), r.get("password"), r.get("companyName"))) {
            return msg(1, "信息不完整");
        }
        if (byName(r.get("username")) != null) {
            return msg(3, "该用户已存在");
        }
        User u = addUser(r.get("username"), r.get("password"), "1", r.get("companyName"));
        u.companyName = r.get("companyName");
        u.companyAddress = or(r.get("companyAddress"));
        u.companyTel = or(r.get("companyTel"));
        u.sessionId = UUID.randomUUID().toString();
        return msg(120, "注册成功", "obj", SECRET, "token", obj("userid", u.id, "sessionId", u.sessionId),
                "content", company(u));
    }

    private static JsonObject setPassword(User u, String password, String text) {
        u.password = password;
        return msg(100, text);
    }

    private JsonObject updateEnterprise(User u, Request r) {
        if (u == null) {
            return msg(5, "用户不存在");
        }
        boolean any = false;
        for (String key : new String[]{"companyName", "companyAddress", "companyTel"}) {
            String value = r.get(key);
            if (value != null) {
                any = true;
                if (key.equals("companyName")) {
                    u.companyName = u.nickname = value;
                } else if (key.equals("companyAddress")) {
                    u.companyAddress = value;
                } else {
                    u.companyTel = value;
                }
            }
        }
        return any ? msg(140, "修改成功") : msg(1, "信息不完整");
    }

    private static JsonObject enterpriseInfo(User u) {
        boolean company = u != null && u.userType.equals("1");
        JsonObject content = obj("companyLicenceNo", company ? u.licenceNo : "", "legalPerson", company ? u.legalPerson : "",
                "verifyDatetime", company ? u.verifyDatetime : "", "verifyErrorMsg", company ? u.verifyErrorMsg : "",
                "isVerify", company ? u.isVerify : 0);
        return msg(u == null ? 5 : company ? 120 : 0, u == null ? "用户不存在" : company ? "成功" : "不是企业用户",
                "content", content);
    }

    private JsonObject verify(User u, Request r) {
        if (u == null || !u.userType.equals("1")) {
            return u == null ? msg(5, "用户不存在") : msg(0, "不是企业用户");
        }
        if (!r.files.containsKey("licence") || missing(r.get("licence_no"), r.get("legal_person"))) {
            return msg(1, "认证资料不完整");
        }
        u.licence = upload("licence", u.id + "_", r.files.get("licence"));
        u.licenceNo = r.get("licence_no");
        u.legalPerson = r.get("legal_person");
        u.isVerify = 0;
        u.verifyErrorMsg = "";
        u.verifyDatetime = "";
        return msg(8, "认证资料已提交，请等待审核");
    }

    // ---- blogs, comments, follows, scans ----

    private Blog blog(String id) {
        for (Blog b : blogs) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** 博客行：A 序第 9、10 项为头像、昵称，B 序相反；第 11 项为请求的 userid 是否关注作者 */
    private JsonArray blogRow(Blog b, boolean orderA, String viewer) {
        User author = users.get(b.userid);
        String head = author == null ? DEFAULT_HEAD : author.head, name = author == null ? "" : author.nickname;
        return row(b.id, b.goodsid, b.content, b.imgurl, "", b.addtime, b.type, b.userid, b.qrcode,
                orderA ? head : name, orderA ? name : head, String.valueOf(find(userFollows, or(viewer), b.userid) != null));
    }

    /** 符合条件的博客，新的在前 */
    private JsonObject blogList(Request r, int empty, boolean orderA, Predicate<Blog> which) {
        List<JsonArray> rows = new ArrayList<>();
        for (int i = blogs.size() - 1; i >= 0; i--) {
            if (which.test(blogs.get(i))) {
                rows.add(blogRow(blogs.get(i), orderA, r.get("userid")));
            }
        }
        return list(100, empty, rows, r);
    }

    private JsonObject publish(User u, Request r) {
        byte[] image = r.files.get("image");
        if (u == null || missing(r.get("qrcode")) || missing(r.get("content")) && image == null) {
            return u == null ? msg(5, "用户不存在") : msg(1, "信息不完整");
        }
        Blog b = new Blog();
        b.id = next("b");
        b.userid = u.id;
        b.qrcode = r.get("qrcode");
        b.type = or(r.get("codeTypeId"));
        b.goodsid = catalogue.goodsid(b.type, b.qrcode);
        b.content = or(r.get("content"));
        b.addtime = now();
        b.imgurl = "";
        if (image != null) {
            b.imgurl = "blog/" + b.id + ".jpg";
            store(b.imgurl, image);
        }
        blogs.add(b);
        return msg(100, "发布成功", "content", obj("blogsId", b.id));
    }

    private JsonArray commentRow(Comment c) {
        User u = users.get(c.userid);
        String head = u == null ? DEFAULT_HEAD : u.head;
        return row(c.id, c.blogId, c.reviewCid, c.userid, c.content, c.datetime, c.userPid, c.userPname,
                u == null ? c.username : u.nickname, head, head);
    }

    private JsonObject addComment(User u, Request r) {
        if (blog(r.get("blogId")) == null || u == null || missing(r.get("content"))) {
            return blog(r.get("blogId")) == null ? msg(0, "博客不存在") : u == null ? msg(5, "用户不存在") : msg(1, "请输入评论");
        }
        Comment c = new Comment();
        c.id = next("c");
        c.blogId = r.get("blogId");
        c.userid = u.id;
        c.content = r.get("content");
        c.datetime = now();
        c.reviewCid = or(r.get("reviewCid"));
        c.userPid = or(r.get("userPid"));
        c.userPname = or(r.get("userPname"));
        c.username = or(r.get("username"));
        comments.add(c);
        return msg(100, "评论成功", "content", obj("result", Arrays.asList(commentRow(c))));
    }

    /** 我关注的（mine 为 true，对方为被关注者）或关注我的，新的在前 */
    private JsonObject followRows(String userid, boolean mine) {
        List<JsonArray> rows = new ArrayList<>();
        for (int i = userFollows.size() - 1; i >= 0; i--) {
            Follow f = userFollows.get(i);
            if ((mine ? f.userid : f.target).equals(userid)) {
                User other = users.get(mine ? f.target : f.userid);
                rows.add(row(f.id, f.userid, f.target, f.datetime, other.nickname, other.head));
            }
        }
        return list(800001, 800004, rows, null);
    }

    private static Set<String> targets(List<Follow> list, String userid) {
        Set<String> set = new HashSet<>();
        for (Follow f : list) {
            if (f.userid.equals(userid)) {
                set.add(f.target);
            }
        }
        return set;
    }

    private static JsonObject codeState(boolean followed) {
        return followed ? msg(9437201, "已关注") : msg(9437202, "未关注");
    }

    private JsonObject addScan(User u, Request r) {
        if (u == null || missing(r.get("codeContent"))) {
            return u == null ? msg(5, "用户不存在") : msg(1, "信息不完整");
        }
        Scan s = new Scan();
        s.id = next("s");
        s.userid = u.id;
        s.type = or(r.get("codeType"));
        s.content = r.get("codeContent");
        s.goodid = catalogue.goodsid(s.type, s.content);
        s.datetime = now();
        scans.add(s);
        return msg(100, "成功");
    }

    /** 版本号按点分段比较，数字段按数值 */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c = p.matches("\\d{1,9}") && q.matches("\\d{1,9}") ? Integer.compare(Integer.parseInt(p), Integer.parseInt(q))
                    : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---- products ----

    private JsonObject products(String path, Request r) {
        JsonObject p = catalogue.product(r.get("productId"));
        String userId = or(r.get("userId"));
        List<JsonObject> found = new ArrayList<>();
        switch (path) {
            case "products/product_info":
                p = catalogue.resolve(or(r.get("codeType")), or(r.get("mCode")));
                // fall through
            case "products/product_infoId":
                return p == null ? obj("resultCode", 0, "rtCode", 0, "rtMsg", "无效商品")
                        : obj("resultCode", 1, "rtCode", 100, "rtMsg", "成功",
                        "product", catalogue.summary(p, path.equals("products/product_info")), "attrInfos", catalogue.attrInfos(p));
            case "products/map_nearby":
                if (p == null) {
                    return msg(0, "商品不存在");
                }
                double[] ne = corner(r.get("latLngNe")), sw = corner(r.get("latLngSw"));
                for (JsonElement e : p.getAsJsonArray("shops")) {
                    JsonObject s = e.getAsJsonObject();
                    double lat = s.get("lat").getAsDouble(), lon = s.get("lon").getAsDouble();
                    if (ne == null || sw == null || sw[1] <= lat && lat <= ne[1] && sw[0] <= lon && lon <= ne[0]) {
                        found.add(obj("id", Catalogue.text(s, "id"), "shopName", Catalogue.text(s, "shopName"),
                                "shopAddress", Catalogue.text(s, "shopAddress"), "lat", lat, "lon", lon));
                    }
                }
                return msg(1100011, found.isEmpty() ? "附近没有商店" : "成功", "content", found);
            case "products/store_url_address":
                if (p == null) {
                    return msg(0, "商品不存在");
                }
                for (JsonElement e : p.getAsJsonArray("shops")) {
                    JsonObject s = e.getAsJsonObject();
                    found.add(obj("id", Catalogue.text(s, "id"), "shopName", Catalogue.text(s, "shopName"),
                            "shopAddress", Catalogue.text(s, "shopAddress"), "url", Catalogue.text(s, "url")));
                }
                return msg(100, "成功", "content", found);
            case "products/exist_user_product":
                return find(productFollows, userId, or(r.get("productId"))) != null ? msg(1100001, "已关注")
                        : msg(1100002, "未关注");
            case "products/add_user_product":
            case "products/delete_user_product":
                if (p == null || !users.containsKey(userId)) {
                    return msg(0, "用户或商品不存在");
                }
                setFollow(productFollows, userId, Catalogue.text(p, "id"), path.equals("products/add_user_product"));
                return msg(100, "成功");
            case "products/user_product":
                for (int i = productFollows.size() - 1; i >= 0; i--) {
                    if (productFollows.get(i).userid.equals(userId)) {
                        found.add(catalogue.summary(catalogue.product(productFollows.get(i).target), false));
                    }
                }
                return productList(found);
            case "products/query_products":
                String wd = or(r.get("wd")).trim().toLowerCase();
                for (JsonObject q : catalogue.products) {
                    if (Catalogue.text(q, "name").toLowerCase().contains(wd) || Catalogue.text(q, "no").toLowerCase().contains(wd)) {
                        found.add(catalogue.summary(q, false));
                    }
                }
                return productList(found);
            case "products/mostnum_products":
                List<JsonObject> all = new ArrayList<>(catalogue.products);
                all.sort((a, b) -> followers(Catalogue.text(b, "id")) - followers(Catalogue.text(a, "id")));
                for (JsonObject q : all.subList(0, Math.min(5, all.size()))) {
                    found.add(catalogue.summary(q, false));
                }
                return productList(found);
            default:
                return null;
        }
    }

    private static JsonObject productList(List<JsonObject> found) {
        return found.isEmpty() ? msg(1100002, "没有找到商品", "content", found) : msg(1100001, "成功", "content", found);
    }

    private int followers(String productId) {
        int n = 0;
        for (Follow f : productFollows) {
            n += f.target.equals(productId) ? 1 : 0;
        }
        return n;
    }

    /** "经度,纬度"，解析不了为 null */
    private static double[] corner(String text) {
        try {
            String[] parts = text.split(",");
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
