/*
 * Reads the default display's pixel size through the application singleton's window manager, so
 * callers need no Context. Two methods use the Display's own width and height getters, and two
 * read a freshly filled DisplayMetrics.
 */
package com.renrelio.aurazero.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.renrelio.aurazero.AuroZeroApplication;

public class DisPlayUtils {

	/**
	 * Depends on AuroZeroApplication.getInstance() returning a live application; each call looks
	 * the window service up again instead of caching it.
	 */
	public static int getScreenWidth() {
		WindowManager wm = (WindowManager) AuroZeroApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight() {
		WindowManager wm = (WindowManager) AuroZeroApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public static int getMetricsWidth() {
		WindowManager wm = (WindowManager) AuroZeroApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getMetricsHeight() {
		WindowManager wm = (WindowManager) AuroZeroApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
