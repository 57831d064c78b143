/*
 * Builds Android WISPr auth clients in the same way as the plain Android factory. It can also fix
 * an initial access URL and a logoff URL for every client it creates. The shorter constructors
 * chain to the three-argument one, passing null for the URLs they lack. The property keys are
 * public so callers can build the map with them.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import android.content.Context;

import java.util.Map;

import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.client.base.AuthClient;
import jp.ne.wi2.i2.auth.util.AndroidLog;
import jp.ne.wi2.psa.common.util.StringUtil;

/**
 * ===============================
 * WISPr用AuthClientを生成するファクトリクラス。
 * ===============================
 */
public class FixedAndroidWISPrAuthClientFactory extends WISprAuthClientFactory {

	public final static String PROPERTY_KEY_ANDROID_CONTEXT = "android.content.Context";
	public final static String PROPERTY_KEY_USER_AGENT = "userAgent";
	public final static String PROPERTY_KEY_CONNECTION_TIMEOUT = "connectionTimeout";
	public final static String PROPERTY_KEY_SOCKET_TIMEOUT = "socketTimeout";
	public final static String PROPERTY_KEY_SSID_LIST = "ssidList";

	private Context context = null;
	private String userAgent = "Mozilla/5.0";
	private String initialAccessUrl = null;
	private String logoffUrl = null;
	private Integer connectionTimeoutMillis = AuthClient.DEFAULT_TIMEOUT;
	private Integer socketTimeoutMillis = AuthClient.DEFAULT_TIMEOUT;

	/**
	 * コンストラクタ
	 * 
	 * @param properties
	 *            プロパティ
	 */
	public FixedAndroidWISPrAuthClientFactory(Map<String, Object> properties) {
		// Same as passing null for both URLs, which gives every client a default
		// AndroidWISPrHttpContext.
		this(properties, null);
	}

	/**
	 * コンストラクタ.
	 * @param properties プロパティ
	 * @param initialAccessUrl 初回アクセスURL
	 */
	public FixedAndroidWISPrAuthClientFactory(Map<String, Object> properties, String initialAccessUrl) {
		this(properties, initialAccessUrl, null);
	}
	
	/**
	 * コンストラクタ.
	 * @param properties プロパティ
	 * @param initialAccessUrl 初回アクセスURL
	 * @param logoffUrl ログオフURL
	 */
	public FixedAndroidWISPrAuthClientFactory(Map<String, Object> properties, String initialAccessUrl, String logoffUrl) {
		
		// The URLs are only stored here; whether they are blank is checked each time
		// createAuthClient runs.
		this.initialAccessUrl = initialAccessUrl;
		this.logoffUrl = logoffUrl;
		
		logger = new AndroidLog();
		context = (Context) properties.get(PROPERTY_KEY_ANDROID_CONTEXT);
		
		if (properties.containsKey(PROPERTY_KEY_USER_AGENT)) {
			userAgent = (String) properties.get(PROPERTY_KEY_USER_AGENT);
		}

		if (properties.containsKey(PROPERTY_KEY_CONNECTION_TIMEOUT)) {
			// The value is cast, so the map must hold an Integer; any other type throws
			// ClassCastException.
			connectionTimeoutMillis = (Integer) properties.get(PROPERTY_KEY_CONNECTION_TIMEOUT);
		}

		if (properties.containsKey(PROPERTY_KEY_SOCKET_TIMEOUT)) {
			socketTimeoutMillis = (Integer) properties.get(PROPERTY_KEY_SOCKET_TIMEOUT);
		}

		if (properties.containsKey(PROPERTY_KEY_SSID_LIST)) {
			initialize((String) properties.get(PROPERTY_KEY_SSID_LIST));
		} else {
			initialize();
		}
	}

	@Override
	protected AuthClient<? extends LoginParameter> createAuthClient(String wifiSid) {
		// The serializer is keyed by the SSID, as in the non-fixed factory.
		AndroidContextSerializer serializer = new AndroidContextSerializer(wifiSid, this.context);

		// The context constructor is chosen as follows. Both URLs non-blank gives the two-argument
		// form. Only the initial URL non-blank gives the one-argument form. Otherwise the
		// no-argument form is used. A logoff URL with a null initial URL is therefore ignored, and
		// the no-argument constructor is used.
		AndroidWISPrHttpContext httpContext = (StringUtil.isNotBlank(initialAccessUrl) && StringUtil.isNotBlank(logoffUrl)) ? 
			new AndroidWISPrHttpContext(initialAccessUrl, logoffUrl) : (StringUtil.isNotBlank(initialAccessUrl)) ? 
			new AndroidWISPrHttpContext(initialAccessUrl) : 
			new AndroidWISPrHttpContext();
		
		return new AndroidContextSerializableWISPrAuthClient(httpContext, userAgent, connectionTimeoutMillis, socketTimeoutMillis, serializer);
	}
}
