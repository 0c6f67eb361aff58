/*
 * Stand-in for MapView of the Baidu map SDK (com.baidu.mapapi.map), which the registry does not
 * serve. A plain view: draws the markers as dots, route lines and the device's place on a grey
 * ground, calls onMapLoaded once it has been laid out, and passes a tap to its BaiduMap (a marker
 * within 24 dp of the tap is tapped, else the map).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(232, 232, 224));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing runs in the background to pause or free. */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && getWidth() > 0) {
            loaded = true;
            map.loaded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger counts, as a tap; unlike the real map, dragging or pinching neither
        // pans nor zooms.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY(), 24 * getResources().getDisplayMetrics().density);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float dot = 6 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(dot / 2);
        for (Overlay o : map.overlays) {
            if (o instanceof Marker) {
                paint.setColor(Color.RED);
                LatLng p = ((Marker) o).getPosition();
                canvas.drawCircle(map.toX(p), map.toY(p), dot, paint);
            } else {
                paint.setColor(Color.BLUE);
                List<LatLng> points = ((PolylineOptions) o.options).points;
                for (int i = 1; i < points.size(); i++) {
                    canvas.drawLine(map.toX(points.get(i - 1)), map.toY(points.get(i - 1)),
                            map.toX(points.get(i)), map.toY(points.get(i)), paint);
                }
            }
        }
        MyLocationData me = map.myLocationData;
        if (map.myLocationEnabled && me != null) {
            LatLng p = new LatLng(me.latitude, me.longitude);
            paint.setColor(Color.argb(60, 0, 0, 255));
            canvas.drawCircle(map.toX(p), map.toY(p),
                    (float) (me.accuracy / 111320.0 / map.degreesPerPixel()), paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(map.toX(p), map.toY(p), dot, paint);
        }
    }
}
