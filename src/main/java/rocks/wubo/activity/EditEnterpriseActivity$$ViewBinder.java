/*
 * Binds the single text field of EditEnterpriseActivity to the view with id editEnter_editText,
 * fails with the field name if the layout lacks it, and nulls the field on unbind.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

// Generated code from Butter Knife. Do not modify!
public class EditEnterpriseActivity$$ViewBinder<T extends rocks.wubo.activity.EditEnterpriseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editEnter_editText, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.editEnter_editText, "field 'mEditText'");
  }

  @Override public void unbind(T target) {
    target.mEditText = null;
  }
}
