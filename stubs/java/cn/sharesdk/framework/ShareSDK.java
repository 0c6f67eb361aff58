/*
 * Stand-in for ShareSDK of the ShareSDK framework (cn.sharesdk.framework), which the registry does
 * not serve. Sharing is an outside service: initSDK opens a set of platforms, each made on first
 * use by its name, and stopSDK drops them.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static Map<String, Platform> platforms;

    public static void initSDK(Context context) {
        if (platforms == null) {
            platforms = new HashMap<>();
        }
    }

    public static void stopSDK(Context context) {
        platforms = null;
    }

    /** The platform of this name (e.g. "Wechat", "QQ"); the same one until stopSDK. */
    public static Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform();
            platforms.put(name, platform);
        }
        return platform;
    }
}
