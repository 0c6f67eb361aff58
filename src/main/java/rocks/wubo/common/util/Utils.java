/*
 * Static helpers that read the screen height in pixels from the display metrics and turn a
 * millisecond epoch string into a local date-time with one of two patterns.
 */
package rocks.wubo.common.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 屏幕尺寸与时间显示
 */
public class Utils {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 物博时间：毫秒数字串转为 yyyy-MM-dd HH:mm
     */
    public static String getDateTime(String millis) {
        // A null, empty or non-numeric string throws NumberFormatException, and the text uses the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
    }

    /**
     * 评论时间：毫秒数字串转为 MM-dd HH:mm
     */
    public static String getReviewDateTime(String millis) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
    }
}
