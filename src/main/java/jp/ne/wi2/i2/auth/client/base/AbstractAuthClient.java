/*
 * Runs each authentication request through a new HttpClient built from the current context. The
 * context provides the cookie store, redirect strategy and redirect limit, while this class adds
 * the timeouts and an optional User-Agent header. The protected helpers produce the config and
 * header list that executeHttp takes, and executeHttp tells the context once a request has
 * returned.
 */
package jp.ne.wi2.i2.auth.client.base;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.i2.auth.client.AuthHttpContext;
import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.util.AndroidLog;
import jp.ne.wi2.i2.auth.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;

/**
 * HTTPで認証を行うクライアントの共通処理.
 *
 * @param <P> ログインパラメータの型
 * @param <C> HTTPコンテキストの型
 */
public abstract class AbstractAuthClient<P extends LoginParameter, C extends AuthHttpContext> implements AuthClient<P> {

	/** ログ出力 */
	protected Log logger = new AndroidLog();

	/** HTTPコンテキスト */
	private C httpContext;

	/** ユーザーエージェント */
	private final String userAgent;

	/** 接続タイムアウト[ミリ秒] */
	private final Integer connectionTimeoutMillis;

	/** ソケットタイムアウト[ミリ秒] */
	private final Integer socketTimeoutMillis;

	/**
	 * コンストラクタ.
	 * @param context HttpContext
	 */
	public AbstractAuthClient(C context) {
		// No user agent is given, so createHeader returns an empty list and no User-Agent header
		// is sent.
		this(context, null, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	/**
	 * コンストラクタ.
	 * @param context HttpContext
	 * @param userAgent ユーザーエージェント
	 * @param connectionTimeoutMillis 接続タイムアウト[ミリ秒]
	 * @param socketTimeoutMillis ソケットタイムアウト[ミリ秒]
	 */
	public AbstractAuthClient(C context, String userAgent, Integer connectionTimeoutMillis, Integer socketTimeoutMillis) {
		this.httpContext = context;
		this.userAgent = userAgent;
		this.connectionTimeoutMillis = connectionTimeoutMillis;
		this.socketTimeoutMillis = socketTimeoutMillis;
	}

	public C getHttpContext() {
		return httpContext;
	}

	public void setHttpContext(C httpContext) {
		// Swapping the context changes the cookies, redirect rules and status used by the next
		// executeHttp call.
		this.httpContext = httpContext;
	}

	public Integer getConnectionTimeoutMillis() {
		return connectionTimeoutMillis;
	}

	public Integer getSocketTimeoutMillis() {
		return socketTimeoutMillis;
	}

	/**
	 * @param connectionTimeoutMillis 接続タイムアウト[ミリ秒]
	 * @param socketTimeoutMillis ソケットタイムアウト[ミリ秒]
	 * @return リクエスト設定
	 */
	protected RequestConfig createRequestConfig(Integer connectionTimeoutMillis, Integer socketTimeoutMillis) {
		// One value serves as both the connect timeout and the wait for a connection from the
		// manager. Both arguments must be non-null, since the builder takes plain ints.
		return RequestConfig.custom()
				.setConnectTimeout(connectionTimeoutMillis)
				.setConnectionRequestTimeout(connectionTimeoutMillis)
				.setSocketTimeout(socketTimeoutMillis)
				.build();
	}

	/**
	 * @return 全リクエスト共通のヘッダ
	 */
	protected List<Header> createHeader() {
		List<Header> headers = new ArrayList<Header>();
		if (userAgent != null) {
			headers.add(new BasicHeader(HttpHeaders.USER_AGENT, userAgent));
		}
		return headers;
	}

	/**
	 * http, and https where the platform lets HttpClient's TLS factory load: a platform that carries
	 * the legacy org.apache.http.conn.ssl classes (Android, Robolectric's android-all) hides the ones
	 * that factory needs.
	 */
	private static Registry<ConnectionSocketFactory> createSocketFactoryRegistry() {
		RegistryBuilder<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory());
		try {
			registry.register("https", SSLConnectionSocketFactory.getSystemSocketFactory());
		} catch (LinkageError e) {
			// https is then refused as an unsupported scheme
		}
		// A fresh registry is built for every request, since each request gets its own connection
		// manager.
		return registry.build();
	}

	/**
	 * コンテキストのリダイレクト戦略、クッキーストア、リダイレクト上限でリクエストを実行し、
	 * コンテキストに結果を取り込ませます。接続はJVMのプロキシ設定に従います。
	 *
	 * @param requestConfig リクエスト設定
	 * @param headers ヘッダ
	 * @param request リクエスト
	 * @return HTTPレスポンス (本文はリダイレクト戦略が読み終えています)
	 */
	protected HttpResponse executeHttp(RequestConfig requestConfig, List<Header> headers, HttpUriRequest request)
			throws ClientProtocolException, IOException {
		C context = getHttpContext();
		// Copies the caller's config so it stays unchanged, and forces redirects on with the
		// context's limit. With a limit of 3, a fourth redirect makes execute throw a
		// ClientProtocolException.
		RequestConfig config = RequestConfig.copy(requestConfig)
				.setRedirectsEnabled(true)
				.setMaxRedirects(context.getRedirectMaxCount())
				.build();
		// The client and its connection manager close when the method returns, so no connection is
		// reused across calls; only the context's cookie store carries state from one request to
		// the next.
		try (CloseableHttpClient client = HttpClientBuilder.create()
				.useSystemProperties()
				.setConnectionManager(new BasicHttpClientConnectionManager(createSocketFactoryRegistry()))
				.setRedirectStrategy(context.getRedirectStrategy())
				.setDefaultCookieStore(context.getCookieStore())
				.setDefaultRequestConfig(config)
				.setDefaultHeaders(headers)
				.build()) {
			if (logger.isDebugEnabled()) {
				// Only the request line is logged, never the parameters or body.
				logger.debug("AuthClient :: " + request.getRequestLine());
			}
			HttpResponse response = client.execute(request);
			// Reached only when execute returns; a thrown exception skips this call and propagates
			// after the client is closed.
			context.postExecuteRequest();
			return response;
		}
	}
}
