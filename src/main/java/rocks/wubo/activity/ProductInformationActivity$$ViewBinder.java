/*
 * Connects the activity's five annotated view fields to views in its inflated layout, and clears
 * them again. bind looks up each required ID in source through the Finder and casts the view to
 * the field's type, so a missing ID or a wrong view type fails at bind time rather than later.
 * unbind sets the same five fields to null, so the activity no longer holds its views.
 */
package rocks.wubo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class ProductInformationActivity$$ViewBinder<T extends ProductInformationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused for each lookup. Each pair of calls must use the same ID
        // so that the error description names the right field.
        View view;
        view = finder.findRequiredView(source, R.id.product_image, "field 'image'");
        target.image = finder.castView(view, R.id.product_image, "field 'image'");
        view = finder.findRequiredView(source, R.id.product_hot_line, "field 'textView'");
        target.textView = finder.castView(view, R.id.product_hot_line, "field 'textView'");
        view = finder.findRequiredView(source, R.id.product_image_follow, "field 'blogFollowImg'");
        target.blogFollowImg = finder.castView(view, R.id.product_image_follow, "field 'blogFollowImg'");
        view = finder.findRequiredView(source, R.id.merchant_info, "field 'merListView'");
        target.merListView = finder.castView(view, R.id.merchant_info, "field 'merListView'");
        view = finder.findRequiredView(source, R.id.product_info, "field 'proListView'");
        target.proListView = finder.castView(view, R.id.product_info, "field 'proListView'");
    }

    @Override
    public void unbind(T target) {
        target.image = null;
        target.textView = null;
        target.blogFollowImg = null;
        target.merListView = null;
        target.proListView = null;
    }
}
