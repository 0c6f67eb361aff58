/*
 * Turns single taps on RecyclerView rows into OnItemClickListener callbacks. The GestureDetector
 * reports true only for the up event of a single tap, and onInterceptTouchEvent then passes the
 * child under the touch point and its adapter position to the listener. All other events return
 * false and are not intercepted, so scrolling goes on as usual.
 */
package rocks.wubo.base.stickyheaderrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * RecyclerView 行的单击：轻点一行时回调该行和它在适配器中的位置，滑动不受影响
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes gestureDetector.onTouchEvent report the tap's
                // up event as handled; the other callbacks of the simple listener return false.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            // getChildAdapterPosition can be RecyclerView.NO_POSITION for a row whose adapter data
            // is still changing.
            listener.onItemClick(child, view.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
