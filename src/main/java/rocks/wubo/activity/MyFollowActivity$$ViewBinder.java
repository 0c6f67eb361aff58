/*
 * Fills MyFollowActivity's empty-state image and list view from its layout when ButterKnife.bind
 * runs, and clears both on unbind. A missing id makes bind fail, naming the quoted field.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class MyFollowActivity$$ViewBinder<T extends MyFollowActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.my_follow_image_none, "field 'imageView'");
        target.imageView = finder.castView(view, R.id.my_follow_image_none, "field 'imageView'");
        view = finder.findRequiredView(source, R.id.my_follow_listview, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.my_follow_listview, "field 'mListView'");
    }

    /**
     * Nulling the fields drops the activity's references to the views.
     */
    @Override public void unbind(T target) {
        target.imageView = null;
        target.mListView = null;
    }
}
