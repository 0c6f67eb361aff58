/*
 * Compose screen that posts a text and an optional gallery picture for the scanned code given by
 * the "qrcode" and "qrtype" extras. Tapping the image opens the gallery picker, and
 * onActivityResult turns the chosen Uri into a file path kept in picturePath and previews it.
 * Publishing checks that the text is not empty, calls WuboUtil.verifyToken, then sends the user
 * id, code, type, text, file and access token from the "userInfo" preferences through
 * WuboApi.writeBlog. On a success rtCode the screen returns RESULT_OK to its caller and closes;
 * otherwise it stays open with a toast.
 */
package rocks.wubo.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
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
 * 撰写物博：为扫到的码（qrcode、qrtype）写一段文字，可配一张相册图片；发布成功后返回 result = RESULT_OK
 */
public class WriteBlogActivity extends SwipeBackActivity {

    private EditText mContent;
    private ImageView mPicture;

    /** 相册选图的请求码 */
    private static final int PICK_PICTURE = 1;
    /** 未选图片时为 null，发布时不带图片 */
    private String picturePath = null;
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_blog);
        //启用滑动返回
        mSwipeBackLayout = getSwipeBackLayout();
        WuboUtil.getSwipeBackLayout(this, mSwipeBackLayout);
        initToolbar();
        mContent = (EditText) findViewById(R.id.write_blog_content);
        mPicture = (ImageView) findViewById(R.id.write_blog_picture);
        mPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK on the external images Uri asks a gallery app for one image; the
                // answer comes back in onActivityResult under PICK_PICTURE.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                try {
                    startActivityForResult(intent, PICK_PICTURE);
                } catch (ActivityNotFoundException ex) {
                    // With no app able to handle the pick, a toast asks the user to install a
                    // photo manager and picturePath stays as it was.
                    Toast.makeText(getApplicationContext(), getResources().getText(R.string.install_photo_manager), Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.write_blog_publish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    // 发布物博
    private void publish() {
        String content = mContent.getText().toString();
        // Empty or null text stops here with an inline error on the field and no request; text
        // made only of spaces still counts as content.
        if (TextUtils.isEmpty(content)) {
            mContent.setError(getString(R.string.error_field_required));
            mContent.requestFocus();
            return;
        }
        // 判断token是否失效
        WuboUtil.verifyToken(this);
        SharedPreferences preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        // picturePath keeps the last chosen image, so picking again replaces it; null sends no
        // file.
        File picture = picturePath == null ? null : new File(picturePath);
        // userid and access_token fall back to null when they are missing from preferences; qrcode
        // and qrtype come from the Intent that started this screen.
        WuboApi.writeBlog(preferences.getString("userid", null), getIntent().getStringExtra("qrcode"),
                getIntent().getStringExtra("qrtype"), content, picture, preferences.getString("access_token", null),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            String str = new String(responseBody, "UTF-8");
                            JSONObject jsonObject = (JSONObject) new JSONTokener(str).nextValue();
                            // Only a success rtCode closes the screen; any other code leaves the
                            // text and picture in place so the user can publish again.
                            if (jsonObject.getInt("rtCode") == RtCodes.REQUEST_SUCCESS) {
                                // TimelineActivity 读 extra "result"
                                Intent data = new Intent();
                                data.putExtra("result", RESULT_OK);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                Toast.makeText(WriteBlogActivity.this, jsonObject.getString("rtMsg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // On a transport failure the screen stays open with its text and picture.
                        Toast.makeText(WriteBlogActivity.this, getString(R.string.failed_to_connect), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick comes back with another resultCode and keeps any earlier picture.
        if (requestCode == PICK_PICTURE && resultCode == RESULT_OK) {
            // 上传要文件路径：从相册 Uri 查出 DATA 列
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            // The query asks only for the DATA column, so the first row holds the file path of the
            // picked Uri and getColumnIndex finds it by name.
            cursor.moveToFirst();
            picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            cursor.close();
            ImageLoader.getInstance().displayImage("file://" + picturePath, mPicture);
        }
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
        mToolBarTextView.setText(R.string.title_activity_write_blog);
    }
}
