/*
 * Screen for submitting an enterprise verification, where the user picks a licence photo from the
 * gallery, enters a 15-digit licence number and a legal person's name, and presses submit. The
 * photo pick returns through onActivityResult, which resolves the content URI to a file path in
 * picturePath and shows a preview. nextStep then validates all three inputs, shows a sending mask
 * and calls beginSubmit. beginSubmit reads the ids from the userInfo preferences and uploads
 * through WuboApi.enterpriseVerify. Its async callbacks either record the pending state and close
 * the screen, or hide the mask so the user can retry.
 */
package rocks.wubo.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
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

public class SubmitEntVerifActivity extends ActionBarActivity {
    @Bind(R.id.submit_ent_verif_bt_add_pic)
    ImageView addPic;
    @Bind(R.id.submit_ent_verif_submit_button)
    Button submitButton;
    @Bind(R.id.submit_ent_verif_licenceNo)
    EditText etLicenceNo;
    @Bind(R.id.submit_ent_verif_legal_person)
    EditText etLegalPerson;
    @Bind(R.id.rlayout_sending_mask)
    RelativeLayout sendingMaskLayout;

    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the gallery pick.
     */
    public static final int FILE_SELECT_CODE = 1;
    /**
     * File path of the chosen photo; it stays null until a pick succeeds, and nextStep treats null
     * as a missing photo.
     */
    private String picturePath = null;
    private String sessionId;
    private String licenceNo;
    private String legalPerson;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_ent_verif);
        ButterKnife.bind(this);
        initToolbar();
        // Opens a gallery picker wrapped in a chooser; if no app can handle it, a toast is shown
        // instead of the activity crashing.
        addPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivityForResult(Intent.createChooser(intent, getResources().getText(R.string.select_company_licence_photo)), FILE_SELECT_CODE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.install_photo_manager), Toast.LENGTH_SHORT).show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextStep();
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
                finish();
            }
        });

        mToolBarTextView.setText(R.string.title_activity_submit_ent_verif);
    }

    //表单验证
    private void nextStep() {
        // The inputs are copied into fields because beginSubmit reads licenceNo and legalPerson
        // later.
        licenceNo = etLicenceNo.getText().toString();
        legalPerson = etLegalPerson.getText().toString();
        // flag turns true on any failed check, and focusView ends up as the last failing text
        // field, so when both fields fail the legal person field gets focus.
        boolean flag = false;
        View focusView = null;
        // Exactly 15 digits and nothing else: 123456789012345 passes, while 14 digits or a
        // trailing letter fails.
        String licenceNoValid = "^\\d{15}$";
        //验证企业营业执照号码
        if (TextUtils.isEmpty(licenceNo)) {
            etLicenceNo.setError(getString(R.string.error_field_required));
            flag = true;
            focusView = etLicenceNo;
        } else {
            Pattern p = Pattern.compile(licenceNoValid);
            Matcher m = p.matcher(licenceNo);
            if (!m.matches()) {
                etLicenceNo.setError(getString(R.string.error_invalid_licenceNo));
                flag = true;
                focusView = etLicenceNo;
            }
        }
        if (TextUtils.isEmpty(legalPerson)) {
            etLegalPerson.setError(getString(R.string.error_field_required));
            flag = true;
            focusView = etLegalPerson;
        }
        // A missing photo only shows a toast and sets no focus view, since it is not a text field.
        if (picturePath == null) {
            Toast.makeText(getApplicationContext(), R.string.select_company_licence_photo, Toast.LENGTH_LONG).show();
            flag = true;
        }
        // All checks run before this decision, so every field error shows at once rather than one
        // per press.
        if (flag) {
            if (focusView != null) focusView.requestFocus();
        } else {
            Toast.makeText(getApplicationContext(), R.string.uploading, Toast.LENGTH_LONG).show();
            // The mask stays visible until a callback hides it or the activity finishes.
            sendingMaskLayout.setVisibility(View.VISIBLE);
            beginSubmit();
        }
    }

    // 开始提交
    private void beginSubmit() {
        // Missing keys fall back to the literal text "null", which is then sent as the id.
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = sharedPreferences.getString("userid", "null");
        sessionId = sharedPreferences.getString("sessionId", "null");
        WuboApi.enterpriseVerify(new File(picturePath), licenceNo, legalPerson, sessionId, userId, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // The response is decoded as UTF-8 and must be a JSON object with an integer
                    // rtCode and a string rtMsg; a missing key throws JSONException.
                    String s = new String(responseBody, "UTF-8");
                    JSONTokener jsonTokener = new JSONTokener(s);
                    JSONObject object = new JSONObject(jsonTokener);
                    int rtCode = object.getInt("rtCode");
                    String rtMsg = object.getString("rtMsg");
                    if (rtCode == RtCodes.ENTERPRISE_VERIFY_SUBMIT_SUCCESS) {
                        Toast.makeText(getApplicationContext(), rtMsg, Toast.LENGTH_LONG).show();
                        //将验证信息存为0.
                        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("isVerify", 0);
                        editor.commit();
                        finish();
                    } else if (rtCode == RtCodes.TOKEN_VERIFY_FAILED) {
                        Toast.makeText(getApplicationContext(), "发送失败。用户登录信息已失效，请重新登录", Toast.LENGTH_LONG).show();
                        sendingMaskLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getApplicationContext(), "发送失败，" + rtMsg, Toast.LENGTH_LONG).show();
                        sendingMaskLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "发送失败，无法连接服务器。请稍后重试", Toast.LENGTH_LONG).show();
                    sendingMaskLayout.setVisibility(View.GONE);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // Transport errors and non-success HTTP statuses land here; the mask is hidden so the
            // form can be submitted again.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "发送失败，无法连接服务器。请稍后重试", Toast.LENGTH_LONG).show();
                sendingMaskLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_SELECT_CODE:
                if (resultCode == RESULT_OK) {
                    Uri selectedImage = data.getData();
                    // The path is resolved before the bitmap is decoded, so picturePath is set
                    // even if the preview below fails.
                    picturePath = parseImgUriToImgPath(selectedImage);
                    //显示
                    Bitmap selectedImageBP = null;
                    try {
                        // The full bitmap is decoded from the content URI for the preview, and any
                        // exception is only printed.
                        selectedImageBP = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        addPic.setImageBitmap(selectedImageBP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Queries the content provider for the DATA column of the picked URI and returns the first
     * row's value, which beginSubmit wraps in a File for upload.
     */
    private String parseImgUriToImgPath(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();

        return picturePath;
    }
}
