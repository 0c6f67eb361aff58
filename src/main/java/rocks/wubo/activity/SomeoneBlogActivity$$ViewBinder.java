/*
 * Binds the image view, list view and refresh layout fields of a SomeoneBlogActivity to the views
 * with the matching ids, and clears those fields on unbind. The activity calls bind after
 * setContentView, so every id must be in that layout.
 */
package rocks.wubo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import rocks.wubo.R;
import rocks.wubo.common.widget.RefreshLayout;

public class SomeoneBlogActivity$$ViewBinder<T extends SomeoneBlogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.someone_imageview, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.someone_imageview, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.someone_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.someone_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.refreshLayout_view, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.refreshLayout_view, "field 'mRefreshLayout'");
  }

  /**
   * Dropping the references lets the views be released after unbinding.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.mListView = null;
    target.mRefreshLayout = null;
  }
}
