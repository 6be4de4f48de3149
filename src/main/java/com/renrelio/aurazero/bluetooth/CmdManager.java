/*
 * Builds SPP command frames for the device. Each method picks a CMD_TYPE and a payload and passes
 * them to SppDecodeHolder.encodeCmd, returning the encoded bytes for the caller to send. Query
 * commands pass a null payload. Most setters forward the caller's bytes unchanged, while
 * getAnimationCmd, getTemSwitcherCmd and getTimeSetCmd build their payload here.
 */
package com.renrelio.aurazero.bluetooth;

import com.renrelio.aurazero.bluetooth.SppProc.CMD_TYPE;
import com.renrelio.aurazero.bluetooth.SppProc.LIGHT_MODE;
import com.renrelio.aurazero.util.Logg;
import com.renrelio.aurazero.util.StringUtils;

import java.util.Calendar;

public class CmdManager {
	public static final String TAG = "octopus.CmdManager";

	public static byte[] getLightCmd(LIGHT_MODE mode) {
		// The light mode supplies its own payload bytes, so no caller data is needed.
		byte[] data = mode.getCmd_data();
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_BOX_MODE, data);
		return cmd;
	}
	public static byte[] getColorCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_BOX_RGB, data);
		return cmd;
	}
	
	public static byte[] getSetBoxColorCmd(byte[] data){
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_BOX_COLOR, data);
		return cmd;
	}
	
	public static byte[] getSetSleepTimeCmd(byte[] data){
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_SLEEP_TIME, data);
		return cmd;
	}
	
	public static byte[] getSetSleepSceneCmd(byte[] data){
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_SLEEP_SCENE, data);
		return cmd;
	}
	
	public static byte[] getSetAlarmTimeSceneCmd(byte[] data){
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_ALARM_TIME_SCENE, data);
		return cmd;
	}
	
	public static byte[] getAnimationCmd(byte[] rgbs, int seq, long interval) {
		// Payload is 56 bytes: four fixed leading bytes, then the sequence number, then the
		// interval, then 48 colour bytes at indices 6 to 53. Indices 54 and 55 stay zero.
		byte[] data = new byte[56];
		data[0] = 0x00;
		data[1] = 0x0a;
		data[2] = 0x0a;
		data[3] = 0x04;
		// Only the low byte of seq is kept; for example, seq 300 is sent as 44.
		data[4] = (byte) (seq & 0xff);
		// The interval is sent in units of 100 ms and truncated to one byte. For example, 1500
		// becomes 15, 1550 also becomes 15, and 30000 becomes 300 & 0xff = 44.
		data[5] = (byte) ((interval / 100) & 0xff);
		// rgbs must hold at least 48 bytes or this loop throws ArrayIndexOutOfBoundsException;
		// bytes past index 47 are ignored.
		for (int i = 6; i < 54; i++) {
			data[i] = rgbs[i - 6];
		}
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_SET_MUL_BOX_COLOR, data);
		return cmd;
	}

	public static byte[] getSetShapeCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_LIGHT_ADJUST_LEVEL, data);
		return cmd;
	}
	
	public static byte[] getSetYellowLightCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_SET_LIGHT_YELLOW, data);
		return cmd;
	}
	
	public static byte[] getYellowLightCmd() {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_GET_LIGHT_YELLOW, null);
		return cmd;
	}

	public static byte[] getTemSwitcherCmd(boolean isC) {
		byte[] data;
		// Celsius is sent as 0x00 and the other scale as 0x01, as a single payload byte.
		if (isC) {
			data = new byte[] { (byte) 0x00 };
		} else {
			data = new byte[] { (byte) 0x01 };
		}

		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_TEM,
				data);
		Logg.i(TAG, StringUtils.getHex(cmd));
		return cmd;
	}
	
	public static byte[] getNotificationCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_SET_ANDROID_ANCS, data);
		return cmd;
	}

	public static byte[] getOnAndOffCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_LIGHT_TURN_ON_OFF, data);
		return cmd;
	}

	public static byte[] getSetColorCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_COLOR_ADJUST, data);
		return cmd;
	}

	public static byte[] getSetColorModeCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_LIGHT_SET_MODE, data);
		return cmd;
	}

	public static byte[] getLightCurrentLevelCmd() {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_LIGHT_CURRENT_LEVEL, null);
		return cmd;
	}

	public static byte[] getColorCurrentLevelCmd() {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_COLOR_CURRENT_LEVEL, null);
		return cmd;
	}

	public static byte[] getDefaultLightSetCmd() {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_LIGHT_REST_DEFAULT, null);
		return cmd;
	}
	
	public static byte[] getAlarmInfoCmd() {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_GET_ALARM_TIME_EXT, null);
		return cmd;
	}
	
	public static byte[] getSetTimeModeCmd(byte[] data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(
				CMD_TYPE.SPP_SET_ALARM_TIME_EXT, data);
		return cmd;
	}
	
	public static byte[] getLightColor() {
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_GET_COLOR_ADJUST, null);
		return cmd;
	}

	public static byte[] getLightMode() {

		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_GET_LIGHT_SET_MODE, null);
		return cmd;
	}

	public static byte[] turnOnOffSocket(byte[] cmd_data) {
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_TURN_ON_OFF, cmd_data);
		return cmd;
	}

	public static byte[] getTimeSetCmd() {
		// Sends the phone's current local time from the default Calendar, in the default time
		// zone.
		Calendar calendar = Calendar.getInstance();		
		int year = calendar.get(Calendar.YEAR);
		// Splits the year into century (year / 100) and the last two digits (year % 100), so each
		// part fits in one byte.
		int y_center = year/100;
		int y_tail = year%100;
		
		// Calendar.MONTH counts from zero, so 1 is added to give 1 to 12.
		int month = calendar.get(Calendar.MONTH)+1;
		int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);
		int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
		// HOUR_OF_DAY gives a 24-hour value from 0 to 23, not the 12-hour HOUR field.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		Logg.i(TAG, "hour : "+hour+" , minute : "+minute+" , second : "+second);
		
		/* year (last two digits), century, month (1~12), day of month,
		 * hour, minute, second, day of week (Calendar value, Sunday = 1) */
		byte[] datas = new byte[]{(byte) (y_tail&0xFF),(byte) (y_center&0xFF),(byte) (month&0xFF),
									(byte) (day_of_month&0xFF),(byte) (hour&0xFF),(byte) (minute&0xFF),
									(byte) (second&0xFF),(byte) (day_of_week&0xFF)};				
		byte[] cmd = SppDecodeHolder.encodeCmd(CMD_TYPE.SPP_SET_SYSTEM_TIME, datas);		
		Logg.i(TAG, "发出的数据 : "+ StringUtils.getHex(cmd));
		return cmd;
	}
}
