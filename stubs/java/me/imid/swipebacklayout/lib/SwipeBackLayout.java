/*
 * Stand-in for SwipeBackLayout of the SwipeBackLayout library (me.imid.swipebacklayout), which the
 * registry does not serve. Only what the app calls: the edge to track, and a drag from that edge
 * across a third of the width finishes the activity.
 */
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = 1;

    private final Activity activity;
    private int edgeFlags = EDGE_LEFT;
    private float downX = -1;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    /** Puts the activity's content inside this layout. */
    public void attachToActivity() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        ViewGroup content = (ViewGroup) decor.getChildAt(0);
        decor.removeView(content);
        addView(content);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float edge = 20 * getResources().getDisplayMetrics().density;
            downX = (edgeFlags & EDGE_LEFT) != 0 && event.getX() < edge ? event.getX() : -1;
        }
        return downX >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downX < 0) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // The content stays in place during the drag, where the library slides it along with
            // the finger.
            if (event.getX() - downX > getWidth() / 3f) {
                downX = -1;
                activity.finish();
            } else if (action == MotionEvent.ACTION_UP) {
                downX = -1;
            }
        }
        return true;
    }
}
