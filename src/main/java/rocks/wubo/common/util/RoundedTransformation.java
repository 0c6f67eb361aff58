/*
 * Picasso Transformation that cuts the center square out of a bitmap and draws it as an
 * anti-aliased circle into a new ARGB_8888 bitmap of the same size. The input is recycled once it
 * is no longer needed and only the circle bitmap is returned, as Picasso expects when a
 * transformation returns a new bitmap.
 */
package rocks.wubo.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso变换：取图片中间的正方形，裁成圆形，原图回收
 */
public class RoundedTransformation implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // A 300 by 200 source gives size 200, x 50 and y 0, so the middle 200 by 200 square is
        // kept.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;
        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can return the source itself when the square covers the whole bitmap, so
        // the source is recycled only when it is a different object.
        if (squared != source) {
            source.recycle();
        }
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        // The shader paints the square's pixels, so a circle with its center and radius both at
        // size / 2 touches all four edges of the result.
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        squared.recycle();
        return result;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key; being constant, it makes every instance count as
        // the same transformation.
        return "circle";
    }
}
