/*
 * Static logging front end over android.util.Log: each method writes only when isDebug and that
 * level's flag are both true, so clearing isDebug silences every level at once. The one-argument
 * methods use the shared TAG, which starts as "way" until init replaces it; the two-argument
 * methods use the caller's tag instead.
 */
package com.utils;

import android.util.Log;

public class L {
	public static boolean isDebug = true;
	public static boolean LEVEL_V = true;
	public static boolean LEVEL_D = true;
	public static boolean LEVEL_I = true;
	public static boolean LEVEL_E = true;
	private static String TAG = "way";
	private L() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	/**
	 * Affects only one-argument calls made afterwards.
	 */
	public static void init(String TAG) {
		L.TAG = TAG;
	}
	public static void i(String msg) {
		if (isDebug && LEVEL_I)
			Log.i(TAG, msg);
	}

	public static void d(String msg) {
		if (isDebug && LEVEL_D)
			Log.d(TAG, msg);
	}

	public static void e(String msg) {
		if (isDebug && LEVEL_E)
			Log.e(TAG, msg);
	}

	public static void v(String msg) {
		if (isDebug && LEVEL_V)
			Log.v(TAG, msg);
	}

	// 下面四个是自定义tag的函数
	public static void i(String tag, String msg) {
		if (isDebug && LEVEL_I)
			Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		if (isDebug && LEVEL_D)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug && LEVEL_E)
			Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isDebug && LEVEL_V)
			Log.v(tag, msg);
	}
}
