/*
 * Builds outgoing command frames and parses incoming ones for the serial link. A frame holds a
 * start byte, a two-byte little-endian length, a command byte, optional data, a two-byte
 * little-endian checksum and an end byte. Any start, end or escape byte inside the frame is sent
 * as a two-byte escape pair. SPPService's read thread feeds each raw read to decodeData, which
 * cuts out a start-to-end span and unescapes it. For a check-command reply that reports
 * acceptance, it turns the payload into an app broadcast chosen by the sub-command byte.
 */
package com.renrelio.aurazero.bluetooth;

import android.content.Intent;
import android.util.Log;

import com.renrelio.aurazero.AuroZeroApplication;
import com.renrelio.aurazero.Constant;
import com.renrelio.aurazero.util.Logg;
import com.renrelio.aurazero.util.StringUtils;

public class SppDecodeHolder {
    public final static String TAG = "octopus.SppDecodeHolder";

    public static byte[] encodeCmd(final SppProc.CMD_TYPE cmd_type, byte[] cmd_data) {

        // Only the low 8 bits of the command value are written to the frame.
        int cmd = cmd_type.value();
        boolean cmdData_f = cmd_data != null;

        byte[] frame = null;
        // The seven fixed bytes are the start byte, two length bytes, the command byte, two
        // checksum bytes and the end byte.
        if (cmdData_f) {
            frame = new byte[7 + cmd_data.length];
        } else {
            frame = new byte[7];
        }

        frame[0] = SppProc.PACK_PREFIX;
        // The length field is frame.length - 4, which counts the command byte, the data and the
        // two checksum bytes. With two data bytes the frame is 9 long and the field is 5, stored
        // as 0x05 then 0x00.
        frame[1] = (byte) ((frame.length - 4) & 0x00FF);
        frame[2] = (byte) (((frame.length - 4) >>> 8) & 0x00FF);
        frame[3] = (byte) (cmd & 0x00FF);
        if (cmdData_f) {
            for (int i = 0; i < cmd_data.length; i++) {
                frame[4 + i] = cmd_data[i];
            }
        }
        int checkSum = 0;
        // Sums bytes 1 through length-3 as unsigned values, modulo 65536. That covers the length,
        // command and data bytes plus the checksum's own low slot, which is still zero at this
        // point. For length field 5, command C and data 1, 2, the sum is 5 + 0 + C + 1 + 2.
        for (int i = 1; i < (frame.length - 2); i++) {
            checkSum = ((checkSum + (frame[i] & 0x00FF)) & 0xFFFF);
        }
        frame[frame.length - 3] = (byte) (checkSum & 0x00FF);
        frame[frame.length - 2] = (byte) ((checkSum >>> 8) & 0x00FF);
        frame[frame.length - 1] = SppProc.PACK_SUFFIX;

        // escape bytes 1, 2 and 3 between the start and end bytes
        byte[] sendcmd = new byte[frame.length * 2];

        // sendcmd is twice the frame length, which is enough because each inner byte becomes at
        // most two. The start and end bytes are copied unescaped so the frame edges stay
        // recognisable.
        int count = 0;
        sendcmd[count++] = SppProc.PACK_PREFIX;
        for (int i = 1; i < (frame.length - 1); i++) {
            if (frame[i] == SppProc.PACK_PREFIX) {
                sendcmd[count++] = SppProc.PACK_REPLACE_PREFIX;
                sendcmd[count++] = SppProc.PACK_REPLACE_A;
            } else if (frame[i] == SppProc.PACK_SUFFIX) {
                sendcmd[count++] = SppProc.PACK_REPLACE_PREFIX;
                sendcmd[count++] = SppProc.PACK_REPLACE_B;
            } else if (frame[i] == SppProc.PACK_REPLACE_PREFIX) {
                sendcmd[count++] = SppProc.PACK_REPLACE_PREFIX;
                sendcmd[count++] = SppProc.PACK_REPLACE_C;
            } else {
                sendcmd[count++] = frame[i];
            }
        }
        sendcmd[count++] = SppProc.PACK_SUFFIX;
        // Trims the buffer to the bytes actually written.
        byte[] sendbuf = new byte[count];
        for (int i = 0; i < count; i++) {
            sendbuf[i] = sendcmd[i];
        }
        return sendbuf;
    }

    public static void decodeData(byte[] dataStr, int len) {

        if ((dataStr == null) || (len == 0))
            return;
        byte[] readBufk = new byte[len];

        for (int i = 0; i < len; i++) {
            readBufk[i] = dataStr[i];
        }

        byte[] readdata = null;
        {
            // Fewer than 5 bytes cannot hold a frame, so they are dropped.
            if ((readBufk == null) || (readBufk.length < 5))
                return;

            // Each start byte moves startpos. Each end byte after it copies startpos through that
            // end byte into readdata, replacing any earlier span, so only the last such span in
            // this read is parsed. Bytes before the first start byte are ignored.
            int startpos = -1;
            for (int i = 0; i < readBufk.length; i++) {
                if (readBufk[i] == SppProc.PACK_PREFIX)
                    startpos = i;
                else if (readBufk[i] == SppProc.PACK_SUFFIX) {
                    if ((startpos >= 0) && (i > 0) && (i > startpos)) {
                        int pos = 0;
                        readdata = new byte[i - startpos + 1];
                        int start = startpos;
                        while (pos < readdata.length) {
                            readdata[pos++] = readBufk[start++];
                        }
                    }
                }
            }
            if (readdata != null) {
                // Escapes are undone only after the span is cut out, because escaped content
                // cannot contain a raw start or end byte.
                readdata = unescape(readdata);
                if ((readdata != null) && (readdata.length >= 6)) {
                    Logg.i(TAG, "接收的原始数据 : " + StringUtils.getHex(readdata));
                    if ((readdata[0] == SppProc.PACK_PREFIX) && (readdata[readdata.length - 1] == SppProc.PACK_SUFFIX)) {

                        int packetlength = getIntInByteArray(readdata, 1);
                        if (packetlength == -1)
                            return;

                        // In a reply, byte 3 is the frame command, byte 4 the sub-command being
                        // answered, byte 5 a status byte, and the payload starts at byte 6. Frames
                        // with any other frame command are dropped without action.
                        int frameCmd = getByteInByteArray(readdata, 3);
                        if (frameCmd == SppProc.CMD_TYPE.SPP_COMMAND_CHECK.value()) {
                            boolean isSuccess = getByteInByteArray(readdata, 5) == SppProc.PACK_ACCEPT;
                            int cmd = getByteInByteArray(readdata, 4);
                            if (isSuccess) {
                                // Sub-commands are handled only when the status byte equals
                                // PACK_ACCEPT. A payload byte missing from a short frame reads as
                                // -1 and is broadcast as -1.
                                switch (cmd) {
                                    // 0x31 broadcasts one payload byte as the light-level extra.
                                    case 0x31: {
                                        int lightLevel = getByteInByteArray(readdata, 6);
                                        Logg.i(TAG, "获取的灯光亮度 : " + lightLevel);
                                        Intent intent = new Intent(Constant.ACTION_LIGHT_FRAGMENT_LEVEL);
                                        intent.putExtra(Constant.EXTRA_LIGHT_FRAGMENT_LEVEL, lightLevel);
                                        AuroZeroApplication.getInstance().sendBroadcast(intent);
                                    }
                                    break;
                                    // 0x51 sends payload bytes 6 to 8 as a three-element int
                                    // array.
                                    case 0x51: {
                                        int[] lightcolor = new int[3];
                                        lightcolor[0] = getByteInByteArray(readdata, 6);
                                        lightcolor[1] = getByteInByteArray(readdata, 7);
                                        lightcolor[2] = getByteInByteArray(readdata, 8);
                                        Intent intent = new Intent(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR);
                                        intent.putExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR, lightcolor);
                                        AuroZeroApplication.getInstance().sendBroadcast(intent);

                                    }
                                    break;
                                    // 0x33 needs the full 18-byte payload, 24 bytes in all, or
                                    // nothing is sent; the raw bytes are broadcast without
                                    // parsing.
                                    case 0x33: {
                                        if (readdata.length < 6 + 18)
                                            break;
                                        byte[] alarm_data = new byte[18];
                                        for (int i = 0; i < 18; i++) {
                                            alarm_data[i] = readdata[i + 6];
                                        }
                                        Intent intent = new Intent(Constant.ACTION_TIMEACTIVITY_DATA_COME);
                                        intent.putExtra(Constant.EXTRA_TIMEACTIVITY_DATA_COME, alarm_data);
                                        AuroZeroApplication.getInstance().sendBroadcast(intent);

                                    }
                                    break;
                                    case 0x70: {
                                        if (readdata.length < 5 + 6)
                                            break;
                                        // The copy starts at index 5, so newData[0] is the status
                                        // byte and the 5 bytes after it are payload. It needs at
                                        // least 11 bytes.
                                        byte[] newData = new byte[6];
                                        System.arraycopy(readdata, 5, newData, 0, 6);
                                        Log.i("Tag", "socketMeasure------>-------->>-->--->" + getByteInByteArray(newData, 1));

                                        Intent intent = new Intent(Constant.ACTION_SOCKET_MEASURE);
                                        intent.putExtra(Constant.ACTION_SOCKET_MEASURE_EXTRA, newData);
                                        AuroZeroApplication.getInstance().sendBroadcast(intent);
                                    }
                                    break;
                                    // 0x71 carries no payload, so the broadcast itself is the
                                    // whole message.
                                    case 0x71:
                                        Intent intent = new Intent(Constant.ACTION_SOCKET_MEASURE_I);
                                        AuroZeroApplication.getInstance().sendBroadcast(intent);
                                        break;
                                    // 0x52 broadcasts one payload byte as the mode extra.
                                    case 0x52: {
                                        int lightMode = getByteInByteArray(readdata, 6);
                                        Intent modeIntent = new Intent(Constant.ACTION_LIGHT_COLORACTIVITY_LIGHTMODE);
                                        modeIntent.putExtra(Constant.EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTMODE, lightMode);
                                        AuroZeroApplication.getInstance().sendBroadcast(modeIntent);
                                    }
                                    break;
                                    default:
                                        break;
                                }
                            }
                            return;

                        }


                    }
                }
            }
        }
    }

    // undo the escaping done by encodeCmd
    private static byte[] unescape(byte[] bt) {
        // Rejects input that does not start with the start byte and end with the end byte.
        if ((bt[0] != SppProc.PACK_PREFIX) || (bt[bt.length - 1] != SppProc.PACK_SUFFIX) || (bt.length < 3))
            return null;

        byte[] unescaped = new byte[bt.length];
        int pos = 0;
        for (int i = 0; i < bt.length; i++) {
            // An escape byte and the byte after it become one byte: A gives the start byte, B the
            // end byte and C the escape byte itself. An escape followed by any other byte drops
            // both, and an escape at the very end is dropped. For start, x, escape, A, end the
            // result is start, x, start, end.
            if (bt[i] == SppProc.PACK_REPLACE_PREFIX) {
                if (++i >= bt.length) {
                    break;
                }
                if (bt[i] == SppProc.PACK_REPLACE_A) {
                    unescaped[pos++] = SppProc.PACK_PREFIX;
                } else if (bt[i] == SppProc.PACK_REPLACE_B) {
                    unescaped[pos++] = SppProc.PACK_SUFFIX;
                } else if (bt[i] == SppProc.PACK_REPLACE_C) {
                    unescaped[pos++] = SppProc.PACK_REPLACE_PREFIX;
                }
            } else {
                unescaped[pos++] = bt[i];
            }
        }
        // The result is never longer than the input; the unused tail is trimmed.
        byte[] res = new byte[pos];

        for (int i = 0; i < res.length; i++) {
            res[i] = unescaped[i];
        }
        return res;
    }

    private static int getIntInByteArray(byte[] data, int point) {
        int numl = getByteInByteArray(data, point);
        int numh = getByteInByteArray(data, point + 1);
        if ((numl == -1) || (numh == -1))
            return -1;
        // Reads the low byte first: 0x05 then 0x01 gives 5 + 256 = 261. Returns -1 if either byte
        // is missing.
        return (numl + (numh << 8));
    }

    private static int getByteInByteArray(byte[] data, int point) {
        if ((data == null) || (data.length <= point))
            return -1;

        // Masking turns the signed byte into 0 to 255, so byte -16 becomes 240, which keeps -1
        // free to mean out of range.
        return data[point] & 0xFF;

    }

}
