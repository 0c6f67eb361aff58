/*
 * Stand-in for Marker of the Baidu map SDK (com.baidu.mapapi.map): a marker on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
    }

    public String getTitle() {
        return ((MarkerOptions) options).title;
    }

    public LatLng getPosition() {
        return ((MarkerOptions) options).position;
    }
}
