/*
 * Stand-in for RouteLine of the Baidu search SDK (com.baidu.mapapi.search.core): a route as the
 * points it runs through and its length in metres.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {

    private final List<LatLng> points;
    private final int distance;

    public RouteLine(List<LatLng> points, int distance) {
        this.points = points;
        this.distance = distance;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }
}
