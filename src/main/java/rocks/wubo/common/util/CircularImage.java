/*
 * ImageView that clips its drawing to the largest circle centered in the view, with CENTER_CROP
 * set so the picture fills that circle; a 100 by 80 view gets a circle of radius 40 centered at
 * (50, 40).
 */
package rocks.wubo.common.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片居中裁剪，按控件内切圆显示
 */
public class CircularImage extends ImageView {

    private final Path clipPath = new Path();

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        clipPath.reset();
        // The path is rebuilt on each draw so a change of view size applies at once; save and
        // restore keep the clip to this view's own drawing.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
