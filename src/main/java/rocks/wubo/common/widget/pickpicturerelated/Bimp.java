/*
 * Static shared state for picked pictures, plus one decoder that reads a file twice: first for its
 * size only, then to decode it subsampled. The lists and index are public fields that every caller
 * reads and writes directly.
 */
package rocks.wubo.common.widget.pickpicturerelated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 选中的图片：路径、当前处理的下标和压缩后的图片
 */
public class Bimp {
    /**当前处理的图片下标*/
    public static int max = 0;

    /**压缩后的图片*/
    public static List<Bitmap> bmp = new ArrayList<Bitmap>();

    /**选中图片的路径*/
    public static List<String> paths = new ArrayList<String>();

    /**
     * 按2的倍数缩小，直到长宽都不超过1000像素
     */
    public static Bitmap revisionImageSize(String path) throws IOException {
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int scale = 1;
        // For 3000×2000: at scale 2, 3000/2 = 1500 is still over 1000; at scale 4, 750 and 500
        // both fit, so the scale is 4.
        while (options.outWidth / scale > 1000 || options.outHeight / scale > 1000) {
            scale *= 2;
        }
        in = new BufferedInputStream(new FileInputStream(path));
        // A new stream is opened because the size pass used up the first one, and the power of two
        // found above becomes the sample size.
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        // Returns null if the file cannot be decoded as an image.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
