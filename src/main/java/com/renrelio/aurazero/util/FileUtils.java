/*
 * Reads and writes files in the external storage root: appends timestamped text to <name>.txt,
 * saves and loads bitmaps as <name>.png, and rescales bitmaps in memory. getLocalBitmap and
 * getLocalBitmapPath build their file name from a long, so a bitmap saved under that number as a
 * string is found again. I/O failures are printed and swallowed; callers get no error signal
 * except a null bitmap from getLocalBitmap.
 */
package com.renrelio.aurazero.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

public class FileUtils {

	public static final String TAG = "octopus.FileLog";

	/**
	 * Appends one line "<yyyy-MM-dd HH:mm:ss> : str" to <filenameDate>.txt, adding a newline only
	 * when str lacks one, so "ok" and "ok\n" both end as a single line. A null str throws
	 * NullPointerException from endsWith, which the IOException handler does not catch.
	 */
	public static void writeLogToFile(String filenameDate, String str) {
		FileWriter writer = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = simpleDateFormat.format(Long.valueOf(System
					.currentTimeMillis()));
			// new File(DIR, "") names the root itself, so mkdirs acts only when the root is
			// missing.
			String DIR = Environment.getExternalStorageDirectory() + "/";
			Log.i(TAG, DIR);
			File dir = new File(DIR, "");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, filenameDate + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			// The true flag opens in append mode, keeping earlier lines.
			writer = new FileWriter(file, true);
			if (!str.endsWith("\n")) {
				writer.write(date + " : " + str + "\n");
			} else {
				writer.write(date + " : " + str);
			}
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same as writeLogToFile but writes into the acsno subfolder and adds no newline, so calls run
	 * together on one line unless str carries its own line break.
	 */
	public static void writeSingleLogToFile(String filenameDate, String str) {
		FileWriter writer = null;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String date = simpleDateFormat.format(Long.valueOf(System
					.currentTimeMillis()));
			String DIR = Environment.getExternalStorageDirectory() + "/";
			Log.i(TAG, DIR);
			File dir = new File(DIR, "acsno");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, filenameDate + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			}
			writer = new FileWriter(file, true);
			writer.write(date + " : " + str);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes <bitName>.png to the external storage root, replacing any existing file. PNG is
	 * lossless, so the quality value 10 is ignored. A file that cannot be opened is left unwritten.
	 */
	public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
		String DIR = Environment.getExternalStorageDirectory() + "/";
		File dir = new File(DIR, "");
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir, bitName + ".png");
		try {
			// createNewFile leaves an existing file untouched; the FileOutputStream below
			// truncates it, which is what replaces the old image.
			file.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.PNG, 10, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decodes <time_stamp>.png from the storage root. It returns null when the file is missing or
	 * unreadable (caught IOException) or when BitmapFactory cannot decode the bytes. The
	 * try-with-resources closes the stream in both cases.
	 */
	public static Bitmap getLocalBitmap(long time_stamp) {
		Bitmap bitmap = null;
		String DIR = Environment.getExternalStorageDirectory() + "/";
		File dir = new File(DIR, "");
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir, time_stamp + ".png");
		try (FileInputStream fis = new FileInputStream(file)) {
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Builds the same path that getLocalBitmap reads; the file need not exist.
	 */
	public static String getLocalBitmapPath(long time_stamp) {
		String DIR = Environment.getExternalStorageDirectory() + "/";
		File dir = new File(DIR, "");
		if (!dir.exists()) {
			dir.mkdir();
		}
		File file = new File(dir, time_stamp + ".png");
		return file.getAbsolutePath();
	}

	/**
	 * Returns a new bitmap stretched independently on each axis. For example, 200x100 to 100x100
	 * gives scaleWidth 0.5 and scaleHeight 1.0. The float casts matter, because integer division
	 * would give 0 for 100/200.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmapOrg, int newWidth, int newHeight) {
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		// The pivot does not change the output size: createBitmap maps the whole source through
		// the matrix and keeps the bounds of the result, giving about newWidth by newHeight.
		matrix.postScale(scaleWidth, scaleHeight, width / 2, height / 2);
		Logg.i(TAG, "原来大小 : width : " + width + " , height : " + height
				+ " , 缩小比例 : scaleWidth : " + scaleWidth + " , scaleHeight : "
				+ scaleHeight);
		// The true flag turns on filtering, so pixels are smoothed while scaling rather than
		// sampled nearest-neighbour.
		Bitmap bitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height,
				matrix, true);
		return bitmap;
	}
}
