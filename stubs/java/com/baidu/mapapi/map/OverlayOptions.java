/*
 * Stand-in for OverlayOptions of the Baidu map SDK (com.baidu.mapapi.map): what BaiduMap.addOverlay
 * puts on the map (MarkerOptions or PolylineOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
