/*
 * Takes a free-text feedback message and an optional contact string and posts both through
 * WuboApi.feedback. The submit button runs attemptSubmit, which stops on empty content before any
 * request is made. The reply body is parsed as a JSON object: its rtMsg is toasted, and its rtCode
 * decides whether the screen closes. A failed request only toasts a network error and leaves the
 * form as it was.
 */
package rocks.wubo.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

/**
 * 意见反馈
 */
public class FeedbackActivity extends SwipeBackActivity {
    private SwipeBackLayout mSwipeBackLayout;
    private EditText mContent;
    private EditText mContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(FeedbackActivity.this, mSwipeBackLayout);
        initToolbar();
        // Both fields are looked up once here and read only when the user submits, so
        // attemptSubmit depends on onCreate having run first.
        mContent = (EditText) findViewById(R.id.feedback_content);
        mContact = (EditText) findViewById(R.id.feedback_contact);
        Button submitBtn = (Button) findViewById(R.id.feedback_button);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSubmit();
            }
        });
    }

    // 提交反馈，内容不能为空
    private void attemptSubmit() {
        String content = mContent.getText().toString();
        // TextUtils.isEmpty checks only for null or zero length, so content made only of spaces
        // passes and is sent.
        if (TextUtils.isEmpty(content)) {
            mContent.setError(getString(R.string.error_field_required));
            mContent.requestFocus();
            return;
        }
        // The contact field is not checked, so it goes out as an empty string when left blank.
        WuboApi.feedback(content, mContact.getText().toString(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    // getString and getInt throw JSONException when rtMsg or rtCode is missing;
                    // that lands in the catch below, so no toast appears and the screen stays
                    // open.
                    JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
                    // The message is shown before the code is checked, so the server's text
                    // appears on acceptance and on rejection alike.
                    Toast.makeText(FeedbackActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                    // Only the success code closes the screen; any other rtCode keeps the typed
                    // text so it can be edited and sent again.
                    if (jsonObject.getInt("rtCode") == RtCodes.REQUEST_SUCCESS) {
                        finish();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Every HTTP failure ends here whatever the status code, and the form keeps its
                // contents.
                Toast.makeText(FeedbackActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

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
        mToolBarTextView.setText(getString(R.string.drawer_item_feedback));
    }
}
