/*
 * A row container lays its second child to the right of the first and shows it by scrolling its
 * own content sideways between 0 and the second child's width. Touches pass through
 * onInterceptTouchEvent first. It records the down point and starts a drag once sideways movement
 * passes the touch slop and beats vertical movement. From then on onTouchEvent moves the scroll
 * with the finger and snaps it open or shut on release. When the second child is GONE the range is
 * 0, so the row cannot move.
 */
package rocks.wubo.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左滑删除：第一个子布局占满一行，第二个（删除区）排在它右边；
 * 横向滑动把行推开露出删除区，松手时滑过一半则停在打开处，否则收回。
 * setClickable(false) 后不能滑动
 */
public class SwipeLayout extends ViewGroup {

    private final int touchSlop;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exactly two children are expected, and the first sets the row's width and height.
        View content = getChildAt(0);
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int height = content.getMeasuredHeight();
        // The second child gets its natural width and exactly the first child's height.
        measureChild(getChildAt(1), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Only the first child's width counts, so the second lies outside the bounds and appears
        // only when scrolled.
        setMeasuredDimension(resolveSize(content.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        int width = content.getMeasuredWidth();
        content.layout(0, 0, width, content.getMeasuredHeight());
        View delete = getChildAt(1);
        delete.layout(width, 0, width + delete.getMeasuredWidth(), delete.getMeasuredHeight());
        // If the range shrank while open, for example because the second child became GONE, the
        // scroll is pulled back to the new range.
        if (getScrollX() > getSwipeRange()) {
            scrollTo(getSwipeRange(), 0);
        }
    }

    /** 可滑动的距离：删除区的宽度，删除区隐藏时为0 */
    private int getSwipeRange() {
        View delete = getChildAt(1);
        return delete.getVisibility() == GONE ? 0 : delete.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
        }
        // Once dragging, returning true takes the gesture from the child, which then gets
        // ACTION_CANCEL, and later events come to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isClickable()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down that no child consumed also arrives here, so the start point is simply
                // recorded again.
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                // dragTo does nothing until startDragIfNeeded has set dragging.
                dragTo(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragTo(ev);
                    // The snap point is half the range. With a 200 px range, a release at 101
                    // opens to 200 and one at 100 closes to 0.
                    scrollTo(getScrollX() > getSwipeRange() / 2 ? getSwipeRange() : 0, 0);
                    dragging = false;
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    /** 拖动中跟随手指，限制在 0 到删除区宽度之间 */
    private void dragTo(MotionEvent ev) {
        if (dragging) {
            // Moving left makes lastX − x positive, so the row slides left. For example, scroll 50
            // with lastX 300 and x 280 gives 70, then clamped to 0 through the range.
            int scrollX = getScrollX() + (int) (lastX - ev.getX());
            scrollTo(Math.max(0, Math.min(scrollX, getSwipeRange())), 0);
            lastX = ev.getX();
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        lastX = downX;
        dragging = false;
    }

    /** 横向移动超过 touchSlop 且大于纵向移动时开始拖动，不再让父布局拦截 */
    private void startDragIfNeeded(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && isClickable() && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // Stops a scrolling parent such as a list from taking this gesture until it ends.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
