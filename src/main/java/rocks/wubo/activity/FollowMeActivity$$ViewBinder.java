/*
 * Looks up the two views that FollowMeActivity reads, the empty-state image and the list, and
 * stores them in its fields; unbind sets both fields back to null.
 */
package rocks.wubo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class FollowMeActivity$$ViewBinder<T extends FollowMeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, so the layout must contain
    // both ids.
    view = finder.findRequiredView(source, R.id.followMe_image_none, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.followMe_image_none, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.followMe_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.followMe_listview, "field 'mListView'");
  }

  @Override
  public void unbind(T target) {
    target.imageView = null;
    target.mListView = null;
  }
}
