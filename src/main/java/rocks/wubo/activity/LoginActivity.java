/*
 * Runs the phone-and-password login screen. attemptLogin checks the input and either marks a field
 * with an error and focuses it, or passes both values to WuboApi.login. The response callback
 * parses a JSON body and branches on its rtCode. For a personal or enterprise account it calls
 * WuboUtil.linkGetTokenPort, saves the profile to the private "userInfo" preferences, opens
 * FrameActivity and finishes itself. Any other code clears the password field. The preferences
 * handle is set in onCreate, so the callback relies on onCreate having run first.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.SysApplication;
import rocks.wubo.common.http.ApiHttpClient;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;

public class LoginActivity extends ActionBarActivity {
    /**
     * Package-private so the binder can assign it directly. It is null until
     * ButterKnife.bind(this) runs in onCreate, and null again after unbind.
     */
    @Bind(R.id.login_phone)
    EditText mPhoneView;
    @Bind(R.id.login_password)
    EditText mPasswordView;
    @Bind(R.id.login_forget)
    TextView mForgetPassword;

    /**
     * Opened in onCreate and written only from the login success callback, where it receives the
     * saved session.
     */
    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView, because binding looks the views up in the inflated layout
        // and fails if one is absent.
        ButterKnife.bind(this);
        SysApplication.getInstance().addActivity(this);
        // MODE_PRIVATE limits the file to this app; other code sees these values only by opening
        // the same "userInfo" name.
        sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        //login button
        Button mLoginBtn = (Button)findViewById(R.id.phone_sign_in_button);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        //register button
        Button mRegisterBtn = (Button)findViewById(R.id.register_button);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        //忘记密码
        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    public void run() {
                        SyncHttpClient syncHttpClient = new SyncHttpClient();
                        String url = ApiHttpClient.API_URL + "blogs/latest_blogs";

                        syncHttpClient.get(url, new TextHttpResponseHandler() {
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                System.out.println("sd");
                            }

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                                System.out.println("sds");
                            }
                        });
                    }
                }).start();

                Toast.makeText(getApplicationContext(), "s", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 尝试登陆；如果有错误，则显示错误信息，用户输入错误，需要指定的行EditText的错误提示信息
     */
    public void attemptLogin() {
        // Store values at the time of the login attempt.
        String phone = mPhoneView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;  //输入校验未通过时置为true
        // Holds the last field that failed a check. The password checks run after the phone
        // checks, so when both fail, the password field ends up focused.
        View focusView = null;
        //判断电话号码是否合法
        String phonevalid = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";

        // Check if the user entered a phone number.
        //如果输入为空，显示错误提示信息，并取得焦点
        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setError(getString(R.string.error_field_required));
            focusView = mPhoneView;
            cancel = true;
        } else {
            // The pattern accepts exactly 11 digits starting with 13, 14, 15 (but not 154), 17 or
            // 18. For example, "13812345678" passes, while "15412345678" and the 10-digit
            // "1381234567" fail.
            Pattern p = Pattern.compile(phonevalid);
            Matcher m = p.matcher(phone);
            if (!m.matches()) {
                mPhoneView.setError(getString(R.string.error_invalid_phone));
                focusView = mPhoneView;
                cancel = true;
            }
        }

        // Check if the user entered a password.
        //如果密码例如为空，显示提示信息，并取得焦点
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (!isPasswordValid(password)){  //判断密码是否合法
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        //有错误时让出错的输入框取得焦点，否则开始登录
        if (cancel) {
            // focusView is non-null here, because every branch that sets cancel also sets it.
            focusView.requestFocus();
        } else {
            //添加连网部分，如果连网成功，登陆用户信息，并把用户信息保存在本地
            WuboApi.login(phone, password,new AsyncHttpResponseHandler() {
                // AsyncHttpResponseHandler delivers its callbacks on the looper of the thread that
                // created it, which here is the UI thread from the click. That is what lets these
                // callbacks show toasts, start activities and change views.
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        String s = new String(responseBody, "UTF-8");//responseBody为你请求回来的数据
                        System.out.println("登录:" + statusCode);

                        JSONTokener jsonTokener = new JSONTokener(s);
                        JSONObject object = new JSONObject(jsonTokener);
                        // getInt and getString throw JSONException when a key is missing. A body
                        // without "rtCode" or "obj" therefore goes to the catch block and shows
                        // the network-error toast, whatever its code.
                        int rtCode = object.getInt("rtCode");
                        //先执行连接前获取토큰的步骤
                        String client_secret =  object.getString("obj");
                        // Personal accounts are stored with userType "0" and enterprise accounts
                        // with "1". Both branches also keep the raw rtCode.
                        if(rtCode == RtCodes.LOGIN_SUCCESS_PERSONAL) {
                            // Receives the "obj" value as client secret, along with the phone and
                            // password exactly as typed.
                            WuboUtil.linkGetTokenPort(LoginActivity.this, client_secret, phone, password);
                            //进入program，货主界面
                            JSONObject content = object.getJSONObject("content");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("rtCode", rtCode);
                            editor.putString("userid", content.getString("userid"));
                            editor.putString("username", content.getString("username"));
                            // Drops any stored "password" entry, so only the profile fields and
                            // client_secret persist for a personal account.
                            editor.remove("password");
                            editor.putString("head", content.getString("head"));
                            editor.putString("nickname", content.getString("nickname"));
                            editor.putString("userType", "0");
                            editor.putString("client_secret", client_secret);
                            // apply() updates the in-memory preferences at once and writes to disk
                            // in the background, so later reads in this process see the new values
                            // immediately.
                            editor.apply();
                            Intent loginIntent = new Intent(LoginActivity.this, FrameActivity.class);
                            startActivity(loginIntent);
                            // finish() removes the login screen from the back stack, so pressing
                            // Back in FrameActivity does not return here.
                            finish();
                        }
                        else if(rtCode == RtCodes.LOGIN_SUCCESS_ENTERPRISE){
                            // Same steps as the personal branch. It differs only in which profile
                            // fields it keeps and in not removing the "password" entry.
                            WuboUtil.linkGetTokenPort(LoginActivity.this, client_secret, phone, password);
                            //进入program，物流公司用户界面
                            JSONObject content = object.getJSONObject("content");
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("rtCode", rtCode);
                            editor.putString("userid", content.getString("userid"));
                            editor.putString("username", content.getString("username"));
                            editor.putString("head", content.getString("head"));
                            editor.putString("companyName", content.getString("companyName"));
                            editor.putString("companyAddress", content.getString("companyAddress"));
                            editor.putString("companyTel", content.getString("companyTel"));
                            editor.putString("userType", "1");
                            editor.putString("client_secret", client_secret);
                            editor.apply();
                            Intent loginIntent = new Intent(LoginActivity.this, FrameActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                        else{
                            // Only these four codes show rtMsg. Any other rtCode clears the
                            // password field with no message.
                            if(rtCode == RtCodes.REQUEST_FAILED)
                                Toast.makeText(LoginActivity.this, object.getString("rtMsg"), Toast.LENGTH_LONG).show();
                            else if(rtCode == RtCodes.REQUEST_INFO_NOT_COMPLETED)
                                Toast.makeText(LoginActivity.this, object.getString("rtMsg"), Toast.LENGTH_LONG).show();
                            else if(rtCode == RtCodes.LOGIN_USER_NOT_EXIST)
                                Toast.makeText(LoginActivity.this, object.getString("rtMsg"), Toast.LENGTH_LONG).show();
                            else if(rtCode == RtCodes.REMOTE_SYSTEM_ERROR)
                                Toast.makeText(LoginActivity.this, object.getString("rtMsg"), Toast.LENGTH_LONG).show();

                            //清空password编辑框
                            mPasswordView.setText(null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed or incomplete body is reported with the same text as a
                        // failed request.
                        Toast.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // loopj calls this for transport errors and for non-2xx statuses. The input
                    // fields are left as typed.
                    Toast.makeText(LoginActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                    Log.e("LoginActivity", "WuboApi.login Failed");
                }
            });
        }
    }

    //判断密码是否合法
    private boolean isPasswordValid(String password) {
        // A length check only: "12345" is rejected and "123456" passes, whatever characters it
        // contains.
        return password.length() > 5;
    }
}
