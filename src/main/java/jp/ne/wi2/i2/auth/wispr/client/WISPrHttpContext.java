/*
 * Tracks a WISPr gateway login across a series of HTTP exchanges and builds each next request from
 * the latest gateway message. After each request, postExecuteRequest takes the message parsed by
 * the redirect strategy into nowParam and also stores it in the field for its kind. checkResult,
 * nextProcess and createHttpUriRequestForAuth then branch on the kind of nowParam to judge
 * success, decide whether to go on, and pick the next URL and method. The logoff methods look at
 * the stored replies first and fall back to the configured logoff URL. initialize clears every
 * stored message so the next run starts again with a GET of initialAccessUrl.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.i2.auth.client.AuthHttpContext;
import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.util.Log;
import jp.ne.wi2.i2.auth.wispr.bean.AbortLoginReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.AuthenticationPollReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.AuthenticationReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.LogoffReplyType;
import jp.ne.wi2.i2.auth.wispr.bean.ProxyType;
import jp.ne.wi2.i2.auth.wispr.bean.RedirectType;
import jp.ne.wi2.i2.auth.wispr.bean.WISPAccesssGatewayParam;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * WISPrプロトコルに対応したHTTPセッションで利用するコンテキスト情報を提供します。
 * 
 * @ThreadSafe ナイ
 */
public class WISPrHttpContext extends AuthHttpContext {
	/** シリアルバージョンID */
	private static final long serialVersionUID = 5157603000559095550L;

	/** リダイレクトアクセスの試行最大回数 */
	private static final int REDIRECT_MAX_COUNT = 5;

	/** 暫定値として利用するシステム接続確認用のURL。 */
	protected static final String DEFAULT_INITIAL_PAGE = "http://www.msftncsi.com/ncsi.txt";
	
	/** インターネット接続確認後、WISPrで利用するRedirect先のアクセスPage。 */
	private String initialAccessUrl;
	
	/** 強制ログオフのアクセスPage。 */
	private String logoffUrl;

	/** Redirect型アクセスゲートウェイのパラメータ。 */
	private RedirectType redirectType = null;
	
	/** Proxy型アクセスゲートウェイのパラメータ。 */
	private ProxyType proxyType = null;

	/** 認証Reply型アクセスゲートウェイのパラメータ。 */
	private AuthenticationReplyType authenticationReplyType = null;
	
	/** 認証Poll型アクセスゲートウェイのパラメータ。 */
	private AuthenticationPollReplyType authenticationPollReplyType = null;

	/** ログオフReply型アクセスゲートウェイのパラメータ。 */
	private LogoffReplyType logoffReplyType = null;

	/** 接続破棄Reply型アクセスゲートウェイのパラメータ。 */
	private AbortLoginReplyType abortLoginReplyType = null;

	/** 最終的なアクセスゲートウェイのパラメータ。 */
	private WISPAccesssGatewayParam nowParam = null;

	/** 内部で利用するリダイレクト戦略。 */
	private transient WISPrAuthRedirectStrategy redirectStrategy = null;
	
	/**
	 * コンストラクタ。<br />
	 * 
	 * @param initialAccessUrl 初期アクセス時に利用するURL
	 * @param logoffUrl 強制ログオフ時に利用するURL
	 */
	public WISPrHttpContext(String initialAccessUrl, String logoffUrl) {
		super();
		this.initialAccessUrl = initialAccessUrl;
		this.logoffUrl = logoffUrl;
		// The strategy is the only source of parsed gateway messages read in postExecuteRequest,
		// so it has to exist before the first request runs.
		redirectStrategy = new WISPrAuthRedirectStrategy();
	}

	/**
	 * コンストラクタ。<br />
	 * 
	 * @param initialAccessUrl 初期アクセス時に利用するURL
	 * @param logoffUrl 強制ログオフ時に利用するURL
	 * @param cookieStore クッキーの管理に利用するクッキーストア
	 * @param log ログ出力クラスのインスタンス
	 */
	public WISPrHttpContext(String initialAccessUrl, String logoffUrl, CookieStore cookieStore, Log log) {
		super(cookieStore, log);
		this.initialAccessUrl = initialAccessUrl;
		this.logoffUrl = logoffUrl;
		redirectStrategy = new WISPrAuthRedirectStrategy();
	}

	/**
	 * コンストラクタ。<br />
	 */
	public WISPrHttpContext() {
		// No logoff URL is set here, so the logoff checks return false until an authentication
		// reply supplies its own logoff URL.
		this(DEFAULT_INITIAL_PAGE);
	}

	/**
	 * コンストラクタ。<br />
	 * 
	 * @param cookieStore クッキーの管理に利用するクッキーストア
	 * @param log ログ処理用のインスタンス
	 */
	public WISPrHttpContext(CookieStore cookieStore, Log log) {
		// Same defaults as the no-argument form, but with the caller's cookie store and log.
		this(DEFAULT_INITIAL_PAGE, null, cookieStore, log);
	}
	
	/**
	 * コンストラクタ。<br />
	 * 
	 * @param initialAccessUrl 初期アクセス時のURL
	 */
	public WISPrHttpContext(String initialAccessUrl) {
		this(initialAccessUrl, null);
	}

	/**
	 * コンテキスト情報を初期化します。<br />
	 * 基本的には利用回数を重ねる毎にこのメソッドを呼び出します。
	 */
	public void initialize() {
		// Only the gateway messages are reset. The URLs and the redirect strategy are kept, and
		// with nowParam null the next createHttpUriRequestForAuth issues a GET of
		// initialAccessUrl.
		redirectType = null;
		proxyType = null;
		authenticationReplyType = null;
		authenticationPollReplyType = null;
		logoffReplyType = null;
		abortLoginReplyType = null;
		nowParam = null;
	}
	
	/**
	 * 現在の状態であらかじめ適切なログオフ処理を行うと明示されている場合には、
	 * trueを返却します。
	 * 
	 * @return あらかじめ適切なログオフ処理を行うと明示されている場合には、true
	 */
	@Override
	public boolean necessaryLogoff() {
		// An authentication reply takes priority over a poll reply, and a stored reply decides
		// alone. For example, a reply with a null logoff URL gives false even when the fallback
		// logoffUrl is set, unlike isSupportLogoff, which falls through.
		if (authenticationReplyType != null) {
			return authenticationReplyType.getLogoffUrl() != null;
		} else if (authenticationPollReplyType != null) {
			return authenticationPollReplyType.getLogoffUrl() != null;
		}
		return logoffUrl != null;
	}

	/**
	 * リモートホストに接続後の解析可能レスポンスから得た情報を収納します。
	 */
	@Override
	public void postExecuteRequest() {
		// The base class runs first, then this method reads the message the strategy captured
		// while following redirects on the last request.
		super.postExecuteRequest();
		
		final WISPAccesssGatewayParam wispAccessGatewayParam = redirectStrategy.getWispAccessGatewayParam();
		nowParam = wispAccessGatewayParam;
		// Without a new message, nowParam becomes null and the per-kind fields keep their earlier
		// values. checkResult then returns true and nextProcess returns false.
		if (nowParam == null) {
			return;
		}
		
		if (nowParam.isRedirectType()) {
			redirectType = nowParam.getRedirectType();
		} else if (nowParam.isProxyType()) {
			// A later proxy message without a next URL does not replace an earlier one, so
			// createHttpUriRequestForAuth still has a URL to follow.
			if (proxyType == null || nowParam.getProxyType().getNextUrl() != null) {
				proxyType = nowParam.getProxyType();
			}
		} else if (nowParam.isAuthenticationReplyType()) {
			authenticationReplyType = nowParam.getAuthenticationReplyType();
		} else if (nowParam.isAuthenticationPollReplyType()) {
			authenticationPollReplyType = nowParam.getAuthenticationPollReplyType();
		} else if (nowParam.isLogoffReplyType()) {
			logoffReplyType = nowParam.getLogoffReplyType();
		} else if (nowParam.isAbortLoginReplyType()) {
			abortLoginReplyType = nowParam.getAbortLoginReplyType();
		}
	}
	

	/**
	 * ログオフ処理をサポートしている場合には、trueを返却します。
	 * 
	 * @return ログオフ処理をサポートしている場合には、true
	 */
	@Override
	public boolean isSupportLogoff() {
		// Unlike necessaryLogoff, a stored reply with a null logoff URL falls through to the
		// configured logoffUrl.
		if (authenticationReplyType != null && authenticationReplyType.getLogoffUrl() != null) {
			return true;
		} else if (authenticationPollReplyType != null && authenticationPollReplyType.getLogoffUrl() != null) {
			return true;
		}
		return logoffUrl != null;
	}

	/**
	 * 直近に受け取ったアクセスゲートウェイのレスポンスコードから、処理が成功したかを判定します。
	 * 
	 * @param response HTTPレスポンス
	 * @return 成功とみなせる場合には、true
	 */
	@Override
	public boolean checkResult(HttpResponse response) {
		// The base result is ignored; only the code of the latest gateway message decides.
		super.checkResult(response);

		if (nowParam == null) {
			return true;
		} else if (nowParam.isRedirectType()) {
			// Each kind has its own success codes: 0 for redirect, 200 for proxy, 50 or 201 for
			// either authentication reply, 150 for logoff, and 50 or 151 for abort.
			return redirectType.getResponseCode().intValue() == 0;
		} else if (nowParam.isProxyType()) {
			return proxyType.getResponseCode().intValue() == 200;
		} else if (nowParam.isAuthenticationReplyType()) {
			final int resultCode = authenticationReplyType.getResponseCode();
			switch (resultCode) {
				case 50:
				case 201:
					return true;
				default:
					return false;
			}
		} else if (nowParam.isAuthenticationPollReplyType()) {
			final int resultCode = authenticationPollReplyType.getResponseCode();
			switch (resultCode) {
				case 50:
				case 201:
					return true;
				default:
					return false;
			}
		} else if (nowParam.isLogoffReplyType()) {
			return logoffReplyType.getResponseCode().intValue() == 150;
		} else if (nowParam.isAbortLoginReplyType()) {
			final int resultCode = abortLoginReplyType.getResponseCode();
			switch (resultCode) {
				case 50:
				case 151:
					return true;
				default:
					return false;
			}
		}
		
		// A message of any other kind counts as failure.
		return false;
	}

	/**
	 * 直近に受け取ったアクセスゲートウェイのメッセージから、続けてリクエストが必要かを判定します。
	 * 
	 * @return 続けてリクエストが必要な場合には、true
	 */
	@Override
	public boolean nextProcess() {
		// Redirect and proxy messages always lead to another request. Authentication replies lead
		// to one only on 201, so a 50 succeeds and stops. Abort replies lead to one only on 50.
		if (nowParam == null) {
			return false;
		} else if (nowParam.isRedirectType()) {
			return true;
		} else if (nowParam.isProxyType()) {
			return true;
		} else if (nowParam.isAuthenticationReplyType()) {
			return authenticationReplyType.getResponseCode().intValue() == 201;
		} else if (nowParam.isAuthenticationPollReplyType()) {
			return authenticationPollReplyType.getResponseCode().intValue() == 201;
		} else if (nowParam.isLogoffReplyType()) {
			return false;
		} else if (nowParam.isAbortLoginReplyType()) {
			return abortLoginReplyType.getResponseCode().intValue() == 50;
		}
		
		return false;
	}

	/**
	 * 認証実行に必要なHTTPセッションのインスタンスを作成します。
	 * 
	 * @param loginParam ログイン用ユーザ情報
	 * @return 認証実行に必要なHTTPセッション
	 */
	public HttpUriRequest createHttpUriRequestForAuth(LoginParameter loginParam) {
		// Step order: no message gives a GET of the initial page; a redirect gives a credential
		// POST to its login URL; a proxy waits its delay and then a GET of its next URL; the
		// authentication replies give a GET of the results URL.
		if (nowParam == null) {
			return createHttpUriRequest(initialAccessUrl, HttpMethod.GET, new ArrayList<NameValuePair>());
		} else if (nowParam.isRedirectType()) {
			// The capacity matches the five form fields added below, and the originating server is
			// the initial access URL.
			final List<NameValuePair> valueList = new ArrayList<NameValuePair>(5);
			valueList.add(new BasicNameValuePair("UserName", loginParam.getUserName()));
			valueList.add(new BasicNameValuePair("Password", loginParam.getPassword()));
			valueList.add(new BasicNameValuePair("button", "Login"));
			valueList.add(new BasicNameValuePair("FNAME", "0"));
			valueList.add(new BasicNameValuePair("OriginatingServer", initialAccessUrl));
			return createHttpUriRequest(redirectType.getLoginUrl(), HttpMethod.POST, valueList);
		} else if (nowParam.isProxyType()) {
			// The delay blocks the calling thread before the request is built.
			delay(proxyType.getDelay());
			return createHttpUriRequest(proxyType.getNextUrl(), HttpMethod.GET, new ArrayList<NameValuePair>());
		} else if (nowParam.isAuthenticationReplyType()) {
			return createHttpUriRequest(authenticationReplyType.getLoginResultsUrl(), HttpMethod.GET, new ArrayList<NameValuePair>());
		} else if (nowParam.isAuthenticationPollReplyType()) {
			delay(authenticationPollReplyType.getDelay());
			return createHttpUriRequest(authenticationReplyType.getLoginResultsUrl(), HttpMethod.GET, new ArrayList<NameValuePair>());
		}
		
		// Logoff and abort messages give null here.
		return null;
	}

	/**
	 * 認証を終了するために必要なHTTPセッションのインスタンスを作成します。
	 * 
	 * @return 認証マネージャ停止に必要なHTTPセッション
	 */
	public HttpUriRequest createHttpUriRequestForAbort() {
		// Needs a redirect message received since the last initialize, because the abort URL comes
		// only from it.
		if (redirectType == null) {
			throw new IllegalStateException("リダイレクトメッセージを受け取っていません。");
		}
		return createHttpUriRequest(redirectType.getAbortLoginUrl(), HttpMethod.GET, new ArrayList<NameValuePair>());
	}
	
	/**
	 * ログオフに必要なHTTPセッションのインスタンスを作成します。
	 * 
	 * @return ログオフ用のHTTPセッションのインスタンス
	 */
	@Override
	public HttpUriRequest createHttpUriRequestForLogoff() {
		// Same priority as necessaryLogoff: the authentication reply, then the poll reply, then
		// the configured URL, else an exception.
		if (authenticationReplyType != null) {
			return createHttpUriRequest(authenticationReplyType.getLogoffUrl(), HttpMethod.GET, new ArrayList<NameValuePair>());
		} else if (authenticationPollReplyType != null) {
			return createHttpUriRequest(authenticationPollReplyType.getLogoffUrl(), HttpMethod.GET, new ArrayList<NameValuePair>());
		} else if (logoffUrl != null) {
			return createHttpUriRequest(logoffUrl, HttpMethod.GET, new ArrayList<NameValuePair>());
		} else {
			throw new IllegalStateException("認証の返信メッセージを受け取っていないか、強制ログオフのURLが設定されていません。");
		}
	}

	/**
	 * リダイレクトの戦略を示すストラテジを取得します。
	 * 
	 * @return リダイレクトの戦略を示すストラテジ
	 */
	@Override
	public RedirectStrategy getRedirectStrategy() {
		// The field is transient, so it is null after deserialization and is created again here on
		// demand.
		if (redirectStrategy == null) {
			redirectStrategy = new WISPrAuthRedirectStrategy();
		}
		return redirectStrategy;
	}
	
	/**
	 * 指定された秒数だけ処理を停止します。
	 * 
	 * @param second 処理を中止する秒数
	 */
	private void delay(final Integer second) {
		// A null delay means no wait. The value is in seconds, so 3 becomes 3000 ms; on interrupt
		// the flag is set again and the method returns early.
		if (second != null) {
			try {
				Thread.sleep(second.intValue() * 1000);
			} catch (InterruptedException e) {
				// 割り込み状態を復元
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * Reports the fixed limit of five redirects per request to the base class.
	 */
	@Override
	public int getRedirectMaxCount() {
		return REDIRECT_MAX_COUNT;
	}
}
