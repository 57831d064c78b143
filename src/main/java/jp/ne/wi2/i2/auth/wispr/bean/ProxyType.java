/*
 * Proxy message: adds the next URL and a delay in seconds; each is null when its element is
 * missing, and an empty Delay is null too.
 */
package jp.ne.wi2.i2.auth.wispr.bean;

/**
 * Proxy MessageType (110).
 */
public class ProxyType extends BaseMessageType {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 2278196400170931740L;

	/** next-url. */
	private String nextUrl;
	/** delay[秒]. */
	private Integer delay;

	public String getNextUrl() {
		return nextUrl;
	}

	public void setNextUrl(String nextUrl) {
		this.nextUrl = nextUrl;
	}

	public Integer getDelay() {
		return delay;
	}

	public void setDelay(Integer delay) {
		this.delay = delay;
	}
}
