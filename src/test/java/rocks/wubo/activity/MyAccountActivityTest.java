/*
 * Robolectric tests of the account screen. Each test registers a fresh account on the test server,
 * opens MyAccountActivity, waits for its asynchronous loads, and then drives the sub-screens it
 * starts by building them from the started intents or by feeding results back. The "userInfo"
 * preferences show what the screen stored, such as the head picture path, the nickname and the
 * verify flag. TestServer.call checks the same change on the server side.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import rocks.wubo.Gallery;
import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.common.http.api.WuboApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Same name and same process as the activities, so a value they commit under "userInfo" can be
     * read here without reopening the file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the server's reset state and not from
        // accounts made by earlier tests.
        TestServer.reset();
        // Installed first so that Gallery.add can place pictures which the album screen then
        // lists; one add shows as "Camera(1)".
        Gallery.install();
    }

    /** 企业账户列表各行，"名称:内容" 用 | 连起来 */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        // Asks the adapter for each row view directly instead of reading the list's children, so
        // rows count even before the ListView has laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // No separator before the first row; rows named A and B with contents x and y give
            // "A:x|B:y".
            rows.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.myaccount_name_textview)).getText())
                    .append(':').append(((TextView) row.findViewById(R.id.myaccount_content_textview)).getText());
        }
        return rows.toString();
    }

    /** 点列表第 position 行，返回它打开的界面 screen */
    private static Intent tap(Activity activity, ListView list, int position, Class<?> screen) {
        // The click goes to the list's item listener with a null view, and position is used as
        // both the position and the id.
        list.performItemClick(null, position, position);
        // Takes the next started activity off Robolectric's queue; if the tap started nothing this
        // is null and the next line throws on it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** 点头像，再点弹出菜单里的按钮 */
    private static void tapHeadMenu(Activity activity, int button) {
        activity.findViewById(R.id.cover_user_photo_my_account).performClick();
        // The popup is looked up as the latest one the application shadow saw, so this has to
        // follow the head click directly.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
    }

    @Test
    public void enterpriseAccountEditsVerifiesAndChangesTheHead() {
        // The returned userid is later matched against the saved head path and the server's user
        // record.
        String userid = TestServer.enterprise(app, "13900000009", "物博茶叶公司");
        // One picture goes into the "Camera" album; its Uri is returned later as the picker result
        // on the verification form.
        Uri licence = Gallery.add("Camera", "licence.png");
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.list_view_user_info);
        // The list fills asynchronously, so this waits for the last row before comparing the whole
        // list.
        Wait.until(() -> rows(list).endsWith("未通过原因:尚未提交认证资料"));
        assertEquals("企业名称:物博茶叶公司|企业地址:北京市东城区测试路1号|企业电话:01012345678|审核状态:审核未通过"
                + "|未通过原因:尚未提交认证资料", rows(list));

        // Row 0 is the company name; the edit screen is built from the intent the tap produced, so
        // it gets the same extras.
        Intent editName = tap(activity, list, 0, EditEnterpriseActivity.class);
        EditEnterpriseActivity edit = Robolectric.buildActivity(EditEnterpriseActivity.class, editName).setup().get();
        ((EditText) edit.findViewById(R.id.editEnter_editText)).setText("物博好茶公司");
        // Saving is a menu action, and waiting for isFinishing lets the save complete before
        // anything is checked.
        shadowOf(edit).clickMenuItem(R.id.action_settings);
        Wait.until(edit::isFinishing);
        // Pause then resume replays the return from the edit screen, so the account screen
        // refreshes before the nickname is read.
        controller.pause().resume();
        assertEquals("物博好茶公司", ((TextView) activity.findViewById(R.id.text_view_nickname_or_company_name_my_account)).getText().toString());
        // A fresh login on the server confirms that the new company name was stored there and is
        // not only shown on screen.
        assertTrue(TestServer.call("users/dologin", "username", "13900000009", "password", "123456",
                "client_id", "mobile-client").contains("\"companyName\":\"物博好茶公司\""));

        // The resume reloads the list, so this waits for the reason row again before tapping a row
        // by index.
        Wait.until(() -> rows(list).endsWith("尚未提交认证资料"));
        // In the unverified state, row 3 (the status row) opens the verification form.
        Intent verify = tap(activity, list, 3, SubmitEntVerifActivity.class);
        SubmitEntVerifActivity submit = Robolectric.buildActivity(SubmitEntVerifActivity.class, verify).setup().get();
        ((EditText) submit.findViewById(R.id.submit_ent_verif_licenceNo)).setText("123456789012345");
        ((EditText) submit.findViewById(R.id.submit_ent_verif_legal_person)).setText("张三");
        submit.findViewById(R.id.submit_ent_verif_bt_add_pic).performClick();
        // The add-picture click starts a picker; answering that same intent with RESULT_OK and the
        // licence Uri as data delivers the chosen file.
        shadowOf(submit).receiveResult(shadowOf(submit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(licence));
        submit.findViewById(R.id.submit_ent_verif_submit_button).performClick();
        Wait.until(submit::isFinishing);
        controller.pause().resume();
        assertTrue(rows(list).endsWith("审核状态:等待审核"));
        // The server now holds isVerify 0 while the list shows the waiting-for-review status.
        assertTrue(TestServer.call("user/" + userid).contains("\"isVerify\":0"));

        // The photo button of the head menu opens the album screen.
        tapHeadMenu(activity, R.id.item_popupwindows_Photo);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        ImageBucketActivity album = Robolectric.buildActivity(ImageBucketActivity.class, pick).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.image_bucket_grid);
        // Only one picture was added to Camera, so the first bucket is named Camera(1).
        assertEquals("Camera(1)", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
        // Two clicks at position 0 have to leave the album with RESULT_OK, which the next
        // assertion checks.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The data is null, so whatever head the account screen uploads cannot come from this
        // intent's data.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, null);
        // The empty default keeps the wait polling until a path such as head/u1_... for userid u1
        // has been saved.
        Wait.until(() -> prefs.getString("head", "").startsWith("head/" + userid + "_"));
        // The server's user record must contain exactly the path saved in prefs.
        assertTrue(TestServer.call("users/show_user", "userid", userid).contains(prefs.getString("head", "")));
    }

    @Test
    public void personalAccountShowsAndRenamesTheNickname() {
        String userid = TestServer.personal(app, "13900000010", "小明");
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView nickname = (TextView) activity.findViewById(R.id.text_view_nickname_or_company_name_my_account);
        assertEquals("小明", nickname.getText().toString());
        assertEquals("账号：13900000010", ((TextView) activity.findViewById(R.id.text_view_user_name_my_account)).getText().toString());

        nickname.performClick();
        // The latest dialog is the rename prompt; its input sits as child 0 of the appcompat
        // custom frame.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        FrameLayout custom = (FrameLayout) dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText("小红");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on prefs, so the label and the server are checked only after the new name
        // has been stored.
        Wait.until(() -> "小红".equals(prefs.getString("nickname", null)));
        assertEquals("小红", nickname.getText().toString());
        assertTrue(TestServer.call("users/show_user", "userid", userid).contains("\"nickname\":\"小红\""));
    }

    @Test
    public void approvalFromTheServerShowsTheLicenceRowsThenComesFromPrefs() {
        String userid = TestServer.enterprise(app, "13900000029", "认证公司");
        // A one-element array lets the anonymous handler set a flag that the lambda below reads.
        final boolean[] submitted = {false};
        // Submits verification straight through the API with a stub picture, without the form; the
        // string "null" is passed as-is.
        WuboApi.enterpriseVerify(new File("stubs/catalogue/pic/product/p1.png"), "123456789012345", "李四", "null", userid,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        submitted[0] = true;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    }
                });
        Wait.until(() -> submitted[0]);
        // Approval happens only on the server, so the activity opened next has to learn the status
        // from it.
        TestServer.server().approveVerification(userid);
        String approved = "营业执照号:123456789012345|法人代表:李四|审核状态:审核通过";
        ListView list = (ListView) Robolectric.buildActivity(MyAccountActivity.class).setup().get().findViewById(R.id.list_view_user_info);
        Wait.until(() -> rows(list).endsWith(approved));
        // The default 2 differs from the expected 1, so a missing key fails the assertion.
        assertEquals(1, prefs.getInt("isVerify", 2));
        long settled = System.currentTimeMillis() + 300; // onResume's status request answers too
        Wait.until(() -> System.currentTimeMillis() > settled);
        String all = "企业名称:认证公司|企业地址:北京市东城区测试路1号|企业电话:01012345678|" + approved;
        assertEquals(all, rows(list));

        // A second screen is compared at once, without any wait, so its approved rows must already
        // be there when setup returns.
        ListView again = (ListView) Robolectric.buildActivity(MyAccountActivity.class).setup().get().findViewById(R.id.list_view_user_info);
        assertEquals(all, rows(again));
    }

    @Test
    public void headChangesThroughTheCamera() {
        String userid = TestServer.enterprise(app, "13900000039", "拍照公司");
        // Marked as mounted so the camera path has external storage to write the shot to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        tapHeadMenu(activity, R.id.item_popupwindows_camera);
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 40x30 bitmap under the "data" extra is the camera's reply.
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, shot);
        Wait.until(() -> prefs.getString("head", "").startsWith("head/" + userid + "_"));
    }

    @Test
    public void unwritablePhotoFolderKeepsTheHead() throws Exception {
        TestServer.enterprise(app, "13900000059", "存储公司");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file takes the folder's name, so the folder cannot be created as a directory;
        // createNewFile returns true only if nothing was there.
        File folder = new File(Environment.getExternalStorageDirectory(), "meitian_photos");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        tapHeadMenu(activity, R.id.item_popupwindows_camera);
        Intent shot = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, shot);
        // The failure is shown as a toast, and the head stays at the default path.
        assertEquals("拍照失败", ShadowToast.getTextOfLatestToast());
        assertEquals("head/default.png", prefs.getString("head", null));
    }

    @Test
    public void leavingTheAlbumKeepsTheHead() {
        TestServer.enterprise(app, "13900000049", "相册公司");
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        tapHeadMenu(activity, R.id.item_popupwindows_Photo);
        // A cancelled album result with no data must leave the head untouched.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("head/default.png", prefs.getString("head", null));
    }
}
