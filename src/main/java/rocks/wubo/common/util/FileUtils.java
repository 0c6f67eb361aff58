/*
 * Writes a Bitmap as a JPEG at quality 90 to SDPATH + picName + ".JPEG", in a "wubo" folder on
 * external storage that is created when missing. A failure prints a stack trace and returns
 * without telling the caller.
 */
package rocks.wubo.common.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件：存到外部存储的 wubo 文件夹
 */
public class FileUtils {

    /**
     * Computed once when the class loads and public and mutable, so callers can read or change the
     * target folder.
     */
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/wubo/";

    /**
     * 把图片存为 SDPATH + picName + ".JPEG"
     */
    public static void saveBitmap(Bitmap bm, String picName) {
        try {
            File dir = new File(SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(new File(dir, picName + ".JPEG"));
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
