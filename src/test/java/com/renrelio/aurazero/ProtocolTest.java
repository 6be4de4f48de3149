/*
 * Checks the bytes CmdManager frames for two commands against exact arrays, and which replies
 * SppDecodeHolder.decodeData turns into broadcasts, read back from Robolectric's record of the
 * application's broadcasts.
 */
package com.renrelio.aurazero;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrelio.aurazero.bluetooth.CmdManager;
import com.renrelio.aurazero.bluetooth.SppDecodeHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /**
     * Clearing first leaves only the broadcasts this one frame produced; the whole array length is
     * passed as the byte count.
     */
    private static List<Intent> decode(int... frame) {
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        SppDecodeHolder.decodeData(bytes(frame), frame.length);
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void commandsCarryLengthSumAndEscapeTheFrameBytes() {
        // 01, length 3, 0x31, sum 0x34 -> the length's 03 is escaped
        assertArrayEquals(bytes(1, 3, 6, 0, 0x31, 0x34, 0, 2), CmdManager.getLightCurrentLevelCmd());
        // colour 01 02 03: length 6, sum 6 + 0x35 + 1 + 2 + 3 = 0x41
        assertArrayEquals(bytes(1, 6, 0, 0x35, 3, 4, 3, 5, 3, 6, 0x41, 0, 2),
                CmdManager.getSetColorCmd(bytes(1, 2, 3)));
    }

    @Test
    public void decodeBroadcastsOnlyWellFormedSuccessfulReplies() {
        // CHECK reply to 0x31: success, level 0x64
        List<Intent> level = decode(1, 5, 0, 4, 0x31, 0x55, 0x64, 0xEF, 0, 2);
        // Exactly one broadcast comes from the well-formed reply.
        assertEquals(1, level.size());
        // 0x64 is 100; the default of -1 makes a missing extra fail rather than pass.
        assertEquals(100, level.get(0).getIntExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, -1));

        // The same frame with 0xAA where the reply above has 0x55 gives no broadcast.
        assertTrue("error status", decode(1, 5, 0, 4, 0x31, 0xAA, 0x64, 0, 0, 2).isEmpty());
        assertTrue("too few bytes", decode(1, 4, 2, 0).isEmpty());
        // A 0x33 reply with only ten values after its status byte is expected to be dropped.
        assertTrue("short timer block", decode(1, 15, 0, 4, 0x33, 0x55, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 0, 0, 2).isEmpty());
    }
}
