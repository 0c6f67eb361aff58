/*
 * Fills a menu row holder by looking up the ivIcon, tvName and ivPic views by id and casting each
 * to its field's type; a missing required view makes the lookup fail, naming the field. unbind
 * sets all three fields back to null so the holder no longer references the row's views.
 */
package rocks.wubo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

/**
 * Generated code from Butter Knife. Do not modify!
 */
public class MyFragmentMenuAdapter$CustomedViewHolder$$ViewBinder<T extends rocks.wubo.adapter.MyFragmentMenuAdapter.CustomedViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivIcon, "field 'ivIcon'");
    target.ivIcon = finder.castView(view, R.id.ivIcon, "field 'ivIcon'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.ivPic, "field 'ivPic'");
    target.ivPic = finder.castView(view, R.id.ivPic, "field 'ivPic'");
  }

  @Override public void unbind(T target) {
    target.ivIcon = null;
    target.tvName = null;
    target.ivPic = null;
  }
}
