/*
 * Plain mutable holder for the title, text, link and image address of one share; all fields start
 * null and are set only through the setters, without checks.
 */
package rocks.wubo.adapter;

/**
 * 分享内容：标题、文字、链接和图片地址
 */
public class ShareModel {
    private String imageUrl;
    private String text;
    private String title;
    private String url;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
