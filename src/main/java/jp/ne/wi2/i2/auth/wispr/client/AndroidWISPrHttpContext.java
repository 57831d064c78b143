/*
 * WISPrHttpContext for Android. The constructors chain down to the three-argument one, which gives
 * each instance its own empty BasicCookieStore and an AndroidLog. The shorter constructors default
 * the logoff URL to null and the initial URL to DEFAULT_INITIAL_PAGE.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import jp.ne.wi2.i2.auth.util.AndroidLog;

import org.apache.http.impl.client.BasicCookieStore;

/**
 * Android用のWISPrHttpContext (android.util.Logに出力).
 */
public class AndroidWISPrHttpContext extends WISPrHttpContext {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -3253924000915391869L;

	public AndroidWISPrHttpContext() {
		this(DEFAULT_INITIAL_PAGE);
	}

	public AndroidWISPrHttpContext(String initialAccessUrl) {
		this(initialAccessUrl, null);
	}

	public AndroidWISPrHttpContext(String initialAccessUrl, String logoffUrl) {
		super(initialAccessUrl, logoffUrl, new BasicCookieStore(), new AndroidLog());
	}
}
