/*
 * Collects a phone number, a password and its confirmation, checks them locally, then asks the
 * server through WuboApi.checkPhone whether the phone can be used. When the reply's rtCode is 110,
 * the fragment in R.id.register_fragment is replaced with FillInRegValidFragment, carrying the
 * phone and password in a bundle under register_phone and register_password, the keys the
 * registration fragments in this document read from their arguments. Three other listed codes show
 * the server's rtMsg in a toast.
 */
package rocks.wubo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;

public class FillInLogInfoFragment extends Fragment {
    private EditText mRegisterPhone;
    private EditText mRegisterPassword;
    private EditText mConfirmPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_in_log_info, container, false);
        mRegisterPhone = (EditText) view.findViewById(R.id.register_phone);
        mRegisterPassword = (EditText) view.findViewById(R.id.register_password);
        mConfirmPassword = (EditText) view.findViewById(R.id.confirm_password);
        Button mRegisterBtn = (Button) view.findViewById(R.id.register_button);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
            }
        });
        return view;
    }

    // 数据校验
    private void nextStep() {
        String phone = mRegisterPhone.getText().toString();
        String password = mRegisterPassword.getText().toString();
        String confirm = mConfirmPassword.getText().toString();
        // All three checks run even after one fails, so every bad field gets its error; focusView
        // keeps the last failing field, so a bad phone plus an empty confirmation moves focus to
        // the confirmation box.
        boolean flag = false;
        View focusView = null;
        // Requires exactly 11 digits: 13, 14, 17 or 18 followed by any digit, or 15 followed by
        // any digit except 4, then eight more digits; "13812345678" passes, while "15412345678"
        // and the ten-digit "1381234567" fail.
        String phonevalid = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
        // 匹配电话号码
        if (TextUtils.isEmpty(phone)) {
            mRegisterPhone.setError(getString(R.string.error_field_required));
            focusView = mRegisterPhone;
            flag = true;
        } else {
            Pattern p = Pattern.compile(phonevalid);
            Matcher m = p.matcher(phone);
            if (!m.matches()) {
                mRegisterPhone.setError(getString(R.string.error_invalid_phone));
                focusView = mRegisterPhone;
                flag = true;
            }
        }
        // 验证密码
        if (TextUtils.isEmpty(password)) {
            mRegisterPassword.setError(getString(R.string.error_field_required));
            focusView = mRegisterPassword;
            flag = true;
        } else if (!isPasswordValid(password)) {
            mRegisterPassword.setError(getString(R.string.error_invalid_password));
            focusView = mRegisterPassword;
            flag = true;
        }
        // 确认密码
        if (TextUtils.isEmpty(confirm)) {
            mConfirmPassword.setError(getString(R.string.error_field_required));
            focusView = mConfirmPassword;
            flag = true;
        } else if (!TextUtils.equals(password, confirm)) {
            // TextUtils.equals compares content, so the confirmation must match the password
            // exactly, including case and spaces.
            mConfirmPassword.setError(getString(R.string.error_incorrect_password));
            focusView = mConfirmPassword;
            flag = true;
        }
        if (flag) {
            focusView.requestFocus();
        } else {
            // No request is sent unless all three fields passed; phone and password are
            // effectively final locals, which lets the callback capture them.
            WuboApi.checkPhone(phone, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The callback can arrive after the fragment is detached, when
                    // getFragmentManager would return null and Toast would get no context.
                    if (getActivity() == null) return;
                    try {
                        String result = new String(responseBody, "UTF-8");
                        System.out.println("验证用户名：" + result);
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject person = (JSONObject) jsonTokener.nextValue();
                        int rtcode = person.getInt("rtCode");
                        if (rtcode == 110) {
                            // 跳转到注册验证码填写界面
                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();

                            Bundle bundle = new Bundle();
                            bundle.putString("register_phone", phone);
                            bundle.putString("register_password", password);
                            FillInRegValidFragment fragment = FillInRegValidFragment.getInstance(bundle);
                            transaction.replace(R.id.register_fragment, fragment);
                            // The reply may come after the host saved its state, when a plain
                            // commit would throw IllegalStateException; this variant accepts that
                            // the swap can be lost if the activity is later restored.
                            transaction.commitAllowingStateLoss();
                        } else if (rtcode == RtCodes.REGISTER_USER_EXIST) {
                            // Codes other than 110 and the three listed here show nothing.
                            Toast.makeText(getActivity(), person.getString("rtMsg"), Toast.LENGTH_LONG).show();
                            // Clearing all three fields after this reply makes the user enter a
                            // different number and retype the password.
                            mRegisterPhone.setText(null);
                            mRegisterPassword.setText(null);
                            mConfirmPassword.setText(null);
                        } else if (rtcode == RtCodes.REQUEST_FAILED) {
                            Toast.makeText(getActivity(), person.getString("rtMsg"), Toast.LENGTH_LONG).show();
                        } else if (rtcode == RtCodes.REMOTE_SYSTEM_ERROR) {
                            Toast.makeText(getActivity(), person.getString("rtMsg"), Toast.LENGTH_LONG).show();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        // A missing rtCode or rtMsg, or a malformed body, ends here with the
                        // connection toast.
                        e.printStackTrace();
                        Toast.makeText(getActivity(),"网络连接异常", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(),"网络连接异常", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    // 判断密码是否至少六位
    private boolean isPasswordValid(String password) {
        // Returns true for six or more characters: "abcde" fails, "abcdef" passes.
        return password.length() > 5;
    }
}
