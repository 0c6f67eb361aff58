/*
 * Fills the six view fields of CommentsActivity from its layout and clears them again.
 * ButterKnife.bind in the activity's onCreate runs bind. For each field, bind looks up the view by
 * its id in the source, fails with the quoted field name if the view is absent, and casts it to
 * the field's declared type. unbind sets every field back to null, so the activity must not touch
 * these views after unbinding.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

// Generated code from Butter Knife. Do not modify!
public class CommentsActivity$$ViewBinder<T extends rocks.wubo.activity.CommentsActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The lookups follow the order of the field declarations, and a missing id stops binding at that
   * field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentRoot, "field 'contentRoot'");
    target.contentRoot = finder.castView(view, R.id.contentRoot, "field 'contentRoot'");
    view = finder.findRequiredView(source, R.id.rvComments, "field 'rvComments'");
    target.rvComments = finder.castView(view, R.id.rvComments, "field 'rvComments'");
    view = finder.findRequiredView(source, R.id.llAddComment, "field 'llAddComment'");
    target.llAddComment = finder.castView(view, R.id.llAddComment, "field 'llAddComment'");
    view = finder.findRequiredView(source, R.id.btnCancelReply, "field 'btnCancelReply'");
    target.btnCancelReply = finder.castView(view, R.id.btnCancelReply, "field 'btnCancelReply'");
    view = finder.findRequiredView(source, R.id.etComment, "field 'etComment'");
    target.etComment = finder.castView(view, R.id.etComment, "field 'etComment'");
    view = finder.findRequiredView(source, R.id.btnSendComment, "field 'btnSendComment'");
    target.btnSendComment = finder.castView(view, R.id.btnSendComment, "field 'btnSendComment'");
  }

  @Override public void unbind(T target) {
    target.contentRoot = null;
    target.rvComments = null;
    target.llAddComment = null;
    target.btnCancelReply = null;
    target.etComment = null;
    target.btnSendComment = null;
  }
}
