/*
 * Stand-in for WalkingRouteOverlay of the Baidu map SDK's overlay utilities
 * (com.baidu.mapapi.overlayutil): draws a walking route as a line and zooms the map onto it.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.Collections;
import java.util.List;

public class WalkingRouteOverlay extends OverlayManager {

    private WalkingRouteLine mRouteLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(WalkingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        // Only the route line is drawn here; the SDK's overlay also marks the start, end and
        // steps.
        return Collections.<OverlayOptions>singletonList(new PolylineOptions().points(mRouteLine.getPoints()));
    }

    /** Moves the map so the whole route is in view. */
    public void zoomToSpan() {
        double n = -90, s = 90, e = -180, w = 180;
        for (LatLng p : mRouteLine.getPoints()) {
            n = Math.max(n, p.latitude);
            s = Math.min(s, p.latitude);
            e = Math.max(e, p.longitude);
            w = Math.min(w, p.longitude);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                new LatLngBounds(new LatLng(n, e), new LatLng(s, w))));
    }
}
