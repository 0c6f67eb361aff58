/*
 * Fills the view fields of a MapActivity from its layout through Butter Knife, and clears them
 * again. bind looks up seven views by id and casts each to its field's type. unbind sets the same
 * seven fields back to null.
 */
package rocks.wubo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapView;

import rocks.wubo.R;

public class MapActivity$$ViewBinder<T extends MapActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.bmapView, "field 'mMapView'");
        target.mMapView = finder.castView(view, R.id.bmapView, "field 'mMapView'");
        view = finder.findRequiredView(source, R.id.btnLocate, "field 'requestLocButton'");
        target.requestLocButton = finder.castView(view, R.id.btnLocate, "field 'requestLocButton'");
        view = finder.findRequiredView(source, R.id.btnRoutePlan, "field 'btnRoutePlan'");
        target.btnRoutePlan = finder.castView(view, R.id.btnRoutePlan, "field 'btnRoutePlan'");
        view = finder.findRequiredView(source, R.id.rlNameArea, "field 'rlNameArea'");
        target.rlNameArea = finder.castView(view, R.id.rlNameArea, "field 'rlNameArea'");
        view = finder.findRequiredView(source, R.id.tvShopAddress, "field 'tvShopAddress'");
        target.tvShopAddress = finder.castView(view, R.id.tvShopAddress, "field 'tvShopAddress'");
        view = finder.findRequiredView(source, R.id.tvShopName, "field 'tvShopName'");
        target.tvShopName = finder.castView(view, R.id.tvShopName, "field 'tvShopName'");
        view = finder.findRequiredView(source, R.id.rlDetailDialog, "field 'rlDetailDialog'");
        target.rlDetailDialog = finder.castView(view, R.id.rlDetailDialog, "field 'rlDetailDialog'");
    }

    @Override
    public void unbind(T target) {
        target.mMapView = null;
        target.requestLocButton = null;
        target.btnRoutePlan = null;
        target.rlNameArea = null;
        target.tvShopAddress = null;
        target.tvShopName = null;
        target.rlDetailDialog = null;
    }
}
