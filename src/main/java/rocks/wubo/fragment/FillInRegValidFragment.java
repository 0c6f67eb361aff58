/*
 * Checks an SMS code for the phone number passed in the register_phone argument, then hands the
 * phone and register_password on to FillInUserInfoFragment once the server accepts the code.
 * Pressing send hides the send button and starts the inner TimeCount countdown while
 * WuboApi.sendMessage runs alongside it. TimeCount writes the remaining seconds into mTime and
 * brings the button back when the countdown ends. attemptValid rejects an empty code locally and
 * otherwise asks WuboApi.checkCode. Each network callback returns at once if the fragment no
 * longer has an activity.
 */
package rocks.wubo.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rocks.wubo.R;
import rocks.wubo.common.http.api.WuboApi;
import rocks.wubo.common.util.RtCodes;

public class FillInRegValidFragment extends Fragment {

    @Bind(R.id.validCode_phone)
    TextView mPhoneView;
    @Bind(R.id.validCode_code)
    EditText mCode;
    @Bind(R.id.validCode_time)
    TextView mTime;
    @Bind(R.id.validCode_send_button)
    Button sendBtn;
    @Bind(R.id.validCode_button)
    Button validBtn;
    /**
     * Both stay null until onCreate reads them from the arguments, and without arguments they stay
     * null.
     */
    private String phone = null;
    private String password = null;
    /**
     * Null until send is first pressed, which is why onDestroyView checks it before cancelling.
     */
    private TimeCount time;
    /**
     * args is expected to carry register_phone and register_password, which onCreate reads.
     */
    public static FillInRegValidFragment getInstance(Bundle args)
    {
        FillInRegValidFragment mFragment = new FillInRegValidFragment();
        mFragment.setArguments(args);
        return mFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       if(getArguments()!=null)
       {
           phone = getArguments().getString("register_phone");
           password = getArguments().getString("register_password");
       }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_in_reg_valid, container,false);
        ButterKnife.bind(this, view);
        mPhoneView.setText(phone);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button before starting the timer blocks a second send until
                // TimeCount.onFinish shows it again.
                sendBtn.setVisibility(View.GONE);
                mTime.setVisibility(View.VISIBLE);
                // 120000 ms in total with a tick every 1000 ms, so mTime counts down from about
                // 120 seconds.
                time = new TimeCount(120000, 1000);
                time.start();
                // The countdown runs whether or not this request succeeds; a failure shows a toast
                // but does not bring the send button back early.
                WuboApi.sendMessage(phone, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The reply can arrive after the fragment has left its activity, and the
                        // Toast calls below need that activity as their context.
                        if (getActivity() == null) return;
                        try {
                            String response = new String(responseBody, "UTF-8");
                            System.out.println("发送短信：" + response);
                            JSONTokener jsonParser = new JSONTokener(response);
                            JSONObject jsondata = (JSONObject) jsonParser.nextValue();
                            // The server's rtMsg is shown as it is, whatever its rtCode.
                            Toast.makeText(getActivity(), jsondata.getString("rtMsg"), Toast.LENGTH_LONG).show();
                        }catch (org.json.JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "发送短信—连接异常", Toast.LENGTH_LONG).show();
                        } catch (java.io.UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "发送短信—连接异常", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        validBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptValid();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown holds this screen's views; stop it once they go, e.g. when the accepted
        // code replaces this fragment.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * 验证身份
     */
    private void attemptValid(){

        // The only local check is that the code is non-empty; whether it is correct is decided by
        // the server.
        String code = mCode.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The code must not be empty.
        if (TextUtils.isEmpty(code)) {
            mCode.setError(getString(R.string.error_field_required));
            focusView = mCode;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // Sends the phone from the arguments together with the typed code.
            WuboApi.checkCode(phone,code, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (getActivity() == null) return;
                    try {
                        String response = new String(responseBody, "UTF-8");
                        System.out.println("验证码是否正确:" + response);
                        JSONTokener jsonParser = new JSONTokener(response);
                        JSONObject jsondata = (JSONObject) jsonParser.nextValue();
                        int rtCode = jsondata.getInt("rtCode");
                        String msg = jsondata.getString("rtMsg");
                        // Both outcomes show the server's message; only REQUEST_SUCCESS moves on
                        // to the user-info step.
                        if (rtCode == RtCodes.REQUEST_SUCCESS) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();

                            //跳转页面
                            FragmentManager manager = getFragmentManager();
                            FragmentTransaction transaction = manager.beginTransaction();
                            // A fresh Bundle with the same keys passes phone and password on to
                            // the next step unchanged.
                            Bundle args = new Bundle();
                            args.putString("register_phone", phone);
                            args.putString("register_password", password);
                            FillInUserInfoFragment fillInfo = FillInUserInfoFragment.getInstance(args);
                            transaction.replace(R.id.register_fragment, fillInfo);
                            // The reply may come after the activity has saved its state, when
                            // commit() would throw; commitAllowingStateLoss avoids that at the
                            // risk of losing this switch if the state is restored.
                            transaction.commitAllowingStateLoss();
                        } else {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "验证验证码—连接异常", Toast.LENGTH_LONG).show();
                    } catch (java.io.UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "验证验证码—连接异常", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //-------------定义一个倒计时的内部类---------------
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }
        @Override
        public void onFinish() {//计时完毕时触发
            sendBtn.setVisibility(View.VISIBLE);
            mTime.setVisibility(View.GONE);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
            // Integer division drops the fraction, e.g. 119500 ms left shows as 119.
            mTime.setText("重新发送(" + millisUntilFinished / 1000+")秒");
        }
    }
}
