package com.renrelio.aurazero.util;

import android.graphics.Bitmap;

public class BitmapUtil {

	/**
	 * Returns a copy of the bitmap scaled to width x height.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return FileUtils.scaleBitmap(bitmap, width, height);
	}
}
