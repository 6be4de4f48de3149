/*
 * Shows a prompt asking the user to open the system Bluetooth settings. show() builds an untitled
 * AlertDialog with a transparent background that outside touches do not cancel, then fills it with
 * the pop_go_blue_setting layout carrying the message. The confirm button starts the Bluetooth
 * settings activity. Both buttons dismiss the dialog before notifying the optional
 * OnDialogButtonClick listener.
 */
package com.renrelio.aurazero.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelio.aurazero.R;

public class MyDialog {

	public static final String TAG = MyDialog.class.getSimpleName();

	Dialog dialog = null;
	private String content;
	private Activity context;

	public MyDialog(Activity context, String content) {
		this.context = context;
		this.content = content;
	}

	public void show() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		dialog = mBuilder.create();
		// Window features must be requested before the dialog creates its content, hence before
		// show().
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Runs after show() so it replaces the layout AlertDialog installs when first created; set
		// earlier, it would be overwritten.
		dialog.setContentView(createView());
	}

	private View createView() {
		RelativeLayout layout = new RelativeLayout(context);

		LayoutInflater mInflater = context.getLayoutInflater();
		// With layout as the parent, inflate attaches the views to it and returns the
		// RelativeLayout itself, so the lookups below search that container.
		View mView = mInflater.inflate(R.layout.pop_go_blue_setting, layout);
		Button btOk = (Button) mView.findViewById(R.id.button1);
		Button btCancel = (Button) mView.findViewById(R.id.button2);
		TextView tvContent = (TextView) mView.findViewById(R.id.textView2);
		tvContent.setText(content);

		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (null != onButtonClick) {
					onButtonClick.onNegative();
				}
			}
		});

		btOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goSystemSettingWindow(Settings.ACTION_BLUETOOTH_SETTINGS,
						context);
				dialog.dismiss();
				if (null != onButtonClick) {
					onButtonClick.onPositive();
				}

			}
		});
		return mView;
	}

	/**
	 * Read only when a button is clicked, so it may be set before or after show().
	 */
	private OnDialogButtonClick onButtonClick;

	public void setOnDialogButtonClick(OnDialogButtonClick o) {
		onButtonClick = o;
	}

	public interface OnDialogButtonClick {
		void onPositive();

		void onNegative();
	}

	private void goSystemSettingWindow(String name,
			Activity activity) {
		Intent intent = new Intent(name);
		activity.startActivity(intent);
	}

}
