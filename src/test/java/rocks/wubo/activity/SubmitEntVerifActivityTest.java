/*
 * Checks the form validation of SubmitEntVerifActivity and what happens when a picked photo is
 * gone by the time of sending. submit fills the licence-number and legal-person fields and presses
 * the submit button. A licence photo is picked by clicking the add-picture button and answering
 * the started picker intent with a URI from Gallery.add. The first test walks the empty and
 * malformed inputs, and the second deletes the chosen photo file before sending. Both tests end
 * with the sending mask hidden.
 */
package rocks.wubo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import rocks.wubo.Gallery;
import rocks.wubo.R;
import rocks.wubo.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubmitEntVerifActivityTest {

    /**
     * Each test sets this before calling field or submit.
     */
    private SubmitEntVerifActivity activity;

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void submit(String licenceNo, String legalPerson) {
        field(R.id.submit_ent_verif_licenceNo).setText(licenceNo);
        field(R.id.submit_ent_verif_legal_person).setText(legalPerson);
        activity.findViewById(R.id.submit_ent_verif_submit_button).performClick();
    }

    @Test
    public void licenceNumberLegalPersonAndPhotoAreChecked() {
        // Gallery.install runs before the activity is built so that the picker result can carry a
        // URI made by Gallery.add.
        Gallery.install();
        activity = Robolectric.buildActivity(SubmitEntVerifActivity.class).setup().get();
        // With both fields empty and no photo, each field gets the required error, focus moves to
        // the legal-person field, and a toast asks for a licence photo.
        submit("", "");
        assertEquals("此项不能为空", field(R.id.submit_ent_verif_licenceNo).getError().toString());
        assertEquals("此项不能为空", field(R.id.submit_ent_verif_legal_person).getError().toString());
        assertTrue(field(R.id.submit_ent_verif_legal_person).hasFocus());
        assertEquals("请选择营业执照照片", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.submit_ent_verif_bt_add_pic).performClick();
        // Replaying the picker's result with RESULT_OK attaches a photo, so later submits are
        // judged only on the licence number.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Gallery.add("Camera", "licence.png")));
        // Each value breaks the fifteen-digit rule: 14 digits, 16 digits, a letter at the end, and
        // a space inside 15 characters.
        for (String wrong : new String[]{"12345678901234", "1234567890123456", "12345678901234a", "123456789 12345"}) {
            // Clearing the error first makes each pass prove that this submit set the message
            // again.
            field(R.id.submit_ent_verif_licenceNo).setError(null);
            submit(wrong, "张三");
            assertEquals("营业执照号应为15位数字", field(R.id.submit_ent_verif_licenceNo).getError().toString());
        }
        // A rejected form must not leave the sending mask showing.
        assertEquals(View.GONE, activity.findViewById(R.id.rlayout_sending_mask).getVisibility());
    }

    @Test
    public void licencePhotoGoneBeforeSendingSaysSo() {
        Gallery.install();
        activity = Robolectric.buildActivity(SubmitEntVerifActivity.class).setup().get();
        activity.findViewById(R.id.submit_ent_verif_bt_add_pic).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Gallery.add("Camera", "gone.png")));
        // The photo is removed after it was picked, so the upload fails when it tries to read the
        // file.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Camera/gone.png").delete());
        submit("123456789012345", "张三");
        // That failure surfaces as the cannot-connect toast, and the mask is hidden again.
        Wait.until(() -> "发送失败，无法连接服务器。请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.rlayout_sending_mask).getVisibility());
    }
}
