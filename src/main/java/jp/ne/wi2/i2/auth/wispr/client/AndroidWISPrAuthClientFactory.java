/*
 * Builds WISPr auth clients for Android from a property map. The map supplies the Android Context,
 * a user agent (default "Mozilla/5.0"), connection and socket timeouts (default
 * AuthClient.DEFAULT_TIMEOUT) and an optional SSID list, which goes to the parent's initialize.
 * For each SSID, createAuthClient pairs a fresh AndroidWISPrHttpContext with a serializer keyed by
 * that SSID, so the new client can restore a saved session as it is built.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import android.content.Context;

import java.util.Map;

import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.client.base.AuthClient;
import jp.ne.wi2.i2.auth.util.AndroidLog;

/**
 * ===============================
 * WISPr用AuthClientを生成するファクトリクラス。
 * ===============================
 */
public class AndroidWISPrAuthClientFactory extends WISprAuthClientFactory {

	private final static String PROPERTY_KEY_ANDROID_CONTEXT = "android.content.Context";
	private final static String PROPERTY_KEY_USER_AGENT = "userAgent";
	private final static String PROPERTY_KEY_CONNECTION_TIMEOUT = "connectionTimeout";
	private final static String PROPERTY_KEY_SOCKET_TIMEOUT = "socketTimeout";
	private final static String PROPERTY_KEY_SSID_LIST = "ssidList";

	private Context context = null;
	private String userAgent = "Mozilla/5.0";
	private Integer connectionTimeoutMillis = AuthClient.DEFAULT_TIMEOUT;
	private Integer socketTimeoutMillis = AuthClient.DEFAULT_TIMEOUT;

	/**
	 * コンストラクタ
	 * 
	 * @param properties
	 *            プロパティ
	 */
	public AndroidWISPrAuthClientFactory(Map<String, Object> properties) {

		logger = new AndroidLog();
		context = (Context) properties.get(PROPERTY_KEY_ANDROID_CONTEXT);
		
		if (properties.containsKey(PROPERTY_KEY_USER_AGENT)) {
			userAgent = (String) properties.get(PROPERTY_KEY_USER_AGENT);
		}

		if (properties.containsKey(PROPERTY_KEY_CONNECTION_TIMEOUT)) {
			// The value is cast, so it must be an Integer; a Long or a String in the map throws
			// ClassCastException here.
			connectionTimeoutMillis = (Integer) properties.get(PROPERTY_KEY_CONNECTION_TIMEOUT);
		}

		if (properties.containsKey(PROPERTY_KEY_SOCKET_TIMEOUT)) {
			socketTimeoutMillis = (Integer) properties.get(PROPERTY_KEY_SOCKET_TIMEOUT);
		}

		if (properties.containsKey(PROPERTY_KEY_SSID_LIST)) {
			// The SSID list is passed on as one String; how it is split is left to the parent's
			// initialize.
			initialize((String) properties.get(PROPERTY_KEY_SSID_LIST));
		} else {
			initialize();
		}
	}

	@Override
	protected AuthClient<? extends LoginParameter> createAuthClient(String wifiSid) {
		// A new serializer and context are built on every call, so clients share no HTTP state
		// beyond what is in the preference file.
		AndroidContextSerializer serializer = new AndroidContextSerializer(wifiSid, this.context);

		AndroidWISPrHttpContext httpContext = new AndroidWISPrHttpContext();
		return new AndroidContextSerializableWISPrAuthClient(httpContext, userAgent, connectionTimeoutMillis, socketTimeoutMillis, serializer);
	}
}
