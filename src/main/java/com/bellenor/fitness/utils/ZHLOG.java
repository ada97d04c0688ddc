/*
 * Static logging shortcuts over android.util.Log that print only while LOG_OPEN is true, using the
 * tag "zh" unless a tag is given.
 */
package com.bellenor.fitness.utils;

import android.util.Log;

public class ZHLOG {
	private static final String ZH_TAG = "zh";
	private static boolean LOG_OPEN = true;//是否打开调试

	private ZHLOG() {
	}

	public static void i(String msg) {
		if (LOG_OPEN) {
			Log.i(ZH_TAG, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_OPEN) {
			Log.i(tag, msg);
		}
	}

	public static void d(String msg) {
		if (LOG_OPEN) {
			// Only this overload wraps msg in String.valueOf, so a null message is logged as the
			// text "null".
			Log.d(ZH_TAG, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (LOG_OPEN) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg, Throwable t) {
		if (LOG_OPEN) {
			Log.e(ZH_TAG, msg, t);
		}
	}

	public static void e(String msg) {
		if (LOG_OPEN) {
			Log.e(ZH_TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_OPEN) {
			Log.e(tag, msg);
		}
	}
}
