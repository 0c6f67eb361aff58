/*
 * Binds MyFootstepsActivity's list view from its layout during ButterKnife.bind, failing with the
 * quoted field name if the id is missing, and clears the field on unbind.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class MyFootstepsActivity$$ViewBinder<T extends MyFootstepsActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.footsteps_listView, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.footsteps_listView, "field 'mListView'");
    }

    @Override public void unbind(T target) {
        target.mListView = null;
    }
}
