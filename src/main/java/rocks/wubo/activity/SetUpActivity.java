/*
 * Settings screen with a check-for-update entry and, when a user id is stored, a logout entry. The
 * update check sends the installed versionName through WuboApi.updateVersion and shows the
 * server's rtMsg in a toast. Logout wipes the "userInfo" preferences, finishes every activity
 * registered with SysApplication and reopens FrameActivity. Both entries are wired once in
 * onCreate, so whether logout is visible is decided only when the screen is created.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.SysApplication;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.WuboUtil;

/**
 * 设置：检查更新；已登录时可退出登录
 */
public class SetUpActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_up);
        WuboUtil.getSwipeBackLayout(this, getSwipeBackLayout());
        initToolbar();
        findViewById(R.id.setup_check_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUpdate();
            }
        });
        // Declared final so the logout listener can reuse this same preferences object; a stored
        // "userid" is what marks the user as logged in.
        final SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Without a stored user id the logout view keeps the visibility its layout gives it and
        // gets no listener.
        if (preferences.getString("userid", null) != null) {
            View logout = findViewById(R.id.setup_logout);
            logout.setVisibility(View.VISIBLE);
            logout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 清空登录信息，关闭已登记的界面，重新进入主界面
                    preferences.edit().clear().commit();
                    // commit() writes synchronously, so the stored user info is already gone when
                    // FrameActivity starts; exit() finishes only activities that were passed to
                    // SysApplication.addActivity.
                    SysApplication.getInstance().exit();
                    startActivity(new Intent(SetUpActivity.this, FrameActivity.class));
                    finish();
                }
            });
        }
    }

    // 把当前版本号发给服务器，显示它的回复
    private void checkUpdate() {
        String version;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be looked up, the check ends here with no request and no
            // toast.
            return;
        }
        WuboApi.updateVersion(version, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The reply's rtMsg is shown whatever its rtCode is; a reply without rtMsg or
                    // a failed decode only prints a stack trace.
                    JSONObject object = (JSONObject) new JSONTokener(new String(responseBody, "UTF-8")).nextValue();
                    Toast.makeText(SetUpActivity.this, object.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Transport errors and non-2xx replies both arrive here with this fixed message.
                Toast.makeText(SetUpActivity.this, "检查更新——网络连接异常", Toast.LENGTH_SHORT).show();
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
                // Runs the normal back handling and then the swipe-back library's
                // scrollToFinishActivity.
                onBackPressed();
                scrollToFinishActivity();
            }
        });
    }
}
