/*
 * Base RecyclerView adapter that owns a private ArrayList of items, while subclasses supply view
 * creation and binding. clear and addAll change the list and then call notifyDataSetChanged, so
 * the whole list redraws after each call.
 */
package rocks.wubo.base.stickyheaderrecyclerview;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 以列表为数据的 RecyclerView 适配器，数据变化后刷新界面
 */
public abstract class BaseRecyclerArrayAdapter<M, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<M> items = new ArrayList<M>();

    public M getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends M> collection) {
        // Appends after existing items; call clear first to replace the contents.
        items.addAll(collection);
        notifyDataSetChanged();
    }
}
