/*
 * Feeds byte frames through DecodeUtil the way a Message delivers them. decodeToHexString turns
 * the bytes in msg.obj into comma-separated two-digit hex, and decodeHex with source 1 parses that
 * text into a map holding a data type and data. The tests check the type for each kind of frame,
 * -1 for unknown or short frames, an empty map for another source, and the hex formatting.
 */
package rocks.wubo.common;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DecodeUtilTest {

    /**
     * Ints are narrowed to bytes so that values above 0x7f, such as 0xff, can be written plainly.
     */
    private static Map<String, Object> decode(int... bytes) {
        byte[] frame = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            frame[i] = (byte) bytes[i];
        }
        Message msg = new Message();
        msg.obj = frame;
        return DecodeUtil.decodeHex(DecodeUtil.decodeToHexString(msg), 1);
    }

    @Test
    public void framesDecodeByType() {
        assertEquals(DecodeUtil.DATATYPE_STARTFRAME, decode(0xff, 0x04, 0x03, 0x00).get(DecodeUtil.DATATYPE));
        Map<String, Object> code = decode(0xff, 0x07, 0x02, 0x00, 0x02, 0x12, 0x34);
        assertEquals(DecodeUtil.DATATYPE_LOGICALCODE, code.get(DecodeUtil.DATATYPE));
        // The two data bytes 0x12 and 0x34, read high byte first, give 0x12 × 256 + 0x34 = 4608 +
        // 52 = 4660.
        assertEquals(4660, code.get(DecodeUtil.DATA));
        assertEquals(DecodeUtil.DATATYPE_BATTERY, decode(0xff, 0x09, 0x03, 0, 0, 0, 0, 0, 0).get(DecodeUtil.DATATYPE));
        assertEquals(DecodeUtil.DATATYPE_HEARTBEAT, decode(0xff, 0x04, 0xee, 0x00).get(DecodeUtil.DATATYPE));
    }

    @Test
    public void badFramesAreMinusOneAndOtherSourcesEmpty() {
        assertEquals(-1, decode(0xff, 0x04, 0x7f, 0x00).get(DecodeUtil.DATATYPE));
        // a logistics-code frame that claims two data bytes but holds one
        assertEquals(-1, decode(0xff, 0x06, 0x02, 0x00, 0x02, 0x12).get(DecodeUtil.DATATYPE));
        // Source 2 gives an empty map, even for a frame that source 1 reads as a start frame.
        assertTrue(DecodeUtil.decodeHex("ff,04,03,00,", 2).isEmpty());
    }

    @Test
    public void bytesFromF1UpKeepTwoHexDigits() {
        Message msg = new Message();
        msg.obj = new byte[]{(byte) 0xff, 0x05, 0x02, (byte) 0xf1, 0x0a};
        // Each byte, including 0xf1 and 0x0a, becomes two lowercase hex digits followed by a
        // comma, and the trailing comma is kept.
        assertEquals("ff,05,02,f1,0a,", DecodeUtil.decodeToHexString(msg));
    }
}
