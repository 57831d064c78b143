/*
 * Holds the state an authentication session carries between requests: a cookie store, a status
 * that callers move with changeStatus, and an optional logger. It builds GET or POST requests from
 * name-value pairs and judges responses by status code. Subclasses supply the redirect strategy,
 * redirect limit and logoff request that AbstractAuthClient.executeHttp reads.
 */
package jp.ne.wi2.i2.auth.client;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.ne.wi2.i2.auth.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.BasicCookieStore;

/**
 * 認証のHTTPセッションで利用するコンテキスト情報。<br />
 * ログイン後に保存し、次回のログオフに使うためシリアライズ可能です。
 */
public abstract class AuthHttpContext implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -4475104317409207254L;

	/** HTTPメソッド */
	public enum HttpMethod {
		/**
		 * createHttpUriRequest passes the constant's name as the HTTP method, so each name must be
		 * a real method name.
		 */
		GET, POST
	}

	/** 認証状態 */
	public enum AuthStatus {
		TRY_CONNECTING, CONNECT, NOT_CONNECTED, TRY_LOGOFF
	}

	/** セッションのクッキー */
	private final CookieStore cookieStore;

	/** ログ出力 (保存されない) */
	protected transient Log log;

	/** 認証状態 */
	private AuthStatus status = AuthStatus.NOT_CONNECTED;

	/**
	 * コンストラクタ。<br />
	 */
	public AuthHttpContext() {
		this(new BasicCookieStore(), null);
	}

	/**
	 * コンストラクタ。<br />
	 *
	 * @param cookieStore クッキーの管理に利用するクッキーストア
	 * @param log ログ出力クラスのインスタンス
	 */
	public AuthHttpContext(CookieStore cookieStore, Log log) {
		this.cookieStore = cookieStore;
		// The logger is transient, so after deserialization it is null and the null checks below
		// silently skip debug output.
		this.log = log;
	}

	public CookieStore getCookieStore() {
		return cookieStore;
	}

	public AuthStatus getStatus() {
		return status;
	}

	public void changeStatus(AuthStatus status) {
		this.status = status;
	}

	/**
	 * @return ログイン済みでない場合には、true
	 */
	public boolean isLogoff() {
		// TRY_CONNECTING and TRY_LOGOFF also count as logged off here.
		return status != AuthStatus.CONNECT;
	}

	/**
	 * リクエスト実行後に呼ばれます。
	 */
	public void postExecuteRequest() {
		if (log != null && log.isDebugEnabled()) {
			log.debug("AuthHttpContext :: postExecuteRequest status = " + status);
		}
	}

	/**
	 * @param response HTTPレスポンス
	 * @return HTTPステータスが2xxの場合には、true
	 */
	public boolean checkResult(HttpResponse response) {
		int code = response.getStatusLine().getStatusCode();
		if (log != null && log.isDebugEnabled()) {
			log.debug("AuthHttpContext :: checkResult HTTP " + code);
		}
		// Redirects and errors both fail: 302 or 404 give false, while 204 gives true.
		return code >= 200 && code < 300;
	}

	/**
	 * GETではパラメータをクエリに、POSTではフォーム(UTF-8)にしたリクエストを作成します。
	 *
	 * @param url URL
	 * @param method HTTPメソッド
	 * @param params パラメータ
	 * @return リクエスト
	 */
	public HttpUriRequest createHttpUriRequest(String url, HttpMethod method, List<NameValuePair> params) {
		// params must not be null; an empty list adds no query or form fields.
		return RequestBuilder.create(method.name())
				.setUri(url)
				.setCharset(StandardCharsets.UTF_8)
				.addParameters(params.toArray(new NameValuePair[0]))
				.build();
	}

	public abstract boolean necessaryLogoff();

	public abstract boolean isSupportLogoff();

	public abstract boolean nextProcess();

	public abstract HttpUriRequest createHttpUriRequestForLogoff();

	public abstract RedirectStrategy getRedirectStrategy();

	/**
	 * executeHttp uses this as the redirect limit for each request.
	 */
	public abstract int getRedirectMaxCount();
}
