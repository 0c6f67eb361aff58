/*
 * Lets the user edit one company field (name, address or phone) and save it to the server and the
 * local userInfo preferences. onCreate reads which field to edit from the editName extra and the
 * current value from content, titles the toolbar and prefills the text. The menu's action_settings
 * item acts as save: it validates the name and then calls attemptUpdate with the key and value.
 * Only a reply with rtCode 140 writes the value locally and closes the screen.
 */
package rocks.wubo.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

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

public class EditEnterpriseActivity extends ActionBarActivity {

    @Bind(R.id.editEnter_editText)
    EditText mEditText;
    String titleName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_enterprise);
        ButterKnife.bind(this);

        // editName must equal one of the three account item labels; if it matches none,
        // initToolbar is not called.
        titleName = getIntent().getExtras().getString("editName");

        if(titleName.equals(getString(R.string.my_account_item_companyName))){
            initToolbar(getString(R.string.my_account_item_companyName));
        } else if(titleName.equals(getString(R.string.my_account_item_companyAddress))){
            initToolbar(getString(R.string.my_account_item_companyAddress));
        } else if(titleName.equals(getString(R.string.my_account_item_companyTel))){
            initToolbar(getString(R.string.my_account_item_companyTel));
        }

        // content must be present, because a null value makes content.length() throw. The
        // selection call puts the cursor after the last character.
        String content = getIntent().getExtras().getString("content");
        mEditText.setText(content);
        mEditText.setSelection(content.length());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_enterprise, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            //改变内容
            String value = mEditText.getText().toString();
            if(titleName.equals(getString(R.string.my_account_item_companyName))){
                /*验证公司名称合法性*/
                boolean isError = false;
                View focusView = null;
                // Accepts 4 to 20 characters, each a CJK ideograph in U+4E00 to U+9FA5, an
                // underscore or an ASCII letter. For example, abcd_efg passes, while abc (too
                // short) and ab 12 (space and digits) fail.
                String  nameValid = "(^[\\u4e00-\\u9fa5_a-zA-Z]{4,20}$)";
                if (TextUtils.isEmpty(value)){
                    mEditText.setError(getString(R.string.error_field_required));
                    isError = true;
                    focusView = mEditText;
                }else{
                    Pattern p = Pattern.compile(nameValid);
                    Matcher m = p.matcher(value);
                    if (!m.matches()) {
                        mEditText.setError(getString(R.string.error_invalid_companyName));
                        focusView = mEditText;
                        isError = true;
                    }
                }
                if (isError) {
                    // focusView is set whenever isError is, so requestFocus never runs on null.
                    focusView.requestFocus();
                } else {
                    attemptUpdate("companyName",value);
                }
            } else if (titleName.equals(getString(R.string.my_account_item_companyAddress))) {
                // Address and phone are sent without any checks.
                attemptUpdate("companyAddress",value);
            }else if (titleName.equals(getString(R.string.my_account_item_companyTel))) {
                attemptUpdate("companyTel",value);
            }
            // Returning true marks the save item as handled even when validation failed.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void attemptUpdate(final String key, final String value) {
        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // If no userid is stored, the literal text "null" is sent as the id.
        final String userid = preferences.getString("userid", "null");
        WuboApi.editEnterprise(userid, key, value, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String json = new String(bytes, "UTF-8");
                    System.out.println("修改企业："+json);
                    JSONTokener jsonTokener = new JSONTokener(json);
                    JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                    int rtCode = jsonObject.getInt("rtCode");
                    // The key sent to the server is also the preference key, so companyName,
                    // companyAddress or companyTel is overwritten with the new value. commit
                    // writes synchronously before the screen closes.
                    if (rtCode == 140) {   //修改成功了
                        SharedPreferences preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = preferences.edit();
                        edit.putString(key, value);
                        edit.commit();

                        // The server's rtMsg text is shown for both outcomes; on any other code
                        // the screen stays open so the user can try again.
                        Toast.makeText(EditEnterpriseActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        /*修改异常*/
                        Toast.makeText(EditEnterpriseActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Toast.makeText(EditEnterpriseActivity.this, "网络连接异常", Toast.LENGTH_SHORT).show();
                }
        });
    }

    /**
     * 初始化Toolbar
     */
    private void initToolbar(String title) {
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
            }
        });

        // The title is the edit-screen label followed directly by the field name, with no
        // separator.
        mToolBarTextView.setText(getResources().getText(R.string.title_activity_edit_enterprise) + title);
    }
}
