/*
 * Lets the signed-in user change their password. onCreate binds the three inputs and wires a
 * button to attemptModify. attemptModify checks every field locally and sends the request only
 * when all checks pass, passing the stored user id, the old and new passwords and the token to
 * WuboApi.modifyPassword. The response's rtCode chooses a toast. On the success code, the saved
 * "password" entry is removed from the "userInfo" preferences and the screen closes. The
 * preferences field is assigned just before the request and read inside the callback, so the
 * callback depends on that order.
 */
package rocks.wubo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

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

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends SwipeBackActivity {

    /**
     * Bound by ButterKnife.bind in onCreate; these fields are null before that call and after
     * unbind.
     */
    @Bind(R.id.modify_oldPassword) EditText mOldPassword;
    @Bind(R.id.modify_newPassword) EditText mNewPassword;
    @Bind(R.id.modify_confirmPasseord) EditText mConfirmPassword;
    /**
     * Assigned only in attemptModify, right before the request is sent; the success callback edits
     * the preferences through this field.
     */
    SharedPreferences preferences = null;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(ModifyPasswordActivity.this, mSwipeBackLayout);
        // Must follow setContentView, because binding looks each view up in the layout that call
        // inflated.
        ButterKnife.bind(this);
        // 初始化toolbar
        initToolbar();
        Button modifyBtn = (Button) findViewById(R.id.modify_button);
        // 监听修改密码按钮
        modifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptModify();
            }
        });
    }

    // 修改密码实现方法
    private void attemptModify() {
        String oldpwd = mOldPassword.getText().toString();
        String newpwd = mNewPassword.getText().toString();
        String confirmpwd = mConfirmPassword.getText().toString();
        // flag records whether any check failed. Each failing field sets its own error and
        // overwrites focusView, so focus ends on the last failing field in the order old, new,
        // confirm. Example: an empty old password plus a mismatched confirmation leaves focus on
        // the confirm field.
        boolean flag = false;
        View focusView = null;
        if (TextUtils.isEmpty(oldpwd)) {
            mOldPassword.setError(getString(R.string.error_field_required));
            focusView = mOldPassword;
            flag = true;
        } else if (!isPasswordValid(oldpwd)) {
            mOldPassword.setError(getString(R.string.error_invalid_password));
            focusView = mOldPassword;
            flag = true;
        }
        // The new password follows the same empty-then-length rules as the old one. The checks run
        // independently, so several fields can show errors at the same time.
        if (TextUtils.isEmpty(newpwd)) {
            mNewPassword.setError(getString(R.string.error_field_required));
            focusView = mNewPassword;
            flag = true;
        } else if (!isPasswordValid(newpwd)) {
            mNewPassword.setError(getString(R.string.error_invalid_password));
            focusView = mNewPassword;
            flag = true;
        }
        if (TextUtils.isEmpty(confirmpwd)) {
            mConfirmPassword.setError(getString(R.string.error_field_required));
            focusView = mConfirmPassword;
            flag = true;
        } else if (!TextUtils.equals(newpwd, confirmpwd)) {
            mConfirmPassword.setError(getString(R.string.error_incorrect_password));
            focusView = mConfirmPassword;
            flag = true;
        }

        if (flag) {
            focusView.requestFocus();
        } else {
            // 判断token是否失效
            WuboUtil.verifyToken(ModifyPasswordActivity.this);
            // getString returns null for a key that was never saved, and those nulls are passed to
            // the request unchanged.
            preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
            String userid = preferences.getString("userid", null);
            String token = preferences.getString("access_token", null);
            WuboApi.modifyPassword(userid, oldpwd, newpwd, token, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // A decoding failure lands in the UnsupportedEncodingException catch
                        // below, which logs it and shows no toast.
                        String str = new String(responseBody, "UTF-8");
                        System.out.println("修改密码：" + str);
                        // 解析json数据
                        JSONTokener jsonTokener = new JSONTokener(str);
                        JSONObject jsonObject = new JSONObject(jsonTokener);
                        // getInt and getString throw JSONException when a key is missing. The
                        // catch below then shows the network-error toast.
                        int rtCode = jsonObject.getInt("rtCode");
                        String rtMsg = jsonObject.getString("rtMsg");
                        if (rtCode == RtCodes.REQUEST_SUCCESS) {
                            Toast.makeText(ModifyPasswordActivity.this, "密码" + rtMsg, Toast.LENGTH_SHORT).show();
                            // Only the "password" key is removed; userid and access_token stay
                            // saved. finish() closes the screen after the toast has been queued.
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.remove("password");
                            editor.apply();
                            finish();
                        } else if (rtCode == RtCodes.REQUEST_FAILED) {
                            Toast.makeText(ModifyPasswordActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
                        } else if (rtCode == RtCodes.REQUEST_INFO_NOT_COMPLETED) {
                            Toast.makeText(ModifyPasswordActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
                        } else if (rtCode == RtCodes.TOKEN_VERIFY_FAILED) {
                            Toast.makeText(ModifyPasswordActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
                        } else if (rtCode == RtCodes.LOGIN_USER_NOT_EXIST) {
                            Toast.makeText(ModifyPasswordActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
                        } else if (rtCode == RtCodes.REMOTE_SYSTEM_ERROR) {
                            Toast.makeText(ModifyPasswordActivity.this, rtMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed or unexpected JSON shows the same text as a failed connection.
                        Toast.makeText(ModifyPasswordActivity.this, "修改密码——网络连接异常", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Called on transport errors and non-2xx responses. The inputs keep their
                    // contents, so the user can retry.
                    Toast.makeText(ModifyPasswordActivity.this, "修改密码——网络连接异常", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Requires at least six characters: "abcde" (5) fails and "abcdef" (6) passes. Only the length
     * is checked.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }

    /**
     * 初始化Toolbar的方法
     */
    private void initToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mToolBarTextView = (TextView) findViewById(R.id.text_view_toolbar_title);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //设置返回键可用
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //标题左边添加是否返回按钮
        mToolbar.setNavigationIcon(R.mipmap.btn_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back press is handled first, then the swipe-back layout scrolls the activity
                // out to finish it.
                onBackPressed();
                scrollToFinishActivity();
            }
        });

        mToolBarTextView.setText(getString(R.string.title_activity_modify_password));
    }
}
