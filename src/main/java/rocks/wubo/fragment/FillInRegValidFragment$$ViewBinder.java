/*
 * Finds the five views of the SMS-code screen in the given source, casts each one and stores it in
 * the matching FillInRegValidFragment field. unbind sets the same five fields back to null so the
 * fragment no longer holds the views.
 */
package rocks.wubo.fragment;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class FillInRegValidFragment$$ViewBinder<T extends rocks.wubo.fragment.FillInRegValidFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the field in its message, when the id is missing from the
    // source, so a layout without any of these ids fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.validCode_phone, "field 'mPhoneView'");
    target.mPhoneView = finder.castView(view, R.id.validCode_phone, "field 'mPhoneView'");
    view = finder.findRequiredView(source, R.id.validCode_code, "field 'mCode'");
    target.mCode = finder.castView(view, R.id.validCode_code, "field 'mCode'");
    view = finder.findRequiredView(source, R.id.validCode_time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.validCode_time, "field 'mTime'");
    view = finder.findRequiredView(source, R.id.validCode_send_button, "field 'sendBtn'");
    target.sendBtn = finder.castView(view, R.id.validCode_send_button, "field 'sendBtn'");
    view = finder.findRequiredView(source, R.id.validCode_button, "field 'validBtn'");
    target.validBtn = finder.castView(view, R.id.validCode_button, "field 'validBtn'");
  }

  @Override public void unbind(T target) {
    target.mPhoneView = null;
    target.mCode = null;
    target.mTime = null;
    target.sendBtn = null;
    target.validBtn = null;
  }
}
