/*
 * Wraps android.util.Log so that each call is dropped while LOG is false, as it is here; setting
 * it to true sends traces to LogCat.
 */
package com.obtetia.app.utils;

/**
 * Outputs traces to LogCat if LOG is set to true. */
public class Log {
	/**
	 * Callers still build their message strings even while this is false; only the output is
	 * skipped.
	 */
	static final boolean LOG = false;

	public static void i(String tag, String string) {
		if (LOG)
			android.util.Log.i(tag, string);
	}

	public static void e(String tag, String string) {
		if (LOG)
			android.util.Log.e(tag, string);
	}

	public static void d(String tag, String string) {
		if (LOG)
			android.util.Log.d(tag, string);
	}

	public static void v(String tag, String string) {
		if (LOG)
			android.util.Log.v(tag, string);
	}

	public static void w(String tag, String string) {
		if (LOG)
			android.util.Log.w(tag, string);
	}

	public static void e(String tag, String string, Throwable e) {
		if (LOG)
			android.util.Log.e(tag, string, e);
	}
}
