/*
 * Authentication reply from the WISPr gateway: adds the login results URL and the logoff URL,
 * which WISPrUtil reads from the LoginResultsURL and LogoffURL elements, each null when absent.
 */
package jp.ne.wi2.i2.auth.wispr.bean;

/**
 * Authentication Reply MessageType (120).
 */
public class AuthenticationReplyType extends BaseMessageType {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -6311717062958315958L;

	/** login-results-url. */
	private String loginResultsUrl;
	/** logoff-url. */
	private String logoffUrl;

	public String getLoginResultsUrl() {
		return loginResultsUrl;
	}

	public void setLoginResultsUrl(String loginResultsUrl) {
		this.loginResultsUrl = loginResultsUrl;
	}

	public String getLogoffUrl() {
		return logoffUrl;
	}

	public void setLogoffUrl(String logoffUrl) {
		this.logoffUrl = logoffUrl;
	}
}
