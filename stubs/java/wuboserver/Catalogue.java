package wuboserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 商品目录：启动时从 JSON 文件读入的商品、对应的码、附近商店和当前版本；图片在文件旁的 pic/ 下
 */
final class Catalogue {

    final String appVersion;
    final List<JsonObject> products = new ArrayList<>();
    private final File picDir;

    Catalogue(File file) throws IOException {
        picDir = new File(file.getParentFile(), "pic");
        JsonObject root;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        }
        appVersion = root.get("appVersion").getAsString();
        Set<String> ids = new HashSet<>();
        for (JsonElement e : root.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            check(ids.add(p.get("id").getAsString()) && !p.get("image").getAsString().isEmpty(), p);
            for (JsonElement a : p.getAsJsonArray("attrInfos")) {
                int sort = a.getAsJsonObject().get("attrSort").getAsInt();
                check(sort >= 1 && sort <= 99, a);
            }
            for (JsonElement s : p.getAsJsonArray("shops")) {
                check(!Double.isNaN(s.getAsJsonObject().get("lat").getAsDouble() + s.getAsJsonObject().get("lon").getAsDouble()), s);
            }
            products.add(p);
        }
        check(!products.isEmpty(), root);
    }

    private static void check(boolean ok, JsonElement where) {
        if (!ok) {
            throw new IllegalStateException("catalogue: bad entry " + where);
        }
    }

    static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    JsonObject product(String id) {
        for (JsonObject p : products) {
            if (text(p, "id").equals(id)) {
                return p;
            }
        }
        return null;
    }

    /**
     * 码对应的商品：先按类型和内容找，再只按内容找；没有则 null
     */
    JsonObject resolve(String type, String value) {
        for (int pass = 0; pass < 2; pass++) {
            for (JsonObject p : products) {
                for (JsonElement e : p.getAsJsonArray("codes")) {
                    JsonObject code = e.getAsJsonObject();
                    if (text(code, "value").equals(value) && (pass == 1 || text(code, "type").equals(type))) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    String goodsid(String type, String value) {
        JsonObject p = resolve(type, value);
        return p == null ? "" : text(p, "id");
    }

    /**
     * 商品对象 {id, no, name, thumbnail, image, describe}；absolute 时 image 为完整地址
     */
    JsonObject summary(JsonObject p, boolean absolute) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "no", "name", "thumbnail", "image", "describe"}) {
            o.addProperty(key, text(p, key));
        }
        if (absolute) {
            o.addProperty("image", WuboServer.PIC_URL + text(p, "image"));
        }
        return o;
    }

    JsonArray attrInfos(JsonObject p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : p.getAsJsonArray("attrInfos")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String key : new String[]{"cnAttrName", "enAttrName", "defaultValue"}) {
                o.addProperty(key, text(a, key));
            }
            o.addProperty("attrSort", a.get("attrSort").getAsInt());
            list.add(o);
        }
        return list;
    }

    /**
     * 目录里的图片文件内容，没有则 null
     */
    byte[] picture(String path) throws IOException {
        File f = new File(picDir, path);
        return path.contains("..") || !f.isFile() ? null : Files.readAllBytes(f.toPath());
    }
}
