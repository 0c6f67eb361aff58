/*
 * Connects each ReviewActivity view field to the view with its resource id, and releases those
 * links again. bind finds each of the eight ids in source, casts the view to the field's type and
 * stores it on the target; unbind clears the same eight fields. bind must run before the activity
 * reads any of these fields.
 */
package rocks.wubo.activity;

import android.view.View;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class ReviewActivity$$ViewBinder<T extends rocks.wubo.activity.ReviewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair first fetches the view with findRequiredView, which fails instead of returning null
   * when the id is absent, then castView converts it; the quoted string only names the field in
   * that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contentRoot, "field 'contentRoot'");
    target.contentRoot = finder.castView(view, R.id.contentRoot, "field 'contentRoot'");
    view = finder.findRequiredView(source, R.id.review_content_listView, "field 'content_ListView'");
    target.content_ListView = finder.castView(view, R.id.review_content_listView, "field 'content_ListView'");
    view = finder.findRequiredView(source, R.id.review_comments_list, "field 'rvComments'");
    target.rvComments = finder.castView(view, R.id.review_comments_list, "field 'rvComments'");
    view = finder.findRequiredView(source, R.id.llAddComment, "field 'llAddComment'");
    target.llAddComment = finder.castView(view, R.id.llAddComment, "field 'llAddComment'");
    view = finder.findRequiredView(source, R.id.etComment, "field 'etComment'");
    target.etComment = finder.castView(view, R.id.etComment, "field 'etComment'");
    view = finder.findRequiredView(source, R.id.btnCancelReply, "field 'btnCancelReply'");
    target.btnCancelReply = finder.castView(view, R.id.btnCancelReply, "field 'btnCancelReply'");
    view = finder.findRequiredView(source, R.id.btnSendComment, "field 'btnSendComment'");
    target.btnSendComment = finder.castView(view, R.id.btnSendComment, "field 'btnSendComment'");
    view = finder.findRequiredView(source, R.id.review_delete_image, "field 'delBlogImg'");
    target.delBlogImg = finder.castView(view, R.id.review_delete_image, "field 'delBlogImg'");
  }

  /**
   * Sets to null exactly the eight fields that bind filled, so the target stops holding the views.
   */
  @Override public void unbind(T target) {
    target.contentRoot = null;
    target.content_ListView = null;
    target.rvComments = null;
    target.llAddComment = null;
    target.etComment = null;
    target.btnCancelReply = null;
    target.btnSendComment = null;
    target.delBlogImg = null;
  }
}
