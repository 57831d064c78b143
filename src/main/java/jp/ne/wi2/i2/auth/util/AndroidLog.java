/*
 * Sends the auth library's log calls to android.util.Log under one tag and prints a null message
 * as "null"; isDebugEnabled asks the platform, but debug writes regardless.
 */
package jp.ne.wi2.i2.auth.util;

/**
 * android.util.Logに出力するLog.
 */
public class AndroidLog implements Log {

	/** ログタグ */
	private static final String TAG = "i2auth";

	@Override
	public boolean isDebugEnabled() {
		return android.util.Log.isLoggable(TAG, android.util.Log.DEBUG);
	}

	@Override
	public void debug(String message) {
		android.util.Log.d(TAG, String.valueOf(message));
	}

	@Override
	public void error(String message) {
		android.util.Log.e(TAG, String.valueOf(message));
	}

	@Override
	public void error(Throwable throwable) {
		android.util.Log.e(TAG, String.valueOf(throwable), throwable);
	}
}
