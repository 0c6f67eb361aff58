/*
 * Stand-in for BitmapDescriptor of the Baidu map SDK (com.baidu.mapapi.map): a marker icon, here
 * only its resource id (markers are drawn as dots).
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
