/*
 * A popup lists share targets from the share_popup layout and sends the stored ShareModel to the
 * one tapped, through ShareSDK. Callers set the listener and call initShareParams before any
 * target is tapped, because share reads shareModel and passes platformActionListener on.
 * showShareWindow only builds and configures the content; showing the window is done by the caller
 * with PopupWindow's own methods.
 */
package rocks.wubo.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import rocks.wubo.R;
import rocks.wubo.adapter.ShareModel;

/**
 * 分享弹窗：列出分享平台，点击后把分享内容交给该平台，结果回调给 PlatformActionListener
 */
public class SharePopupWindow extends PopupWindow {

    private Context context;
    private PlatformActionListener platformActionListener;
    private ShareModel shareModel;

    public SharePopupWindow(Context cx) {
        context = cx;
    }

    public void setPlatformActionListener(PlatformActionListener platformActionListener) {
        this.platformActionListener = platformActionListener;
    }

    public void initShareParams(ShareModel shareModel) {
        this.shareModel = shareModel;
    }

    /**
     * 建立弹窗内容；每个平台项的 tag 是平台名
     */
    public void showShareWindow() {
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.share_popup, null);
        // Only direct children of the layout's root get a listener, and each child's tag must hold
        // a platform name as a String.
        for (int i = 0; i < view.getChildCount(); i++) {
            view.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share((String) v.getTag());
                }
            });
        }
        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
    }

    private void share(String platformName) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle(shareModel.getTitle());
        sp.setText(shareModel.getText());
        sp.setUrl(shareModel.getUrl());
        sp.setImageUrl(shareModel.getImageUrl());
        // The tag text is the name ShareSDK uses to look up the platform.
        Platform platform = ShareSDK.getPlatform(platformName);
        // The listener is set on the platform each time, so it gets the result of this share.
        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }
}
