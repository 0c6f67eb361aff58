package rocks.wubo.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.login_phone, "field 'mPhoneView'");
    target.mPhoneView = (EditText) finder.castView(view, R.id.login_phone, "field 'mPhoneView'");
    view = (View) finder.findRequiredView(source, R.id.login_password, "field 'mPasswordView'");
    target.mPasswordView = (EditText) finder.castView(view, R.id.login_password, "field 'mPasswordView'");
    view = (View) finder.findRequiredView(source, R.id.login_forget, "field 'mForgetPassword'");
    target.mForgetPassword = (TextView) finder.castView(view, R.id.login_forget, "field 'mForgetPassword'");
  }

  @Override public void unbind(T target) {
    target.mPhoneView = null;
    target.mPasswordView = null;
    target.mForgetPassword = null;
  }
}
