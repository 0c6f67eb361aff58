/*
 * Stand-in for MapStatusUpdate of the Baidu map SDK (com.baidu.mapapi.map): a move of the map, made
 * by MapStatusUpdateFactory.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    /** New centre, or null to keep it. */
    LatLng target;
    /** New zoom, or NaN to keep it. */
    float zoom = Float.NaN;
    /** Box to fit into the view, or null. */
    LatLngBounds bounds;
}
