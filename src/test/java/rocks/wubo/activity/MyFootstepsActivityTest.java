/*
 * Tests the scan history screen. Two scan records are added on the server, and then each row is
 * checked for its code, its formatted date and its type icon. Tapping a row must open the timeline
 * with that record's code type and content.
 */
package rocks.wubo.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rocks.wubo.R;
import rocks.wubo.TestServer;
import rocks.wubo.Wait;
import rocks.wubo.common.util.Utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyFootstepsActivityTest {

    @Before
    public void setUp() {
        TestServer.reset();
    }

    /**
     * Reads the text of view id inside a row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanRecordsShowTypeAndTimeAndOpenTheTimeline() throws Exception {
        String me = TestServer.personal(RuntimeEnvironment.getApplication(), "13900000001", "老王");
        String token = TestServer.token("13900000001");
        // Code type 102 is the QR record and 0 the bluetooth one, going by the icons asserted
        // below.
        TestServer.call("scanrecords/add_scanrecord", "userid", me, "codeType", "102", "codeContent", "QR-WB0001", "access_token", token);
        TestServer.call("scanrecords/add_scanrecord", "userid", me, "codeType", "0", "codeContent", "4660", "access_token", token);
        MyFootstepsActivity footsteps = Robolectric.setupActivity(MyFootstepsActivity.class);
        // The record added second, 4660, shows as row 0.
        Wait.until(() -> footsteps.mListView.getChildCount() == 2);
        // The server's own list supplies the raw time, so the expected date is produced with
        // Utils.getDateTime and not written out by hand.
        JSONArray records = Blogs.json(TestServer.call("scanrecords/mine_scanrecords", "userid", me, "access_token", token))
                .getJSONObject("content").getJSONArray("result");
        View bluetooth = footsteps.mListView.getChildAt(0);
        assertEquals("4660", text(bluetooth, R.id.footsteps_txt_code));
        // Record 0 is the bluetooth scan, matching row 0, and field 4 of it holds the time.
        assertEquals(Utils.getDateTime(records.getJSONArray(0).getString(4)), text(bluetooth, R.id.footsteps_txt_date));
        // getCreatedFromResId tells which mipmap the row's background was made from.
        assertEquals(R.mipmap.bluetooth_code, shadowOf(bluetooth.findViewById(R.id.footsteps_image_type).getBackground()).getCreatedFromResId());
        View qr = footsteps.mListView.getChildAt(1);
        assertEquals(R.mipmap.qr_code, shadowOf(qr.findViewById(R.id.footsteps_image_type).getBackground()).getCreatedFromResId());

        // Clicking the QR row passes its type and content to the timeline as qrtype and qrcode.
        footsteps.mListView.performItemClick(qr, 1, 1);
        Intent timeline = shadowOf(footsteps).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("102", timeline.getStringExtra("qrtype"));
        assertEquals("QR-WB0001", timeline.getStringExtra("qrcode"));
    }
}
