/*
 * Builds the User-Agent string "rocks.wubo/Android/<release>/<model>" from the device's OS release
 * and model.
 */
package rocks.wubo.common.http;

import android.app.Application;
import android.os.Build;

public class ApiClientHelper {

    public static String getUserAgent(Application application) {
        String userAgent = "";
        userAgent += "/" + android.os.Build.VERSION.RELEASE;// 系统版本
        userAgent += "/" + android.os.Build.MODEL; // 手机型号
        return "rocks.wubo/Android" + userAgent;
    }
}
