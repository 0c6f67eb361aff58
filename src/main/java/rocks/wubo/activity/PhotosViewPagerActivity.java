/*
 * Shows one picture full screen in two steps. The small version from the picUrlMin extra loads
 * first, and once it finishes or fails, the picUrlFull version loads into the same view. Tapping
 * the picture finishes the activity, as does the toolbar's back arrow. Both addresses come from
 * the starting intent.
 */
package rocks.wubo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import rocks.wubo.R;
import rocks.wubo.common.util.WuboUtil;

/**
 * 物博大图：先显示小图 picUrlMin，再换成原图 picUrlFull；点一下关闭
 */
public class PhotosViewPagerActivity extends SwipeBackActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_view_pager);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        initToolbar();
        // Declared final so both the tap listener and the loading listener can reference it.
        final ImageView picture = (ImageView) findViewById(R.id.photos_picture);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read before loading starts so the callbacks can use it; a missing extra yields null.
        final String picUrlFull = getIntent().getStringExtra("picUrlFull");
        // 小图加载完（或失败）后再加载原图，免得小图盖住原图
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("picUrlMin"), picture,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Both callbacks start the same full load, so the original is requested
                        // whether or not the small picture appeared.
                        ImageLoader.getInstance().displayImage(picUrlFull, picture);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ImageLoader.getInstance().displayImage(picUrlFull, picture);
                    }
                });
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
        mToolBarTextView.setText(R.string.title_activity_photos_view_pager);
    }
}
