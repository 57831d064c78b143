/*
 * Authentication poll reply from the WISPr gateway: adds a logoff URL and a delay in seconds to
 * the shared type and code, each null when WISPrUtil finds no such element.
 */
package jp.ne.wi2.i2.auth.wispr.bean;

/**
 * Authentication Poll Reply MessageType (140).
 */
public class AuthenticationPollReplyType extends BaseMessageType {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 8427710949040711178L;

	/** logoff-url. */
	private String logoffUrl;
	/** delay[秒]. */
	private Integer delay;

	public String getLogoffUrl() {
		return logoffUrl;
	}

	public void setLogoffUrl(String logoffUrl) {
		this.logoffUrl = logoffUrl;
	}

	public Integer getDelay() {
		return delay;
	}

	public void setDelay(Integer delay) {
		this.delay = delay;
	}
}
