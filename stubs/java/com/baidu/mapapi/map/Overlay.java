/*
 * Stand-in for Overlay of the Baidu map SDK (com.baidu.mapapi.map): something added to the map.
 */
package com.baidu.mapapi.map;

public class Overlay {

    final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.remove(this);
    }
}
