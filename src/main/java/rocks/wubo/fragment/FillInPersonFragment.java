/*
 * Collects a nickname for a personal account and registers it with the phone and password received
 * in the fragment arguments. A button tap runs attemptRegister, which rejects an empty nickname
 * and otherwise calls WuboApi.register_person. On rtCode 110 the reply's obj value goes to
 * WuboUtil.linkGetTokenPort together with the phone and password, the profile fields are stored in
 * the "userInfo" preferences and FrameActivity replaces the host activity; four other listed codes
 * show the server's rtMsg.
 */
package rocks.wubo.fragment;

import android.content.Context;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.activity.FrameActivity;
import rocks.wubo.common.SysApplication;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;
import rocks.wubo.common.util.WuboUtil;

public class FillInPersonFragment extends Fragment {
    private EditText mNickName;

    /**
     * Filled in onCreate from the register_phone and register_password arguments; both stay null
     * if no arguments were set and are sent as they are.
     */
    private String phone = null;
    private String password = null;

    /**
     * Keeps the bundle as fragment arguments so it survives re-creation of the fragment by the
     * framework.
     */
    public static FillInPersonFragment getInstance(Bundle bundle) {
        FillInPersonFragment f = new FillInPersonFragment();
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
        View view = inflater.inflate(R.layout.fragment_fill_in_person, container, false);
        mNickName = (EditText) view.findViewById(R.id.perfectInfo_nickName);
        Button personBtn = (Button) view.findViewById(R.id.perfectInfo_person_button);
        personBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegister();
            }
        });
        return view;
    }


    // 昵称非空验证后注册个人用户
    private void attemptRegister() {
        boolean flag = false;
        View focusView = null;
        String nickname = mNickName.getText().toString();
        // Only emptiness is checked, so any non-empty nickname, even a single space, is sent.
        if (TextUtils.isEmpty(nickname)) {
            mNickName.setError(getString(R.string.error_field_required));
            focusView = mNickName;
            flag = true;
        }
        if (flag) {
            focusView.requestFocus();
        } else {
            WuboApi.register_person(phone, password, nickname, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Returning early when the fragment has no host keeps getActivity-based calls
                    // below from receiving null.
                    if (getActivity() == null) return;
                    try {
                        String result = new String(responseBody, "UTF-8");
                        System.out.println("个人注册:" + statusCode);
                        JSONTokener jsonTokener = new JSONTokener(result);
                        JSONObject person = (JSONObject) jsonTokener.nextValue();
                        int rtcode = person.getInt("rtCode");
                        // Keys are read before the editor is opened, so a missing key throws
                        // JSONException and leaves the preferences unchanged, though
                        // linkGetTokenPort has already run if only content or a field inside it is
                        // missing.
                        if (rtcode == 110) {
                            String client_secret = person.getString("obj");
                            // 申请令牌
                            WuboUtil.linkGetTokenPort(getActivity(), client_secret, phone, password);
                            JSONObject object = person.getJSONObject("content");
                            String userid = object.getString("userid");
                            String username = object.getString("username");
                            String head = object.getString("head");
                            // This nickname comes from the server reply, shadows the typed one and
                            // is the value stored.
                            String nickname = object.getString("nickname");
                            // This path stores userType as the fixed string "0".
                            String userType = "0";

                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                                    "userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("rtCode", rtcode);
                            editor.putString("userid", userid);
                            editor.putString("username", username);
                            // Drops any value stored under the password key; the password itself
                            // is not written here.
                            editor.remove("password");
                            editor.putString("head", head);
                            editor.putString("nickname", nickname);
                            editor.putString("userType", userType);
                            editor.putString("client_secret", client_secret);
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background, so readers of the same preferences file in this
                            // process see the new values immediately.
                            editor.apply();

                            Intent intent = new Intent(getActivity(), FrameActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // The four listed codes all show the same failure prefix plus rtMsg;
                            // any other code apart from 110 shows nothing.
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
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Catches anything else, such as a reply whose first JSON value is not an
                        // object and fails the cast after nextValue.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                    }
                }

                // AsyncHttpResponseHandler calls this for failed requests; status and body are
                // ignored in favour of one generic toast.
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
