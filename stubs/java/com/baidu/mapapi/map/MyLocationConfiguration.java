/*
 * Stand-in for MyLocationConfiguration of the Baidu map SDK (com.baidu.mapapi.map): only its
 * LocationMode.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }
}
