/*
 * Shows a read-only account page for another user from the personInfo preferences file. onCreate
 * inflates the same layout as the personal own-account screen and hands the filling to
 * showAccount. showAccount is a static helper that MyAccountActivity also calls with its own
 * preferences. Nothing is fetched here, so the page shows whatever was last stored under the head,
 * nickname and username keys.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import rocks.wubo.R;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.util.CircularImage;
import rocks.wubo.common.util.WuboUtil;

/**
 * TA的账户：头像、昵称和账号，取自 PersonWebsiteActivity 刚写入的 personInfo
 */
public class LookOtherAccountActivity extends SwipeBackActivity {

    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        initToolbar();
        showAccount(this, getSharedPreferences("personInfo", Context.MODE_PRIVATE));
    }

    /**
     * 在 activity_my_account 上显示 prefs 里的头像、昵称和账号，返回显示昵称的 TextView
     */
    static TextView showAccount(Activity activity, SharedPreferences prefs) {
        // The given activity must already have activity_my_account as its content view, or these
        // lookups return null. Returning the nickname view lets a caller attach its own click
        // handling without looking it up again.
        CircularImage head = (CircularImage) activity.findViewById(R.id.cover_user_photo_my_account);
        DisplayImageOptions options = WuboUtil.getDisplayImageOptions(R.mipmap.default_head, R.mipmap.default_head, R.mipmap.default_head);
        // A missing head key passes null to getApiPicUrl. The default head image stands in while
        // loading, for an empty address and on failure.
        ImageLoader.getInstance().displayImage(ApiHttpClient.getApiPicUrl(prefs.getString("head", null)), head, options);
        TextView nickname = (TextView) activity.findViewById(R.id.text_view_nickname_or_company_name_my_account);
        nickname.setText(prefs.getString("nickname", ""));
        TextView username = (TextView) activity.findViewById(R.id.text_view_user_name_my_account);
        // The username follows a label string, so an empty stored value shows the label alone.
        username.setText(activity.getString(R.string.my_account_item_tip_username) + prefs.getString("username", ""));
        return nickname;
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

        mToolBarTextView.setText(getString(R.string.drawer_item_other_account));
    }
}
