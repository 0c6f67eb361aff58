/*
 * Stand-in for PlatformActionListener of the ShareSDK framework (cn.sharesdk.framework).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onCancel(Platform platform, int action);

    void onError(Platform platform, int action, Throwable throwable);
}
