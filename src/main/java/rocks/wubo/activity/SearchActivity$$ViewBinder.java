/*
 * Fills the four @Bind fields of a SearchActivity from its inflated layout and nulls them again on
 * unbind. ButterKnife.bind(this) in the activity's onCreate runs bind, so the layout must already
 * be set and must hold every listed id.
 */
package rocks.wubo.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.quinny898.library.persistentsearch.SearchBox;

import rocks.wubo.R;

public class SearchActivity$$ViewBinder<T extends SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is required: when its id is missing, the finder fails with the quoted field
    // description instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.searchbox, "field 'search'");
    target.search = finder.castView(view, R.id.searchbox, "field 'search'");
    view = finder.findRequiredView(source, R.id.rvSearchResult, "field 'rvSearchResult'");
    target.rvSearchResult = finder.castView(view, R.id.rvSearchResult, "field 'rvSearchResult'");
    view = finder.findRequiredView(source, R.id.cpvProgressView, "field 'cpvProgressView'");
    target.cpvProgressView = finder.castView(view, R.id.cpvProgressView, "field 'cpvProgressView'");
    view = finder.findRequiredView(source, R.id.tvSearchEmptyView, "field 'tvSearchEmptyView'");
    target.tvSearchEmptyView = finder.castView(view, R.id.tvSearchEmptyView, "field 'tvSearchEmptyView'");
  }

  @Override public void unbind(T target) {
    target.search = null;
    target.rvSearchResult = null;
    target.cpvProgressView = null;
    target.tvSearchEmptyView = null;
  }
}
