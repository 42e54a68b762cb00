/*
 * Thin static wrappers over android.util.Log, one per level; String.valueOf turns a null text into
 * the word null before it is passed on.
 */
package unnamed;

import android.util.Log;

/**
 * The library's log: each call writes a tag and a text through android.util.Log at its level.
 */
public class HttpLogger {

	/**
	 * log writes at verbose level, below debug.
	 */
	public static void log(String tag, String text) {
		Log.v(tag, String.valueOf(text));
	}

	public static void info(String tag, String text) {
		Log.i(tag, String.valueOf(text));
	}

	public static void debug(String tag, String text) {
		Log.d(tag, String.valueOf(text));
	}

	public static void error(String tag, String text) {
		Log.e(tag, String.valueOf(text));
	}
}
