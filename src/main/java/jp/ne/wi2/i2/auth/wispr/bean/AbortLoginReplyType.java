package jp.ne.wi2.i2.auth.wispr.bean;

/**
 * Abort Login Reply MessageType (150).
 */
public class AbortLoginReplyType extends BaseMessageType {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -837209958716213770L;
}
