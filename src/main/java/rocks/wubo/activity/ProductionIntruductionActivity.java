/*
 * Shows a product's description, passed as HTML in the content extra, as styled text under a
 * back-arrow toolbar; nothing is fetched here.
 */
package rocks.wubo.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import rocks.wubo.R;
import rocks.wubo.common.util.WuboUtil;

/**
 * 产品介绍：显示商品的完整 HTML 描述
 */
public class ProductionIntruductionActivity extends SwipeBackActivity {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production_intruduction);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(ProductionIntruductionActivity.this, mSwipeBackLayout);
        initToolbar();
        TextView content = (TextView) findViewById(R.id.intruduction_content);
        // Html.fromHtml converts basic tags such as paragraphs, bold and line breaks into text
        // styling. Image tags have no ImageGetter here, so they show as placeholders rather than
        // pictures.
        content.setText(Html.fromHtml(getIntent().getStringExtra("content")));
    }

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
        // The title comes from a string resource, not from the product, so every description opens
        // under the same heading.
        mToolBarTextView.setText(getString(R.string.title_activity_production_intruduction));
    }
}
