/*
 * Logging contract of the auth library: a debug check, debug output and error output.
 */
package jp.ne.wi2.i2.auth.util;

/**
 * 認証ライブラリのログ出力.
 */
public interface Log {

	boolean isDebugEnabled();

	void debug(String message);

	void error(String message);

	void error(Throwable throwable);
}
