/*
 * Links the thumbnail and title fields of a search result holder to views in its row, with the
 * Finder failing on a missing id, and clears both again in unbind.
 */
package rocks.wubo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class SearchResultHeadersAdapter$SearchResultViewHolder$$ViewBinder<T extends SearchResultHeadersAdapter.SearchResultViewHolder>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.ivThumbnail, "field 'ivThumbnail'");
		target.ivThumbnail = finder.castView(view, R.id.ivThumbnail, "field 'ivThumbnail'");
		view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
		target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
	}

	@Override
	public void unbind(T target) {
		// Both fields go back to null so the holder no longer references its row's views.
		target.ivThumbnail = null;
		target.tvTitle = null;
	}
}
