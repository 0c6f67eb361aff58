/*
 * Binds the three LoginActivity views by resource id when ButterKnife.bind(this) runs in onCreate,
 * and writes them straight into the activity's package-private fields. unbind sets the same fields
 * back to null. Each lookup goes through findRequiredView, so if the layout lacks any of these
 * ids, binding fails at that point instead of leaving a null field.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.login_phone, "field 'mPhoneView'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.login_password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.login_forget, "field 'mForgetPassword'");
    target.mForgetPassword = finder.castView(view, R.id.login_forget, "field 'mForgetPassword'");
  }

  @Override public void unbind(T target) {
    target.mPhoneView = null;
    target.mPasswordView = null;
    target.mForgetPassword = null;
  }
}
