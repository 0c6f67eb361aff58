/*
 * Picks one of two layouts from the login result stored in userInfo. An enterprise login gets a
 * container into which MyAccountEnterpriseFragment is added. Any other login reuses
 * LookOtherAccountActivity.showAccount on the own-account layout, and the nickname can be renamed.
 * Renaming runs editNickname, whose dialog passes the text to attemptEdit. attemptEdit checks the
 * token, posts the change with the stored userid and access_token, and only on the success code
 * writes the new nickname to preferences and the label. initToolbar runs after either branch, so
 * both layouts need the toolbar views.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;
import rocks.wubo.fragment.MyAccountEnterpriseFragment;

/**
 * 我的账户：企业用户显示 MyAccountEnterpriseFragment（拍照、相册的结果经本界面交给它）；
 * 个人用户显示头像、昵称和账号，点昵称修改
 */
public class MyAccountActivity extends SwipeBackActivity {

    /**
     * Opened in onCreate and reused by attemptEdit to read credentials and to save the new
     * nickname.
     */
    SharedPreferences preferences = null;
    /**
     * Assigned only in the personal branch, so it stays null for enterprise users; editNickname
     * and attemptEdit rely on it being set.
     */
    private TextView mNickname;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A missing rtCode reads as 0 and falls into the personal branch.
        if (preferences.getInt("rtCode", 0) == RtCodes.LOGIN_SUCCESS_ENTERPRISE) {
            setContentView(R.layout.activity_my_account_enterprise);
            // On recreation the fragment manager restores the fragment it already had, so adding
            // only when savedInstanceState is null avoids a second copy.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.my_account_fragment, new MyAccountEnterpriseFragment()).commit();
            }
        } else {
            setContentView(R.layout.activity_my_account);
            mNickname = LookOtherAccountActivity.showAccount(this, preferences);
            // 点昵称修改
            mNickname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editNickname();
                }
            });
        }
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        initToolbar();
    }

    private void editNickname() {
        final EditText editText = new EditText(this);
        editText.setText(mNickname.getText());
        // Places the cursor after the current nickname so typing appends to it.
        editText.setSelection(editText.length());
        new AlertDialog.Builder(this)
                .setTitle(R.string.my_account_edit_nickname)
                .setView(editText)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is sent as entered, including an empty or unchanged nickname.
                        attemptEdit(editText.getText().toString());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    // 修改昵称，成功后存入prefs
    private void attemptEdit(final String nickname) {
        // 判断token是否失效
        WuboUtil.verifyToken(this);
        // Either value is null when absent and is passed to the request as is.
        String userid = preferences.getString("userid", null);
        String token = preferences.getString("access_token", null);
        WuboApi.editPerson(userid, nickname, token, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    System.out.println("修改昵称：" + str);
                    JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
                    if (jsonObject.getInt("rtCode") == RtCodes.REQUEST_SUCCESS) {
                        // apply saves in the background. Preferences and label change only on the
                        // success code, so a rejected rename leaves the old nickname shown.
                        preferences.edit().putString("nickname", nickname).apply();
                        mNickname.setText(nickname);
                    }
                    // The server's message is toasted whatever the code.
                    Toast.makeText(MyAccountActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(MyAccountActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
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

        mToolBarTextView.setText(getString(R.string.drawer_item_my_account));
    }
}
