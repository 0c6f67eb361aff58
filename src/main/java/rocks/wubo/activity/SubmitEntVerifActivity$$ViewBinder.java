/*
 * Butter Knife binder for SubmitEntVerifActivity. bind finds each of five required views by id in
 * the source, casts it to its field's type and stores it on the target, and unbind sets the same
 * five fields back to null. The activity calls bind only after setContentView, so the ids exist in
 * the inflated layout.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

// Generated code from Butter Knife. Do not modify!
public class SubmitEntVerifActivity$$ViewBinder<T extends SubmitEntVerifActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView and castView pair uses the same id and field description, so a missing
   * view or a wrong type is reported under that field's name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.submit_ent_verif_bt_add_pic, "field 'addPic'");
    target.addPic = finder.castView(view, R.id.submit_ent_verif_bt_add_pic, "field 'addPic'");
    view = finder.findRequiredView(source, R.id.submit_ent_verif_submit_button, "field 'submitButton'");
    target.submitButton = finder.castView(view, R.id.submit_ent_verif_submit_button, "field 'submitButton'");
    view = finder.findRequiredView(source, R.id.submit_ent_verif_licenceNo, "field 'etLicenceNo'");
    target.etLicenceNo = finder.castView(view, R.id.submit_ent_verif_licenceNo, "field 'etLicenceNo'");
    view = finder.findRequiredView(source, R.id.submit_ent_verif_legal_person, "field 'etLegalPerson'");
    target.etLegalPerson = finder.castView(view, R.id.submit_ent_verif_legal_person, "field 'etLegalPerson'");
    view = finder.findRequiredView(source, R.id.rlayout_sending_mask, "field 'sendingMaskLayout'");
    target.sendingMaskLayout = finder.castView(view, R.id.rlayout_sending_mask, "field 'sendingMaskLayout'");
  }

  /**
   * Drops the five view references taken in bind.
   */
  @Override public void unbind(T target) {
    target.addPic = null;
    target.submitButton = null;
    target.etLicenceNo = null;
    target.etLegalPerson = null;
    target.sendingMaskLayout = null;
  }
}
