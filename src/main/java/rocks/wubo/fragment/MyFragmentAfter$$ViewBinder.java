/*
 * Connects the six @Bind fields of MyFragmentAfter to views in the inflated layout and clears them
 * again. ButterKnife.bind(this, view) in onCreateView calls bind, and ButterKnife.unbind in
 * onDestroyView calls unbind, so the fields hold views only between those two calls.
 */
package rocks.wubo.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class MyFragmentAfter$$ViewBinder<T extends MyFragmentAfter> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup is required, so a missing id raises an error naming the quoted field. castView
    // then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.my_after_image_noLogin, "field 'ivNoLogin'");
    target.ivNoLogin = finder.castView(view, R.id.my_after_image_noLogin, "field 'ivNoLogin'");
    view = finder.findRequiredView(source, R.id.rvMyFragmentMenu, "field 'rvMyFragmentMenu'");
    target.rvMyFragmentMenu = finder.castView(view, R.id.rvMyFragmentMenu, "field 'rvMyFragmentMenu'");
    view = finder.findRequiredView(source, R.id.follow_imageView, "field 'ivFollow'");
    target.ivFollow = finder.castView(view, R.id.follow_imageView, "field 'ivFollow'");
    view = finder.findRequiredView(source, R.id.rvMyFragmentFollow, "field 'rvMyFragmentFollow'");
    target.rvMyFragmentFollow = finder.castView(view, R.id.rvMyFragmentFollow, "field 'rvMyFragmentFollow'");
    view = finder.findRequiredView(source, R.id.follow_text_name, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.follow_text_name, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.follow_image_refresh, "field 'ivRefresh'");
    target.ivRefresh = finder.castView(view, R.id.follow_image_refresh, "field 'ivRefresh'");
  }

  /**
   * After this, every bound field is null until the next bind.
   */
  @Override public void unbind(T target) {
    target.ivNoLogin = null;
    target.rvMyFragmentMenu = null;
    target.ivFollow = null;
    target.rvMyFragmentFollow = null;
    target.tvTitle = null;
    target.ivRefresh = null;
  }
}
