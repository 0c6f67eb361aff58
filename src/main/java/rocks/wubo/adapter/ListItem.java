/*
 * Plain holder for one menu row: the drawable and title MineAdapter draws, and a Class a caller
 * can use to open a screen; nothing here starts an activity.
 */
package rocks.wubo.adapter;

import android.graphics.drawable.Drawable;

/**
 * 菜单列表的一项：图标、标题和点击后打开的界面
 */
public class ListItem {

    private Drawable image;
    private String title;
    private Class<?> jumpClass;

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Class<?> getJumpClass() {
        return jumpClass;
    }

    public void setJumpClass(Class<?> jumpClass) {
        this.jumpClass = jumpClass;
    }
}
