/*
 * Stand-in for WalkingRouteLine of the Baidu search SDK (com.baidu.mapapi.search.route).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.List;

public class WalkingRouteLine extends RouteLine {

    WalkingRouteLine(List<LatLng> points, int distance) {
        super(points, distance);
    }
}
