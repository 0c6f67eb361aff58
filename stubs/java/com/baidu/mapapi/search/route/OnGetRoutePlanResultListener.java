/*
 * Stand-in for OnGetRoutePlanResultListener of the Baidu search SDK (com.baidu.mapapi.search.route).
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

    void onGetWalkingRouteResult(WalkingRouteResult result);

    void onGetTransitRouteResult(TransitRouteResult result);

    void onGetDrivingRouteResult(DrivingRouteResult result);
}
