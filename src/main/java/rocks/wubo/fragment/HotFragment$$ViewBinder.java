/*
 * Finds the progress bar, refresh layout and list view of the hot screen in the given source and
 * stores each in its HotFragment field, failing if an id is missing. unbind nulls all three so the
 * fragment stops holding views it no longer owns.
 */
package rocks.wubo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class HotFragment$$ViewBinder<T extends rocks.wubo.fragment.HotFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.hot_progressBar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.hot_progressBar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.refreshLayout_view, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.refreshLayout_view, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.hot_listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.hot_listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mRefreshLayout = null;
    target.mListView = null;
  }
}
