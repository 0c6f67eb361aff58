/*
 * Connects MyFragment's view fields to the views of its inflated layout, and later clears them.
 * bind looks up nineteen ids in the source view and casts each view to its field's type, so once
 * it returns every field listed holds a live view. unbind sets the same nineteen fields back to
 * null. MyFragment calls ButterKnife.bind in onCreateView and ButterKnife.unbind in onDestroyView,
 * so the fields are usable only between those two calls.
 */
package rocks.wubo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

/**
 * The bound T extends MyFragment lets the binder write the fragment's package-private fields
 * directly, which is why it sits in the same package.
 */
public class MyFragment$$ViewBinder<T extends MyFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is missing from source, and castView throws when the found
   * view is not assignable to the field's type; the quoted field name appears in those error
   * messages. A failure partway through leaves earlier fields set and later ones untouched. The
   * single view local is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // source is the root view that MyFragment inflates from fragment_my, so every id looked up
    // here must exist in that layout.
    view = finder.findRequiredView(source, R.id.my_image_noLogin, "field 'ivNoLogin'");
    target.ivNoLogin = finder.castView(view, R.id.my_image_noLogin, "field 'ivNoLogin'");
    view = finder.findRequiredView(source, R.id.refreshLayout_view, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.refreshLayout_view, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.my_listView, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.my_listView, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.rlEmptyView, "field 'rlEmptyView'");
    target.rlEmptyView = finder.castView(view, R.id.rlEmptyView, "field 'rlEmptyView'");
    // The rl, tv and iv groups that follow make up five product slots (bottom-left, top-left,
    // bottom-right, top-right, center), and setupEmptyView fills them.
    view = finder.findRequiredView(source, R.id.rlCtcBottomLeft, "field 'rlCtcBottomLeft'");
    target.rlCtcBottomLeft = finder.castView(view, R.id.rlCtcBottomLeft, "field 'rlCtcBottomLeft'");
    view = finder.findRequiredView(source, R.id.rlCtcTopLeft, "field 'rlCtcTopLeft'");
    target.rlCtcTopLeft = finder.castView(view, R.id.rlCtcTopLeft, "field 'rlCtcTopLeft'");
    view = finder.findRequiredView(source, R.id.rlCtcBottomRight, "field 'rlCtcBottomRight'");
    target.rlCtcBottomRight = finder.castView(view, R.id.rlCtcBottomRight, "field 'rlCtcBottomRight'");
    view = finder.findRequiredView(source, R.id.rlCtcTopRight, "field 'rlCtcTopRight'");
    target.rlCtcTopRight = finder.castView(view, R.id.rlCtcTopRight, "field 'rlCtcTopRight'");
    view = finder.findRequiredView(source, R.id.rlCtcCenter, "field 'rlCtcCenter'");
    target.rlCtcCenter = finder.castView(view, R.id.rlCtcCenter, "field 'rlCtcCenter'");
    view = finder.findRequiredView(source, R.id.tvCtcBottomLeft, "field 'tvCtcBottomLeft'");
    target.tvCtcBottomLeft = finder.castView(view, R.id.tvCtcBottomLeft, "field 'tvCtcBottomLeft'");
    view = finder.findRequiredView(source, R.id.tvCtcTopLeft, "field 'tvCtcTopLeft'");
    target.tvCtcTopLeft = finder.castView(view, R.id.tvCtcTopLeft, "field 'tvCtcTopLeft'");
    view = finder.findRequiredView(source, R.id.tvCtcBottomRight, "field 'tvCtcBottomRight'");
    target.tvCtcBottomRight = finder.castView(view, R.id.tvCtcBottomRight, "field 'tvCtcBottomRight'");
    view = finder.findRequiredView(source, R.id.tvCtcTopRight, "field 'tvCtcTopRight'");
    target.tvCtcTopRight = finder.castView(view, R.id.tvCtcTopRight, "field 'tvCtcTopRight'");
    view = finder.findRequiredView(source, R.id.tvCtcCenter, "field 'tvCtcCenter'");
    target.tvCtcCenter = finder.castView(view, R.id.tvCtcCenter, "field 'tvCtcCenter'");
    view = finder.findRequiredView(source, R.id.ivCtcBottomLeft, "field 'ivCtcBottomLeft'");
    target.ivCtcBottomLeft = finder.castView(view, R.id.ivCtcBottomLeft, "field 'ivCtcBottomLeft'");
    view = finder.findRequiredView(source, R.id.ivCtcTopLeft, "field 'ivCtcTopLeft'");
    target.ivCtcTopLeft = finder.castView(view, R.id.ivCtcTopLeft, "field 'ivCtcTopLeft'");
    view = finder.findRequiredView(source, R.id.ivCtcBottomRight, "field 'ivCtcBottomRight'");
    target.ivCtcBottomRight = finder.castView(view, R.id.ivCtcBottomRight, "field 'ivCtcBottomRight'");
    view = finder.findRequiredView(source, R.id.ivCtcTopRight, "field 'ivCtcTopRight'");
    target.ivCtcTopRight = finder.castView(view, R.id.ivCtcTopRight, "field 'ivCtcTopRight'");
    view = finder.findRequiredView(source, R.id.ivCtcCenter, "field 'ivCtcCenter'");
    target.ivCtcCenter = finder.castView(view, R.id.ivCtcCenter, "field 'ivCtcCenter'");
  }

  /**
   * Nulls every field that bind assigned, in the same order, so the fragment drops its references
   * to views of a destroyed layout; the views themselves are not changed.
   */
  @Override public void unbind(T target) {
    target.ivNoLogin = null;
    target.mRefreshLayout = null;
    target.mListView = null;
    target.rlEmptyView = null;
    target.rlCtcBottomLeft = null;
    target.rlCtcTopLeft = null;
    target.rlCtcBottomRight = null;
    target.rlCtcTopRight = null;
    target.rlCtcCenter = null;
    target.tvCtcBottomLeft = null;
    target.tvCtcTopLeft = null;
    target.tvCtcBottomRight = null;
    target.tvCtcTopRight = null;
    target.tvCtcCenter = null;
    target.ivCtcBottomLeft = null;
    target.ivCtcTopLeft = null;
    target.ivCtcBottomRight = null;
    target.ivCtcTopRight = null;
    target.ivCtcCenter = null;
  }
}
