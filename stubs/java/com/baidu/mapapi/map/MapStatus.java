/*
 * Stand-in for MapStatus of the Baidu map SDK (com.baidu.mapapi.map): the zoom level and the box
 * the map shows.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatus {

    public final float zoom;
    public final LatLngBounds bound;

    MapStatus(float zoom, LatLngBounds bound) {
        this.zoom = zoom;
        this.bound = bound;
    }
}
