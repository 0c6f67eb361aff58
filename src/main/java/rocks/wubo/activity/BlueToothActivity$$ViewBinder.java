/*
 * Butter Knife view binder for BlueToothActivity. bind looks up six views by id in the source and
 * stores each one, cast to its field's type, in the matching field of the target. unbind sets
 * those same fields back to null.
 */
package rocks.wubo.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import rocks.wubo.R;

public class BlueToothActivity$$ViewBinder<T extends BlueToothActivity>
        implements ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView throws an error naming the field when an id is missing from the layout.
     * Every id here must therefore exist in the layout the activity has already set, and the
     * description strings serve only those error messages.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.ivBluetoothStatus, "field 'ivBluetoothStatus'");
        target.ivBluetoothStatus = finder.castView(view, R.id.ivBluetoothStatus, "field 'ivBluetoothStatus'");
        view = finder.findRequiredView(source, R.id.tvBluetoothStatus, "field 'tvBluetoothStatus'");
        target.tvBluetoothStatus = finder.castView(view, R.id.tvBluetoothStatus, "field 'tvBluetoothStatus'");
        view = finder.findRequiredView(source, R.id.tvMyBluetoothName, "field 'tvMyBluetoothName'");
        target.tvMyBluetoothName = finder.castView(view, R.id.tvMyBluetoothName, "field 'tvMyBluetoothName'");
        view = finder.findRequiredView(source, R.id.ivBluetoothSwitch, "field 'ivBluetoothSwitch'");
        target.ivBluetoothSwitch = finder.castView(view, R.id.ivBluetoothSwitch, "field 'ivBluetoothSwitch'");
        view = finder.findRequiredView(source, R.id.other_device_title, "field 'tvOtherTitle'");
        target.tvOtherTitle = finder.castView(view, R.id.other_device_title, "field 'tvOtherTitle'");
        view = finder.findRequiredView(source, R.id.other_bluetooth_listview, "field 'lvOtherDevice'");
        target.lvOtherDevice = finder.castView(view, R.id.other_bluetooth_listview, "field 'lvOtherDevice'");
    }

    /**
     * Dropping the references means the target no longer holds views after unbinding, so this list
     * of fields must stay in step with bind.
     */
    @Override
    public void unbind(final T target) {
        target.ivBluetoothStatus = null;
        target.tvBluetoothStatus = null;
        target.tvMyBluetoothName = null;
        target.ivBluetoothSwitch = null;
        target.tvOtherTitle = null;
        target.lvOtherDevice = null;
    }
}
