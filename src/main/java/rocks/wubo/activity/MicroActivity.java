/*
 * Takes a code typed by hand and opens ProductInformationActivity for it, passing qrtype 2 and the
 * text as qrcode. Empty input is refused with an error on the field. After a launch this screen
 * finishes, so pressing back on the product page skips the entry form.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import rocks.wubo.R;
import rocks.wubo.common.util.WuboUtil;

/**
 * 微码查询：读微码的设备不在，微码手工输入，按微码（qrtype "2"）打开商品信息
 */
public class MicroActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_micro);
        WuboUtil.getSwipeBackLayout(this, getSwipeBackLayout());
        initToolbar();
        // Declared final so the click listener can read its text at click time.
        final EditText code = (EditText) findViewById(R.id.micro_code);
        findViewById(R.id.micro_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString();
                // Only a zero-length entry is refused; spaces are passed on as part of the code.
                if (TextUtils.isEmpty(text)) {
                    code.setError(getString(R.string.error_field_required));
                    code.requestFocus();
                    return;
                }
                Intent intent = new Intent(MicroActivity.this, ProductInformationActivity.class);
                // The type goes in as a String extra, so it has to be read back with
                // getStringExtra and compared as text.
                intent.putExtra("qrtype", "2");
                intent.putExtra("qrcode", text);
                startActivity(intent);
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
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
    }
}
