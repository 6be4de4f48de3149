/*
 * Shows long or short toasts through the application singleton's context, so callers need no
 * Activity but must call from a Looper thread.
 */
package com.renrelio.aurazero.util;

import android.widget.Toast;

import com.renrelio.aurazero.AuroZeroApplication;

public class ToastUtils {

	public static void showLongToast(String toast) {
		Toast.makeText(AuroZeroApplication.getInstance(), toast,
				Toast.LENGTH_LONG).show();
	}

	public static void showShortToast(String toast) {
		Toast.makeText(AuroZeroApplication.getInstance(), toast,
				Toast.LENGTH_SHORT).show();
	}
}
