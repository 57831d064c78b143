/*
 * Holds the gateway message parsed from a page in one of six slots, one per message kind.
 * WISPrUtil.toParam creates it and fills exactly one slot; the class itself does not stop several
 * being set. A caller tests which kind arrived with the isX methods and reads that slot with its
 * getter, while every other slot stays null.
 */
package jp.ne.wi2.i2.auth.wispr.bean;

import java.io.Serializable;

/**
 * WISPAccessGatewayParam: アクセスゲートウェイが返すメッセージ(いずれか一つ).
 */
public class WISPAccesssGatewayParam implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -4305581327766617296L;

	/**
	 * Each slot is null unless that message kind was parsed; the matching isX method is just a
	 * null check on it.
	 */
	private RedirectType redirectType;
	private ProxyType proxyType;
	private AuthenticationReplyType authenticationReplyType;
	private AuthenticationPollReplyType authenticationPollReplyType;
	private LogoffReplyType logoffReplyType;
	private AbortLoginReplyType abortLoginReplyType;

	/**
	 * True when a Redirect message was parsed; like the other five checks, it tests only for a
	 * non-null slot and not the slot's contents.
	 */
	public boolean isRedirectType() {
		return redirectType != null;
	}

	public RedirectType getRedirectType() {
		return redirectType;
	}

	public void setRedirectType(RedirectType redirectType) {
		this.redirectType = redirectType;
	}

	public boolean isProxyType() {
		return proxyType != null;
	}

	public ProxyType getProxyType() {
		return proxyType;
	}

	public void setProxyType(ProxyType proxyType) {
		this.proxyType = proxyType;
	}

	public boolean isAuthenticationReplyType() {
		return authenticationReplyType != null;
	}

	public AuthenticationReplyType getAuthenticationReplyType() {
		return authenticationReplyType;
	}

	public void setAuthenticationReplyType(AuthenticationReplyType authenticationReplyType) {
		this.authenticationReplyType = authenticationReplyType;
	}

	public boolean isAuthenticationPollReplyType() {
		return authenticationPollReplyType != null;
	}

	public AuthenticationPollReplyType getAuthenticationPollReplyType() {
		return authenticationPollReplyType;
	}

	public void setAuthenticationPollReplyType(AuthenticationPollReplyType authenticationPollReplyType) {
		this.authenticationPollReplyType = authenticationPollReplyType;
	}

	public boolean isLogoffReplyType() {
		return logoffReplyType != null;
	}

	public LogoffReplyType getLogoffReplyType() {
		return logoffReplyType;
	}

	public void setLogoffReplyType(LogoffReplyType logoffReplyType) {
		this.logoffReplyType = logoffReplyType;
	}

	public boolean isAbortLoginReplyType() {
		return abortLoginReplyType != null;
	}

	public AbortLoginReplyType getAbortLoginReplyType() {
		return abortLoginReplyType;
	}

	public void setAbortLoginReplyType(AbortLoginReplyType abortLoginReplyType) {
		this.abortLoginReplyType = abortLoginReplyType;
	}
}
