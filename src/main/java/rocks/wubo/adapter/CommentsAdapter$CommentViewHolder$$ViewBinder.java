/*
 * Binds the six views of one comment row to the fields of CommentsAdapter.CommentViewHolder, and
 * clears them again. bind looks up each view by id in source, casts it to the field's type and
 * stores it on the holder. unbind nulls the same six fields so the holder no longer references its
 * views. CommentViewHolder's constructor triggers this through ButterKnife.bind.
 */
package rocks.wubo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class CommentsAdapter$CommentViewHolder$$ViewBinder<T extends CommentsAdapter.CommentViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout missing any of these ids fails at bind time, and the
   * "field '...'" text names the field in the error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivUserAvatar, "field 'ivUserAvatar'");
    target.ivUserAvatar = finder.castView(view, R.id.ivUserAvatar, "field 'ivUserAvatar'");
    view = finder.findRequiredView(source, R.id.tvComment, "field 'tvComment'");
    target.tvComment = finder.castView(view, R.id.tvComment, "field 'tvComment'");
    view = finder.findRequiredView(source, R.id.tvNickname, "field 'tvNickname'");
    target.tvNickname = finder.castView(view, R.id.tvNickname, "field 'tvNickname'");
    view = finder.findRequiredView(source, R.id.tvDateTime, "field 'tvDateTime'");
    target.tvDateTime = finder.castView(view, R.id.tvDateTime, "field 'tvDateTime'");
    view = finder.findRequiredView(source, R.id.ivReplyButton, "field 'ivReplyButton'");
    target.ivReplyButton = finder.castView(view, R.id.ivReplyButton, "field 'ivReplyButton'");
    view = finder.findRequiredView(source, R.id.ivDeleteButton, "field 'ivDeleteButton'");
    target.ivDeleteButton = finder.castView(view, R.id.ivDeleteButton, "field 'ivDeleteButton'");
  }

  /**
   * Clears exactly the fields bind assigned, so after unbind the holder must not be used until it
   * is bound again.
   */
  @Override public void unbind(T target) {
    target.ivUserAvatar = null;
    target.tvComment = null;
    target.tvNickname = null;
    target.tvDateTime = null;
    target.ivReplyButton = null;
    target.ivDeleteButton = null;
  }
}
