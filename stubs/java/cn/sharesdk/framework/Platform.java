/*
 * Stand-in for Platform of the ShareSDK framework (cn.sharesdk.framework): one place to share to.
 * A share is kept (getShareParams) and reported to the listener's onComplete at once, with what
 * was shared as the result.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;
    private ShareParams shareParams;

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        shareParams = params;
        if (listener != null) {
            // The result is reported before share returns; the real ShareSDK reports back later,
            // asynchronously.
            listener.onComplete(this, ACTION_SHARE, params);
        }
    }

    /** What was last shared here, or null. */
    public ShareParams getShareParams() {
        return shareParams;
    }

    /** What to share, kept under the keys "title", "text", "url" and "imageUrl". */
    public static class ShareParams extends HashMap<String, Object> {

        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }
    }
}
