/*
 * A Robolectric test double registered under the MediaStore authority and backed by a static list
 * of {id, bucket, path} rows. Tests call install first to clear the list and register the
 * provider, then add pictures, each copied from one PNG in the stubs folder into external storage.
 * query returns every row for the Images content URI, or the row whose id is a URI's last segment.
 * Only query, getType and onCreate work, and the other operations throw
 * UnsupportedOperationException.
 */
package rocks.wubo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试用：手机的媒体库（content://media），每张图片是外部存储里的一个真实 PNG 文件
 */
public class Gallery extends ContentProvider {

    /**
     * Static, so rows added through the static add are what the provider instance returns. Ids are
     * 1-based positions in this list.
     */
    private static final List<String[]> pictures = new ArrayList<String[]>();

    /** 登记到 content://media，清空图片 */
    public static void install() {
        pictures.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** 在相册 bucket 里放一张图片，返回它的 content Uri */
    public static Uri add(String bucket, String name) {
        File file = new File(Environment.getExternalStorageDirectory(), bucket + "/" + name);
        try {
            // If the folder cannot be made, the copy below throws and is rethrown as an unchecked
            // exception.
            file.getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/catalogue/pic/product/p1.png"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The first picture gets id 1, the next 2, and so on, and install starts the count again.
        String id = String.valueOf(pictures.size() + 1);
        pictures.add(new String[]{id, bucket, file.getPath()});
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (String[] picture : pictures) {
            // Selection, arguments and sort order play no part: the collection URI returns every
            // picture, and any other URI matches by its last segment.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.getLastPathSegment().equals(picture[0])) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns other than _ID and the bucket name all get the file path, so a
                    // projection of _ID plus any one other column yields the id and the path.
                    row[i] = projection[i].equals(MediaStore.Images.Media._ID) ? picture[0]
                            : projection[i].equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? picture[1] : picture[2];
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports PNG, which matches the copied file.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
