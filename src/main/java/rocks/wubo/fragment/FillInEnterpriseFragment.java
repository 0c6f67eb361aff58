/*
 * Collects a company name, address and phone for an enterprise account, then sends them with the
 * phone and password that arrive in the fragment arguments. A button tap runs enterpriseValid,
 * which checks the name and, if it passes, shows a confirm dialog whose positive button calls
 * attemptRegister. The JSON reply is handled by rtCode: on 120 the token and profile fields are
 * written to the "userInfo" shared preferences and FrameActivity replaces the host activity; for
 * four other listed codes the server's rtMsg is shown in a toast.
 */
package rocks.wubo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import rocks.wubo.activity.FrameActivity;
import rocks.wubo.common.SysApplication;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;

public class FillInEnterpriseFragment extends Fragment {

    /**
     * Both stay null until onCreate reads them from the arguments, and stay null if no arguments
     * were set; they are forwarded to the register call as they are.
     */
    private String phone = null;
    private String password = null;
    private EditText mCompanyName;
    private EditText mCompanyAddress;
    private EditText mCompanyPhone;

    /**
     * Puts the bundle into the fragment arguments rather than into fields, so the framework
     * restores it when it re-creates the fragment; onCreate expects the keys register_phone and
     * register_password.
     */
    public static FillInEnterpriseFragment getInstance(Bundle bundle) {
        FillInEnterpriseFragment f = new FillInEnterpriseFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(getActivity());

        if (getArguments() != null) {
            phone = getArguments().getString("register_phone");
            password = getArguments().getString("register_password");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_in_enterprise, container, false);

        mCompanyName = (EditText) view.findViewById(R.id.perfectInfo_companyName);
        mCompanyAddress = (EditText) view.findViewById(R.id.perfectInfo_companyAddress);
        mCompanyPhone = (EditText) view.findViewById(R.id.perfectInfo_companyPhone);

        Button enterpriseBtn = (Button) view.findViewById(R.id.perfectInfo_enterprise_button);
        enterpriseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterpriseValid();
            }
        });
        return view;
    }

    // 企业注册数据校验
    private void enterpriseValid() {
        boolean flag = false;
        View focusView = null;
        String companyName = mCompanyName.getText().toString();
        // Accepts 4 to 20 characters drawn from the CJK range U+4E00 to U+9FA5, underscore and
        // ASCII letters, with no digits or spaces; for example "AcmeCo" passes, while "Acme Co" (a
        // space) and "Abc" (three characters) fail.
        String nameValid = "(^[\\u4e00-\\u9fa5_a-zA-Z]{4,20}$)";
        // Only the company name is checked here; address and phone are sent as typed, even when
        // empty.
        if (TextUtils.isEmpty(companyName)) {
            mCompanyName.setError(getString(R.string.error_field_required));
            focusView = mCompanyName;
            flag = true;
        } else {
            Pattern p = Pattern.compile(nameValid);
            Matcher m = p.matcher(companyName);
            if (!m.matches()) {
                mCompanyName.setError(getString(R.string.error_invalid_companyName));
                focusView = mCompanyName;
                flag = true;
            }
        }
        // focusView is non-null whenever flag is true, because each branch that sets flag also
        // sets it.
        if (flag) {
            focusView.requestFocus();
        } else {
            // 弹出对话框确认信息
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("信息是否正确?");
            builder.setTitle("提示");
            // attemptRegister runs only from the positive button; the negative button just
            // dismisses, leaving the fields as they are so the user can edit them and tap again.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    attemptRegister();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }


    // 企业注册
    private void attemptRegister() {
        String name = mCompanyName.getText().toString();
        String address = mCompanyAddress.getText().toString();
        String tel = mCompanyPhone.getText().toString();
        WuboApi.register_enterprise(phone, password, name, address, tel, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The reply can arrive after the fragment has left its host; returning early keeps
                // getSharedPreferences, Toast and startActivity from being called on a null
                // activity.
                if (getActivity() == null) return;
                try {
                    // UTF-8 is a charset every Java platform must support, so the
                    // UnsupportedEncodingException branch below is not reached in practice.
                    String result = new String(responseBody, "UTF-8");
                    System.out.println("企业注册：" + statusCode);
                    JSONTokener jsonTokener = new JSONTokener(result);
                    // nextValue returns whatever JSON value comes first; a reply that is not an
                    // object fails this cast and lands in the generic Exception branch, which
                    // shows the same connection toast as a JSONException.
                    JSONObject person = (JSONObject) jsonTokener.nextValue();
                    int rtcode = person.getInt("rtCode");
                    // Every key is read before the editor is opened, so a missing field throws
                    // JSONException, leaves the preferences unchanged and shows the connection
                    // toast.
                    if (rtcode == 120) {
                        JSONObject token = person.getJSONObject("token");
                        String userid = token.getString("userid");
                        String sessionId = token.getString("sessionId");
                        JSONObject object = person.getJSONObject("content");
                        String username = object.getString("username");
                        String head = object.getString("head");
                        String companyName = object.getString("companyName");
                        String companyAddress = object.getString("companyAddress");
                        String companyTel = object.getString("companyTel");

                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                                "userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("rtCode", rtcode);
                        editor.putString("userid", userid);
                        editor.putString("sessionId", sessionId);
                        editor.putString("username", username);
                        editor.putString("head", head);
                        editor.putString("companyName", companyName);
                        editor.putString("companyAddress", companyAddress);
                        editor.putString("companyTel", companyTel);
                        // commit writes synchronously, so the values are persisted before
                        // FrameActivity is started.
                        editor.commit();

                        Intent intent = new Intent(getActivity(), FrameActivity.class);
                        intent.putExtra("isExist", 1);
                        startActivity(intent);
                        // Finishing the host means pressing back from FrameActivity does not
                        // return to this activity.
                        getActivity().finish();
                    } else {
                        // The four listed codes all show the same failure prefix plus the server's
                        // rtMsg; any other code apart from 120 shows nothing.
                        if (rtcode == RtCodes.REQUEST_INFO_NOT_COMPLETED) {
                            Toast.makeText(getActivity(), "注册失败!\n" + person.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        } else if (rtcode == RtCodes.REGISTER_USER_TYPE_NOT_EXIST) {
                            Toast.makeText(getActivity(), "注册失败!\n" + person.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        } else if (rtcode == RtCodes.REGISTER_USER_EXIST) {
                            Toast.makeText(getActivity(), "注册失败!\n" + person.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        } else if (rtcode == RtCodes.REMOTE_SYSTEM_ERROR) {
                            Toast.makeText(getActivity(), "注册失败!\n" + person.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "网络连接异常!", Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "网络连接异常!", Toast.LENGTH_SHORT).show();
                }
            }

            // AsyncHttpResponseHandler calls this for failed requests; the status and body are
            // ignored and the generic connection toast is shown.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络连接异常!", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
