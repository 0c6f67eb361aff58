/*
 * Binds the five view fields of TimelineActivity to views looked up by id in source, and clears
 * them again on unbind.
 */
package rocks.wubo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import rocks.wubo.R;
import rocks.wubo.common.widget.RefreshLayout;

// ButterKnife looks this class up by its name at runtime
public class TimelineActivity$$ViewBinder<T extends TimelineActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is not found, and the quoted text names the field in
        // that error; castView then casts the view to the field's type.
        view = finder.findRequiredView(source, R.id.timeline_share, "field 'share'");
        target.share = finder.castView(view, R.id.timeline_share, "field 'share'");
        view = finder.findRequiredView(source, R.id.timeline_writeblog, "field 'writeBlog'");
        target.writeBlog = finder.castView(view, R.id.timeline_writeblog, "field 'writeBlog'");
        view = finder.findRequiredView(source, R.id.timeline_picture, "field 'image'");
        target.image = finder.castView(view, R.id.timeline_picture, "field 'image'");
        view = finder.findRequiredView(source, R.id.refreshLayout_view, "field 'mRefreshLayout'");
        target.mRefreshLayout = finder.castView(view, R.id.refreshLayout_view, "field 'mRefreshLayout'");
        view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.pull_refresh_list, "field 'mListView'");
    }

    @Override
    public void unbind(T target) {
        // Each bound field is set back to null, so the activity no longer holds the views after
        // unbind.
        target.share = null;
        target.writeBlog = null;
        target.image = null;
        target.mRefreshLayout = null;
        target.mListView = null;
    }
}
