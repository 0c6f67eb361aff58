/*
 * An activity shows one picture: it loads the "url" extra into the view first and, once that load
 * completes or fails, loads the "urlBig" extra into the same view. Tapping the picture finishes
 * the activity.
 */
package rocks.wubo.common.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import rocks.wubo.R;

/**
 * 看大图：先显示小图 url，再换成大图 urlBig；点一下关闭
 */
public class ImageShower extends Activity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_shower);
        imageView = (ImageView) findViewById(R.id.image_shower_picture);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Final so the anonymous listener can capture it.
        final String urlBig = getIntent().getStringExtra("urlBig");
        // 小图加载完（或失败）后再加载大图，免得小图盖住大图
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), imageView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The second load replaces the first picture in the same ImageView.
                        ImageLoader.getInstance().displayImage(urlBig, imageView);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // A failed small picture still leads to the large one, so the view gets
                        // filled either way.
                        ImageLoader.getInstance().displayImage(urlBig, imageView);
                    }
                });
    }
}
