/*
 * Stand-in for UIHandler of the MobTools library (com.mob.tools.utils) that comes with ShareSDK:
 * hands a message to the callback on the main looper.
 */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

    public static void sendMessage(Message msg, Handler.Callback callback) {
        new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
