/*
 * Adds load-more to a pull-to-refresh layout by listening to the scrolling of a ListView.
 * setFooterView must be called first, since setLoading and onScroll both use its list and footer.
 * onScroll fires onLoad only on the change into the bottom, tracked by atBottom, and only while
 * not loading. setLoading(true) adds the footer and setLoading(false) removes it.
 */
package rocks.wubo.common.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新，上拉加载更多：列表滑到最后一行时显示底部布局并回调 onLoad，
 * 直到 setLoading(false) 去掉底部布局；离开底部再滑回来才会再次加载
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private ListView listView;
    private View footerView;
    private OnLoadListener onLoadListener;
    private boolean loading = false;
    /** 上次滚动时最后一行是否在屏幕上 */
    private boolean atBottom = false;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置加载更多用的列表和底部布局
     */
    public void setFooterView(Context context, ListView listView, int footerLayout) {
        this.listView = listView;
        // Inflated with the list as parent for its layout params but not attached. It is added
        // only while loading.
        footerView = LayoutInflater.from(context).inflate(footerLayout, listView, false);
        listView.setOnScrollListener(this);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    /**
     * true 显示底部布局，false 去掉
     */
    public void setLoading(boolean loading) {
        // Repeating the same value does nothing, so the footer is never added or removed twice.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (loading) {
            listView.addFooterView(footerView, null, false);
        } else {
            listView.removeFooterView(footerView);
            // Marking the list as at the bottom means a finished load that leaves it still at its
            // end does not fire again until the user scrolls away and back.
            atBottom = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 列表超出一屏（可向上滚）且最后一行刚进入屏幕
        boolean bottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && view.canScrollVertically(-1);
        // setLoading comes before onLoad, so a listener that calls setLoading(false) straight away
        // still ends with the footer removed.
        if (bottom && !atBottom && !loading && onLoadListener != null) {
            setLoading(true);
            onLoadListener.onLoad();
        }
        atBottom = bottom;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}
