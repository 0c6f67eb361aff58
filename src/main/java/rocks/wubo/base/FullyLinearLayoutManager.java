/*
 * Measures a RecyclerView to the full height of all its rows, so it can sit inside another
 * scrolling page. The constructor turns auto-measure off so this onMeasure decides the size.
 * measuredCount links the two overrides: onMeasure records how many rows it measured, and
 * onLayoutChildren posts a new layout pass when the item count no longer matches.
 */
package rocks.wubo.base;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 撑满的纵向布局管理器：RecyclerView 的高度为所有行的高度之和，
 * 用于和其他列表一起放在同一个滚动页面里
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /** 上次测量时的行数 */
    private int measuredCount;

    public FullyLinearLayoutManager(Context context) {
        super(context);
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // setHasFixedSize 时 state 可能还是删除前的行数，不能超过适配器现有的行数
        measuredCount = Math.min(state.getItemCount(), getItemCount());
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = getPaddingTop() + getPaddingBottom();
        // Only rows up to measuredCount are measured, so an empty adapter gives just the top and
        // bottom padding.
        for (int i = 0; i < measuredCount; i++) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin, params.width);
            // An unspecified height lets each row report its natural height: padding of 8 top and
            // 8 bottom plus three 40-pixel rows without margins gives 8 + 8 + 120 = 136.
            child.measure(childWidthSpec, ViewGroup.getChildMeasureSpec(unspecified, 0, params.height));
            height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            // Each measured view goes back to the recycler so the following layout can reuse it.
            recycler.recycleView(child);
        }
        // The width is taken from the spec size as given; only the height is computed.
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // setHasFixedSize 时测量可能用的是旧行数，行数变了就重新测量
        if (measuredCount != state.getItemCount()) {
            // Posted for the next animation frame instead of calling requestLayout in the middle
            // of this layout pass.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }
}
