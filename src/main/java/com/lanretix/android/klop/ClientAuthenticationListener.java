/*
 * Callback giving the authentication outcome: caller tag, result code and the ClientAuthentication
 * instance.
 */
package com.lanretix.android.klop;

/**
 * クライアント認証（ClientAuthentication）の結果通知リスナー
 */
interface ClientAuthenticationListener {
    void onAuthenticated(String tag, int result, ClientAuthentication auth);
}
