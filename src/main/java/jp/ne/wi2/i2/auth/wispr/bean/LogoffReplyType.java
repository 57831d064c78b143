package jp.ne.wi2.i2.auth.wispr.bean;

/**
 * Logoff Reply MessageType (130).
 */
public class LogoffReplyType extends BaseMessageType {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 3675020516190153529L;
}
