/*
 * Keeps a single ProgressDialog and the activity that showed it in static fields. Each show method
 * first dismisses the previous dialog if it belongs to the same activity. It then builds a new
 * dialog, records the activity and shows it. Dismissing only happens for the activity recorded as
 * the owner.
 */
package com.renrelio.aurazero.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;

import com.renrelio.aurazero.R;

public class DeviceDialogManager {
	
	public static final String TAG = "octopus.DeviceDialogManager";
	/**
	 * Created eagerly, though every member used here is static and needs no instance.
	 */
	private static DeviceDialogManager INSTANCE = new DeviceDialogManager();
	private static Activity activity;
	private static ProgressDialog dialog;

	private DeviceDialogManager() {
	}
	
	public static DeviceDialogManager getInstance(){
		return INSTANCE;
	}

	public static ProgressDialog getDialog() {
		return dialog;
	}
	
	public static void dismissDialog(Activity activity) {
		// Compares activities by identity; a dialog shown by a different activity is left open
		// when another activity asks.
		if (dialog != null && DeviceDialogManager.activity == activity)
			dialog.dismiss();
			
	}


	public static ProgressDialog showConnectingDialog(Activity activity, boolean flag) {
		dismissDialog(activity);
		// flag becomes the dialog's cancelable setting, so true lets back or an outside tap close
		// it.
		dialog = showDialog(activity, activity.getResources().getString(R.string.connectActivity_isConnecting), flag);
		DeviceDialogManager.activity = activity;
		dialog.show();
		return dialog;
	}
	
	public static ProgressDialog showDiscoveryDialog(Activity activity, boolean flag) {
		dismissDialog(activity);
		dialog = showDialog(activity, activity.getResources().getString(R.string.connectActivity_Bluetooth_Search), flag);
		DeviceDialogManager.activity = activity;
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showDialog(Activity activity, String msg, boolean cancel){
		// Replaces the static dialog but neither shows it nor records its activity; the show
		// methods do both right after.
		dialog = new ProgressDialog(activity, 0);
		dialog.setMessage(msg);
		dialog.setCancelable(cancel);
		return dialog;
	}
	}
