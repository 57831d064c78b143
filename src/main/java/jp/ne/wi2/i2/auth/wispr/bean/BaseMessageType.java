/*
 * Message type and response code that every WISPr gateway message carries. WISPrUtil.fill sets
 * both for each subclass, and a missing or empty element leaves the Integer null rather than zero.
 */
package jp.ne.wi2.i2.auth.wispr.bean;

import java.io.Serializable;

/**
 * WISPrメッセージの共通項目 (MessageType, ResponseCode).
 */
public class BaseMessageType implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -1526016153446400512L;

	/** message-type. */
	private Integer messageType;
	/** response-code. */
	private Integer responseCode;

	public Integer getMessageType() {
		return messageType;
	}

	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
	}

	public Integer getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(Integer responseCode) {
		this.responseCode = responseCode;
	}
}
