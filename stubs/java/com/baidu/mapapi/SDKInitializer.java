/*
 * Stand-in for SDKInitializer of the Baidu map SDK (com.baidu.mapapi), which the registry does not
 * serve. The stand-in map draws itself, so there is nothing to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
