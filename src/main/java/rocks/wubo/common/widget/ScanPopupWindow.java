/*
 * A popup that hosts a GooeyMenu and starts one of three activities from the menu's items.
 * showScanWindow inflates scan_pw_layout, registers this object as the menu's listener and sets
 * the popup's content and animation. menuItemClicked starts CaptureActivity, MicroActivity or
 * BlueToothActivity for items 1, 2 and 3 through the stored context. Both an item click and the
 * menu closing dismiss the popup.
 */
package rocks.wubo.common.widget;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.PlatformActionListener;

import com.dtr.zxing.activity.CaptureActivity;

import rocks.wubo.R;
import rocks.wubo.activity.BlueToothActivity;
import rocks.wubo.activity.MicroActivity;

public class ScanPopupWindow extends PopupWindow implements GooeyMenu.GooeyMenuInterface {

    private View view = null;
    /**
     * Only held here through its getter and setter; nothing in this class calls it.
     */
    private PlatformActionListener platformActionListener;
    private Button button;
    private Toast mToast;
    private Context context;

    /**
     * Only stores the context; showScanWindow must be called to build the content before the
     * popup is shown.
     */
    public ScanPopupWindow(Context cx){
     context = cx;
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }
    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void showScanWindow() {
        // Inflating with a null parent means layout params from the root of scan_pw_layout are not
        // applied; the popup's own size settings govern instead.
        view = (LayoutInflater.from(context)).inflate(R.layout.scan_pw_layout, null);
        GooeyMenu gooeyMenu = (GooeyMenu) view.findViewById(R.id.gooey_menu);
        // Registering this object is what routes menuClose and menuItemClicked back here; without
        // it the popup would never dismiss itself from the menu.
        gooeyMenu.setOnMenuListener(this);
        this.setContentView(view);
        // A focusable popup takes input focus from the window beneath it while shown.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
    }

    @Override
    public void menuOpen() {

    }

    @Override
    public void menuClose() {
        dismiss();
    }

    @Override
    public void menuItemClicked(int menuNumber) {
        // Only item numbers 1 to 3 start an activity; any other number falls through and just
        // dismisses.
        if(menuNumber == 1){
            Intent intent = new Intent(context, CaptureActivity.class);
            context.startActivity(intent);
        }else if(menuNumber == 2){
            Intent intent = new Intent(context, MicroActivity.class);
            context.startActivity(intent);
        }else if(menuNumber == 3){
            Intent intent = new Intent(context, BlueToothActivity.class);
            context.startActivity(intent);
        }
        dismiss();
    }


    /**
     * Cancelling the previous toast first makes a new message replace one still showing rather
     * than queue after it.
     */
    private void showToast(String msg) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

}
