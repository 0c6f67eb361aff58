/*
 * Supplies the container and back-arrow toolbar for sign-up. Only the first step fragment is added
 * here, and the activity keeps no state of its own.
 */
package rocks.wubo.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import rocks.wubo.R;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.fragment.FillInLogInfoFragment;

/**
 * 注册：先填手机号和密码，之后各步骤由碎片自己替换 register_fragment
 */
public class RegisterActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        WuboUtil.getSwipeBackLayout(this, getSwipeBackLayout());
        initToolbar();
        // Adding only on a fresh start keeps a recreated activity from stacking a new first step
        // over the restored fragment, which would send the user back to step one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.register_fragment, new FillInLogInfoFragment()).commit();
        }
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
