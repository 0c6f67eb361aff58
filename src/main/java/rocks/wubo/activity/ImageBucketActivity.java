/*
 * Lets the user pick one image from the device's media store in two stages inside one grid.
 * loadBuckets queries all external images newest first and groups them by folder name, and
 * onCreate shows one cell per folder with its newest image as cover. The shownBucket field
 * switches what a grid click means. While it is null, a click opens that folder's images; after
 * that, a click appends the chosen path to the shared Bimp.paths list, sets RESULT_OK and
 * finishes. showRows builds a fresh adapter for each stage, and ImageLoader fills the thumbnails.
 */
package rocks.wubo.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import rocks.wubo.R;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.common.widget.pickpicturerelated.Bimp;
import rocks.wubo.common.widget.pickpicturerelated.ImageBucket;
import rocks.wubo.common.widget.pickpicturerelated.ImageItem;

/**
 * 相册：先列出手机里的图片目录，点目录列出其中的图片；点图片把路径放进 Bimp.paths，返回 RESULT_OK
 */
public class ImageBucketActivity extends SwipeBackActivity {

    private GridView mGridView;
    /**
     * Filled once in onCreate. In the folder stage a grid position indexes straight into this
     * list, so its order must match the rows built from it.
     */
    private List<ImageBucket> buckets;
    /** 正在显示的目录，null 时显示目录列表 */
    private ImageBucket shownBucket = null;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        initToolbar();
        mGridView = (GridView) findViewById(R.id.image_bucket_grid);
        buckets = loadBuckets();
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (ImageBucket bucket : buckets) {
            // get(0) is the folder's newest image because the query sorts by DATE_ADDED
            // descending. Every bucket holds at least one item, since loadBuckets creates a bucket
            // only while adding an image to it. Example: a folder Camera with 12 images is
            // captioned Camera(12).
            rows.add(row(bucket.imageList.get(0).imagePath, bucket.bucketName + "(" + bucket.count + ")"));
        }
        showRows(rows);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // shownBucket is only ever set, never cleared, so once a folder opens the grid
                // stays in image mode until the activity ends.
                if (shownBucket == null) {
                    shownBucket = buckets.get(position);
                    List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                    for (ImageItem item : shownBucket.imageList) {
                        rows.add(row(item.imagePath, ""));
                    }
                    showRows(rows);
                } else {
                    // Bimp.paths is static state shared with the caller, which reads it after
                    // RESULT_OK. This appends, so paths added earlier stay in it.
                    Bimp.paths.add(shownBucket.imageList.get(position).imagePath);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * 按目录归并媒体库里的图片，新图在前
     */
    private List<ImageBucket> loadBuckets() {
        // LinkedHashMap keeps folders in the order their first row appears, which puts the folder
        // with the newest image first. Keying by display name merges different folders that share
        // a name.
        Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        // The cursor is read by index in the order of columns: 0 is the id, 1 the folder name, 2
        // the file path.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            ImageBucket bucket = map.get(cursor.getString(1));
            if (bucket == null) {
                bucket = new ImageBucket();
                bucket.bucketName = cursor.getString(1);
                bucket.imageList = new ArrayList<ImageItem>();
                map.put(bucket.bucketName, bucket);
            }
            ImageItem item = new ImageItem();
            item.imageId = cursor.getString(0);
            item.imagePath = cursor.getString(2);
            bucket.imageList.add(item);
            // count grows by one per added image and so always equals imageList.size().
            bucket.count++;
        }
        cursor.close();
        return new ArrayList<ImageBucket>(map.values());
    }

    /**
     * The path key is bound to the picture view and the name key to the caption. Folder cells get
     * a caption; image cells get an empty one.
     */
    private static Map<String, String> row(String path, String name) {
        Map<String, String> row = new HashMap<String, String>();
        row.put("path", path);
        row.put("name", name);
        return row;
    }

    private void showRows(List<Map<String, String>> rows) {
        SimpleAdapter adapter = new SimpleAdapter(this, rows, R.layout.item_image_bucket,
                new String[]{"path", "name"}, new int[]{R.id.image_bucket_picture, R.id.image_bucket_name});
        final DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_img, R.mipmap.error_img, R.mipmap.error_img);
        // 图片交给 ImageLoader 按格子大小在后台解码
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object data, String text) {
                // Returning true for the ImageView skips SimpleAdapter's own binding for it;
                // returning false for the TextView lets the adapter set the caption text as usual.
                if (view instanceof ImageView) {
                    // The file scheme is prefixed because the DATA column holds a plain filesystem
                    // path, not a URI.
                    ImageLoader.getInstance().displayImage("file://" + text, (ImageView) view, options);
                    return true;
                }
                return false;
            }
        });
        mGridView.setAdapter(adapter);
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                scrollToFinishActivity();
            }
        });

        mToolBarTextView.setText(getString(R.string.title_activity_image_bucket));
    }
}
