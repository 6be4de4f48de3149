/*
 * Constants shared across the app: action strings and extra keys for its own broadcasts, handler
 * message codes, a request code, an enum of notification sources, the device-name filter and a
 * discovery setting. Some extra keys are built from their action strings, so renaming an action
 * renames its key too. Sender and receiver must both use these fields.
 */
package com.renrelio.aurazero;

public class Constant {

	// service intent
	public static final String ACTION_LIGHT_COLORACTIVITY_LIGHTMODE = "com.renrelio.aurazero.activity.ColorActivity.LIGHTMODE";
	/**
	 * Made by prefixing "extra." to the action, so the key is
	 * "extra.com.renrelio.aurazero.activity.ColorActivity.LIGHTMODE".
	 */
	public static final String EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTMODE = "extra."
			+ ACTION_LIGHT_COLORACTIVITY_LIGHTMODE;

	public static final String ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR = "com.renrelio.aurazero.activity.ColorActivity.LIGHTCOLOR";
	public static final String EXTRA_ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR = "extra."
			+ ACTION_LIGHT_COLORACTIVITY_LIGHTCOLOR;

	public static final String ACTION_LIGHT_FRAGMENT_LEVEL = "com.renrelio.aurazero.fragment.colorlight.LightFragment.LIGHTLEVEL";
	/**
	 * Made by appending ".EXTRA" to the action instead of prefixing, unlike the colour-activity
	 * keys above.
	 */
	public static final String EXTRA_LIGHT_FRAGMENT_LEVEL = ACTION_LIGHT_FRAGMENT_LEVEL
			+ ".EXTRA";

	/**
	 * AuraZeroReceiver re-sends discovery started, discovery finished and new-device-found under
	 * these three actions.
	 */
	public static final String ACTION_DEVICECONNECTACTIVITY_DISCOVERY_STARTED = "com.renrelio.aurabox.activity.DeviceConnectActivity.DISCOVERY.STARTED";

	public static final String ACTION_DEVICECONNECTACTIVITY_DISCOVERY_FINISHED = "com.renrelio.aurabox.activity.DeviceConnectActivity.DISCOVERY.FINISHED";

	public static final String ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_FOUND = "com.renrelio.aurabox.activity.DeviceConnectActivity.new.device.FOUND";

	public static final String ACTION_DEVICECONNECTACTIVITY_NEW_DEVICE_CONNECT = "com.renrelio.aurabox.activity.DeviceConnectActivity.new.device.CONNECT";

	public static final String ACTION_TIMEACTIVITY_DATA_COME = "com.renrelio.lenco.activity.TimeActivity.DATACOME";
	public static final String EXTRA_TIMEACTIVITY_DATA_COME = ACTION_TIMEACTIVITY_DATA_COME
			+ ".EXTRA";

	public static final String BT_CONNECT_EXTRA_DATA = "com.renrelio.aurazero.bluetooth.extra.CONNECT_EXTRA_DATA";

	// Message types
	public static final int MSG_DEVICE_NAME = 4; // 已连接
	public static final int MSG_READ = 2; // 读取数据
	public static final int MESSAGE_FRESH = 5;
	public static final String DEVICE_NAME_MSG_KEY = "connect_device_name";
	public static final int MESSAGE_DISMISS_DIALOG = 0x06;// 关闭连接对话框
	// Intent request codes
	public static final int REQUEST_ENABLE_BT = 3;
	public static final String ACTION_SOCKET_MEASURE = "com.renrelio.aurazero.activity.PowerActivity.SOCKET";
	public static final String ACTION_SOCKET_MEASURE_EXTRA = "com.renrelio.aurazero.activity.PowerActivity.SOCKET_EXTRA";

	public static final String ACTION_SOCKET_MEASURE_I = "com.renrelio.aurazero.activity.PowerActivity.MEASURE_I";
	public static final String ACTION_SOCKET_MEASURE_I_EXTRA = "com.renrelio.aurazero.activity.PowerActivity.MEASURE_I_EXTRA";

	/**
	 * Each constant pairs a notification kind with the package name of the app that posts it.
	 * Incoming and missed calls share one package, so a package name alone does not tell them
	 * apart.
	 */
	public enum NOTIFICATION {

		NOTIFICATION_FACEBOOK("com.facebook.katana"),
		NOTIFICATION_TWITTER("com.twitter.android"),
		NOTIFICATION_INCOMING_CALL("com.android.phone"),
		NOTIFICATION_MISSED_CALL("com.android.phone"),
		NOTIFICATION_WHATSAPP("com.whatsapp"),
		NOTIFICATION_TEXT_MESSAGE("com.android.mms"),
		NOTIFICATION_SKAYPE("com.skype.rover"),
		NOTIFICATION_LINE("jp.samurai_interational.LineNow"),
		NOTIFICATION_WECHAT("com.tencent.mm"),
		NOTIFICATION_QQ("com.tencent.mobileqq");

		private String packageName;

		private NOTIFICATION(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}

		/**
		 * Changes the one shared enum constant, so the new package name is seen everywhere in the
		 * process.
		 */
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

	}

	/**
	 * AuraZeroReceiver checks for this as a substring of a device's name, both on A2DP connection
	 * and during discovery.
	 */
	public static final String DEVICE_NAME = "";
	
	public static final int BLUETOOTH_DISCOVER_TIME = 15;

}
