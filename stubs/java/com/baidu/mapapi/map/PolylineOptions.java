/*
 * Stand-in for PolylineOptions of the Baidu map SDK (com.baidu.mapapi.map): a line through points,
 * used by WalkingRouteOverlay for the route.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {

    List<LatLng> points;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }
}
