/*
 * Passes every argument unchanged to ContextSerializableWISPrAuthClient and only narrows the
 * context and the serializer to their Android types.
 */
package jp.ne.wi2.i2.auth.wispr.client;

/**
 * Android用のContextSerializableWISPrAuthClient (SharedPreferencesに保存).
 */
public class AndroidContextSerializableWISPrAuthClient extends ContextSerializableWISPrAuthClient {

	public AndroidContextSerializableWISPrAuthClient(AndroidWISPrHttpContext context,
			String userAgent, Integer connectionTimeoutMillis,
			Integer socketTimeoutMillis, AndroidContextSerializer serializer) {
		super(context, userAgent, connectionTimeoutMillis, socketTimeoutMillis, serializer);
	}
}
