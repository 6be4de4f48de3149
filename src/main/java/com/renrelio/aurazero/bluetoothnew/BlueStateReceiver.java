/*
 * Reacts to SPPService connection-state broadcasts. A connected state shows a long toast, and a
 * disconnected state opens a dialog offering to jump to the system Bluetooth settings. The
 * Activity given to the constructor is used both to build the dialog and to start the settings
 * screen, so the receiver should only be registered while that Activity is alive.
 */
package com.renrelio.aurazero.bluetoothnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelio.aurazero.R;
import com.renrelio.aurazero.bluetooth.SPPService;
import com.renrelio.aurazero.util.DisPlayUtils;
import com.renrelio.aurazero.util.Logg;
import com.renrelio.aurazero.util.ToastUtils;

public class BlueStateReceiver extends BroadcastReceiver {
	
	public static final String TAG = BlueStateReceiver.class.getSimpleName();
	private Activity activity;
	private Dialog myGoBlueSettingDialog;

	public BlueStateReceiver(Activity a) {
		this.activity =a;
	}
	
	@Override
	public void onReceive(Context arg0, Intent i) {
		String action = i.getAction();
		Logg.i(TAG, "bluetooth connect stata change_-->" + action);
		if (action.equals(SPPService.ACTION_SPPService_BLUETOOTH_STATECHANGE)) {
			// A broadcast without the extra reads as 0; a state other than the two handled cases
			// is only logged.
			int sppConnState = i.getIntExtra(SPPService.EXTRA_SPPService_BLUETOOTH_STATECHANGE, 0);
			switch (sppConnState) {
			case SPPService.BT_STATE_CONNECTED:
				 ToastUtils.showLongToast("Connected succeed");
				break;
			case SPPService.BT_STATE_DISCONNECTED:
				showGoBlueSettingWindow(activity);
				break;
			default:
				break;
			}
			Logg.i(TAG, "Bluetooth state change_-->" + sppConnState);
		}
	}
	
	private void showGoBlueSettingWindow(final Activity context) {
		// Only one dialog is kept: a still-visible one from an earlier disconnect is dismissed
		// before the field is replaced, so repeated disconnects don't stack dialogs.
		if (myGoBlueSettingDialog != null && myGoBlueSettingDialog.isShowing()) {
			myGoBlueSettingDialog.dismiss();
		}
		LayoutInflater inflater = context.getLayoutInflater();
		RelativeLayout ll = new RelativeLayout(context);
		// With a non-null root, inflate attaches the layout to ll and returns ll itself, so the
		// lookups below search inside that wrapper.
		View popView = inflater.inflate(R.layout.pop_go_blue_setting, ll);
		Button  btOk = (Button) popView.findViewById(R.id.button1);
		Button  btCancel = (Button) popView.findViewById(R.id.button2);
		TextView  view = (TextView) popView.findViewById(R.id.textView2);
		btCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads the field at click time, when it already holds the dialog built below.
				myGoBlueSettingDialog.dismiss();
				
			}
		});
		btOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goSystemSettingWindow(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, context);
				myGoBlueSettingDialog.dismiss();
			}
		});
		myGoBlueSettingDialog = new Dialog(context);
		myGoBlueSettingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 0x000000 has zero alpha, so the window background is fully transparent and only the
		// inflated layout shows.
		myGoBlueSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x000000));
		myGoBlueSettingDialog.setCanceledOnTouchOutside(false);
		
		myGoBlueSettingDialog.setContentView(popView);
		myGoBlueSettingDialog.show();
		// Changed after show(): the window is widened to DisPlayUtils.getMetricsWidth(), and
		// dimAmount 0 stops the screen behind from dimming.
		WindowManager.LayoutParams params = myGoBlueSettingDialog.getWindow().getAttributes();
        params.width = DisPlayUtils.getMetricsWidth();
        params.dimAmount =0;
        myGoBlueSettingDialog.getWindow().setAttributes(params); 
	}

	private void goSystemSettingWindow(String s,Activity context) {
		Intent intent = new Intent(s);
		context.startActivity(intent);
	}

}
