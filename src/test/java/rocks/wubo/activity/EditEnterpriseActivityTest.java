package rocks.wubo.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditEnterpriseActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        TestServer.reset();
        TestServer.enterprise(app, "13900000013", "物博茶叶公司");
    }

    /** 像企业账户列表那样打开修改界面，填 value，点保存 */
    private EditEnterpriseActivity save(String editName, String value) {
        Intent intent = new Intent(app, EditEnterpriseActivity.class).putExtra("editName", editName)
                .putExtra("content", prefs.getString("companyName", ""));
        EditEnterpriseActivity activity = Robolectric.buildActivity(EditEnterpriseActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editEnter_editText)).setText(value);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        return activity;
    }

    private static String error(EditEnterpriseActivity activity) {
        CharSequence error = ((EditText) activity.findViewById(R.id.editEnter_editText)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void companyNameMustBeFourToTwentyChineseOrLatinLetters() {
        assertEquals("此项不能为空", error(save("企业名称", "")));
        assertEquals("企业名称应为4-20位汉字或字母", error(save("企业名称", "物博")));
        assertEquals("企业名称应为4-20位汉字或字母", error(save("企业名称", "物博茶叶2号公司")));
        assertEquals("企业名称应为4-20位汉字或字母", error(save("企业名称", "ABCDEFGHIJKLMNOPQRSTU")));
        assertNull(error(save("企业名称", "Wubo茶叶")));
        // 等它的回复到来，免得落到下一个测试里
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void aReplyOtherThan140KeepsTheScreenAndPrefs() {
        prefs.edit().putString("userid", "u999").commit();
        EditEnterpriseActivity activity = save("企业地址", "上海市1号");
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("北京市东城区测试路1号", prefs.getString("companyAddress", null));
    }
}
