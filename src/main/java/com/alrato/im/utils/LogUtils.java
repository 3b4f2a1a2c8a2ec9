/*
 * Debug and error logging, both written under one fixed tag.
 */
package com.alrato.im.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "BiBi";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
