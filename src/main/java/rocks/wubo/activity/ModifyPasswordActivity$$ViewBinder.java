/*
 * Fills the three password EditText fields of a ModifyPasswordActivity from its inflated layout
 * and clears them again. ButterKnife.bind in the activity's onCreate drives bind, so the fields
 * can be used only after that call.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView makes bind fail, naming the quoted field in its error, when the id is
        // absent from the layout. castView then converts the found view to the field's type.
        view = finder.findRequiredView(source, R.id.modify_oldPassword, "field 'mOldPassword'");
        target.mOldPassword = finder.castView(view, R.id.modify_oldPassword, "field 'mOldPassword'");
        view = finder.findRequiredView(source, R.id.modify_newPassword, "field 'mNewPassword'");
        target.mNewPassword = finder.castView(view, R.id.modify_newPassword, "field 'mNewPassword'");
        view = finder.findRequiredView(source, R.id.modify_confirmPasseord, "field 'mConfirmPassword'");
        target.mConfirmPassword = finder.castView(view, R.id.modify_confirmPasseord, "field 'mConfirmPassword'");
    }

    @Override public void unbind(T target) {
        target.mOldPassword = null;
        target.mNewPassword = null;
        target.mConfirmPassword = null;
    }
}
