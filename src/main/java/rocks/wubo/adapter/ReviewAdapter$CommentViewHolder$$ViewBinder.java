/*
 * Connects the eight view fields of a review row holder to the views inside an inflated row, and
 * clears them again. bind looks up each id in the given source through the Finder, which fails
 * when a required view is absent, and casts it to the field's declared type. unbind sets the same
 * eight fields back to null so the holder stops referencing its views.
 */
package rocks.wubo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;
import rocks.wubo.common.widget.SwipeLayout;

public class ReviewAdapter$CommentViewHolder$$ViewBinder<T extends ReviewAdapter.CommentViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, T target, Object source) {
		View view;
		// The quoted description names the target field and is used in the error reported when the
		// view is missing or the cast does not fit.
		view = finder.findRequiredView(source, R.id.ivUserAvatar, "field 'ivUserAvatar'");
		target.ivUserAvatar = finder.castView(view, R.id.ivUserAvatar, "field 'ivUserAvatar'");
		view = finder.findRequiredView(source, R.id.tvComment, "field 'tvComment'");
		target.tvComment = finder.castView(view, R.id.tvComment, "field 'tvComment'");
		view = finder.findRequiredView(source, R.id.tvNickname, "field 'tvNickname'");
		target.tvNickname = finder.castView(view, R.id.tvNickname, "field 'tvNickname'");
		view = finder.findRequiredView(source, R.id.tvDateTime, "field 'tvDateTime'");
		target.tvDateTime = finder.castView(view, R.id.tvDateTime, "field 'tvDateTime'");
        view = finder.findRequiredView(source, R.id.tvUserid, "field 'tvUserid'");
        target.tvUserid = finder.castView(view, R.id.tvUserid, "field 'tvUserid'");
        // From here on the id names and the field names differ; each label uses the field name,
        // not the id.
        view = finder.findRequiredView(source, R.id.swipe, "field 'swipeLayout'");
        target.swipeLayout = finder.castView(view, R.id.swipe, "field 'swipeLayout'");
        view = finder.findRequiredView(source, R.id.review_delete_linearLayout, "field 'deleteLayout'");
        target.deleteLayout = finder.castView(view, R.id.review_delete_linearLayout, "field 'deleteLayout'");
        view = finder.findRequiredView(source, R.id.review_item_linearLayout, "field 'itemLayout'");
        target.itemLayout = finder.castView(view, R.id.review_item_linearLayout, "field 'itemLayout'");
	}

	@Override
	public void unbind(T target) {
		// unbind must cover the same fields as bind, so a field added to one belongs in the other
		// too.
		target.ivUserAvatar = null;
		target.tvComment = null;
		target.tvNickname = null;
		target.tvDateTime = null;
        target.tvUserid = null;
        target.swipeLayout = null;
        target.deleteLayout = null;
        target.itemLayout = null;
	}
}
