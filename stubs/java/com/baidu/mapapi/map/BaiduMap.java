/*
 * Stand-in for BaiduMap of the Baidu map SDK (com.baidu.mapapi.map), which the registry does not
 * serve. It keeps the map's state: centre, zoom, the overlays added and the device's place. The
 * shown box follows from centre, zoom and the MapView's size, at 360 / (256 * 2^zoom) degrees per
 * pixel both ways, with the centre in the middle of the view. setMapStatus moves the map at once,
 * animateMapStatus on the next turn of the main looper; both tell the status-change listener.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LatLng centre = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    final List<Overlay> overlays = new ArrayList<>();
    MyLocationData myLocationData;
    boolean myLocationEnabled;
    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerListener;
    private OnMapClickListener clickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        move(update);
    }

    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                move(update);
            }
        });
    }

    public MapStatus getMapStatus() {
        double halfW = view.getWidth() / 2.0 * degreesPerPixel();
        double halfH = view.getHeight() / 2.0 * degreesPerPixel();
        return new MapStatus(zoom, new LatLngBounds(
                new LatLng(centre.latitude + halfH, centre.longitude + halfW),
                new LatLng(centre.latitude - halfH, centre.longitude - halfW)));
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        view.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        view.invalidate();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    /** Adds a marker (returned as Marker) or a line. */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions
                ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
        overlays.add(overlay);
        view.invalidate();
        return overlay;
    }

    /** Removes every overlay (markers and lines). */
    public void clear() {
        overlays.clear();
        view.invalidate();
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        view.invalidate();
    }

    private void move(MapStatusUpdate u) {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
        if (u.bounds != null) {
            LatLng ne = u.bounds.northeast;
            LatLng sw = u.bounds.southwest;
            centre = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
            // largest zoom at which the box still fits the view
            double fit = Math.min(view.getWidth() / Math.max(ne.longitude - sw.longitude, 1e-6),
                    view.getHeight() / Math.max(ne.latitude - sw.latitude, 1e-6));
            zoom = (float) Math.max(3, Math.min(21, Math.log(fit * 360 / 256) / Math.log(2)));
        }
        if (u.target != null) {
            centre = u.target;
        }
        if (!Float.isNaN(u.zoom)) {
            zoom = u.zoom;
        }
        view.invalidate();
        // Start, change and finish fire back to back; the real map reports changes during an
        // animated move.
        if (statusListener != null) {
            MapStatus status = getMapStatus();
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }

    float toX(LatLng p) {
        return (float) (view.getWidth() / 2.0 + (p.longitude - centre.longitude) / degreesPerPixel());
    }

    float toY(LatLng p) {
        // Latitude maps linearly here, unlike the real map's Mercator projection, which stretches
        // it away from the equator.
        return (float) (view.getHeight() / 2.0 - (p.latitude - centre.latitude) / degreesPerPixel());
    }

    /** Called by MapView once it is laid out. */
    void loaded() {
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    /** A tap within radius pixels of a marker goes to the marker listener, any other to the click listener. */
    void tap(float x, float y, float radius) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker && Math.hypot(toX(((Marker) o).getPosition()) - x,
                    toY(((Marker) o).getPosition()) - y) <= radius) {
                if (markerListener != null) {
                    markerListener.onMarkerClick((Marker) o);
                }
                return;
            }
        }
        if (clickListener != null) {
            clickListener.onMapClick(new LatLng(centre.latitude - (y - view.getHeight() / 2.0) * degreesPerPixel(),
                    centre.longitude + (x - view.getWidth() / 2.0) * degreesPerPixel()));
        }
    }
}
