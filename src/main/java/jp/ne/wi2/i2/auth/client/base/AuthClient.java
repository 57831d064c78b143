/*
 * Contract of an authentication client typed by its login parameter: login and logoff report
 * success or throw AuthenticationException, and DEFAULT_TIMEOUT is 30000 ms.
 */
package jp.ne.wi2.i2.auth.client.base;

import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.exception.AuthenticationException;

/**
 * 認証クライアント.
 *
 * @param <P> ログインパラメータの型
 */
public interface AuthClient<P extends LoginParameter> {

	/** 既定のタイムアウト[ミリ秒] */
	int DEFAULT_TIMEOUT = 30000;

	boolean login(P parameter) throws AuthenticationException;

	boolean logoff() throws AuthenticationException;
}
