/*
 * Wraps android.util.Log so that error messages are always written. println and the w, i, d and v
 * levels write only when the compile-time DEBUG flag is true, and it is false here.
 */
package com.fensavo.octopus.util;

import android.util.Log;

public class Logger {
	private static final String TAG = Logger.class.getName();
	public static final boolean DEBUG = false;

	public static void println(Object o) {
		if (DEBUG) {
			System.out.println(o);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}
}
