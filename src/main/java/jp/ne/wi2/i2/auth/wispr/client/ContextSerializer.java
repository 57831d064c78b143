/*
 * Saves, restores, removes and checks for one stored WISPrHttpContext.
 */
package jp.ne.wi2.i2.auth.wispr.client;

/**
 * ログイン後のWISPrHttpContextを保存・復元する.
 */
public interface ContextSerializer {

	void serializeContext(WISPrHttpContext httpContext);

	WISPrHttpContext deSerializeContext();

	void removeSerializeContext();

	boolean hasSerializeContext();
}
