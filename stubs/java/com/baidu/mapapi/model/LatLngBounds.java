/*
 * Stand-in for LatLngBounds of the Baidu map SDK (com.baidu.mapapi.model): a box given by its
 * north-east and south-west corners.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {

    public final LatLng northeast;
    public final LatLng southwest;

    public LatLngBounds(LatLng northeast, LatLng southwest) {
        this.northeast = northeast;
        this.southwest = southwest;
    }
}
