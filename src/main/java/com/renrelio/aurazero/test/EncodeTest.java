/*
 * Android test case holding a log tag and a testDao method with no statements, so it always
 * passes.
 */
package com.renrelio.aurazero.test;

import android.test.AndroidTestCase;

public class EncodeTest extends AndroidTestCase {

	public static final String TAG = "octopus.EncodeTest";
	public void testDao() {
		

	}
}
