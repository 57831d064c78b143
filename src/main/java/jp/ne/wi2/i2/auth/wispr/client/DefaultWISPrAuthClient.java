/*
 * Runs WISPr login and logoff as a loop of HTTP exchanges driven by WISPrHttpContext. On each pass
 * the context builds the next request, executeHttp sends it with one shared RequestConfig and
 * header list, checkResult judges the response, and nextProcess says whether another step follows.
 * Login moves the status from TRY_CONNECTING to CONNECT or NOT_CONNECTED. Logoff moves it from
 * TRY_LOGOFF to NOT_CONNECTED.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import java.io.IOException;
import java.util.List;

import jp.ne.wi2.i2.auth.client.AuthHttpContext.AuthStatus;
import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.client.base.AbstractAuthClient;
import jp.ne.wi2.i2.auth.exception.AuthenticationException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;

/**
 * WISPr Login Mobile
 *
 */
public class DefaultWISPrAuthClient extends AbstractAuthClient<LoginParameter, WISPrHttpContext> {

	/**
	 * コンストラクタ.
	 * @param context HttpContext
	 */
	public DefaultWISPrAuthClient(WISPrHttpContext context) {
		super(context);
	}
	
	/**
	 * コンストラクタ.
	 * @param context HttpContext
	 * @param userAgent ユーザーエージェント
	 * @param connectionTimeoutMillis 接続タイムアウト[ミリ秒]
	 * @param socketTimeoutMillis ソケットタイムアウト[ミリ秒]
	 */
	public DefaultWISPrAuthClient(WISPrHttpContext context,
			String userAgent, Integer connectionTimeoutMillis,
			Integer socketTimeoutMillis) {
		super(context, userAgent, connectionTimeoutMillis, socketTimeoutMillis);
	}

	/**
	 * ログイン.
	 */
	@Override
	public boolean login(LoginParameter parameter) throws AuthenticationException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("WISPrClient :: login --> Start");
			logger.debug("WISPrClient :: login --> Parameter = " + parameter.toString());
		}
		
		// すでにログイン済みの場合は一旦ログオフする
		WISPrHttpContext context = getHttpContext();
		// logoff() is called through the object, so a subclass override, such as the serializing
		// client, runs here too.
		if (context != null && !context.isLogoff()){
			logoff();
		}

		// コンテキストを初期化する
		context.initialize();
		// The context is reset before the status changes, so steps from an earlier login do not
		// carry over into this one.
		context.changeStatus(AuthStatus.TRY_CONNECTING);
		
		// 共通コンポーネント生成
		RequestConfig requestConfig = createRequestConfig(getConnectionTimeoutMillis(), getSocketTimeoutMillis());
		List<Header> headers = createHeader();
		
		boolean result = true;
		boolean nextFlg = true;
		try {
			// The loop stops at the first failed check or when nextProcess returns false. In a
			// two-step flow, the first response passes and nextProcess returns true, so a second
			// request is sent; that one passes and nextProcess returns false, so the loop exits
			// with result true.
			while(result && nextFlg){
				
				HttpResponse response = null;
				try {
					response = executeHttp(
							requestConfig,
							headers,
							context.createHttpUriRequestForAuth(parameter)
							);
					
					// ログイン認証チェック
					result = context.checkResult(response);
					if(!result){
						logger.error(response.getStatusLine().getReasonPhrase());
					}
					// nextProcess is still called after a failed check, but the loop ends anyway
					// because result is false.
					nextFlg = context.nextProcess();
					
				} catch (ClientProtocolException e) {
					logger.error(e);
					result = false;
					// result is set to false before the throw so that the finally block records
					// NOT_CONNECTED.
					throw new AuthenticationException(e);
					
				} catch (IOException e) {
					logger.error(e);
					result = false;
					throw new AuthenticationException(e);
					
				}
			}
		}finally{
			
			if (logger.isDebugEnabled()) {
				logger.debug("WISPrClient :: login --> Finished");
			}

			// The finally block runs on both normal exit and exception, so login never leaves the
			// status at TRY_CONNECTING.
			if(result){
				context.changeStatus(AuthStatus.CONNECT);
			}else{
				context.changeStatus(AuthStatus.NOT_CONNECTED);
			}
		}
				
		return result;
	}

	/**
	 * ログオフ.
	 */
	@Override
	public boolean logoff() throws AuthenticationException {
		
		if (logger.isDebugEnabled()) {
			logger.debug("WISPrClient :: logoff --> Start");
		}
		boolean result = true;
		WISPrHttpContext context = getHttpContext();

		// プロバイダーがログオフ処理をサポートしている場合のみ実行
		if(context == null || !context.isSupportLogoff() ){
			if(context != null){
				context.changeStatus(AuthStatus.NOT_CONNECTED);
			}
			return true;
		}
		context.changeStatus(AuthStatus.TRY_LOGOFF);

		RequestConfig requestConfig = createRequestConfig(getConnectionTimeoutMillis(), getSocketTimeoutMillis());
		List<Header> headers = createHeader();

		boolean nextFlg = true;
		while(result && nextFlg){
			
			HttpResponse response = null;
			try {
				response = executeHttp(
						requestConfig,
						headers,
						context.createHttpUriRequestForLogoff()
						);
				// ログオフ判定
				result = context.checkResult(response);
				if(!result){
					logger.error(response.getStatusLine().getReasonPhrase());
					// Unlike login, this returns at once and leaves the status at TRY_LOGOFF. The
					// exception paths below also leave it there.
					return false;
				}
				nextFlg = context.nextProcess();
				
			} catch (ClientProtocolException e) {
				logger.error(e);
				throw new AuthenticationException(e);
				
			} catch (IOException e) {
				logger.error(e);
				throw new AuthenticationException(e);
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("WISPrClient :: logoff --> Finished");
		}

		context.changeStatus(AuthStatus.NOT_CONNECTED);
		return result;
	}

	public boolean abortLogin() throws AuthenticationException {
		// Sends no request and changes no status.
		return true;
	}
	
}
