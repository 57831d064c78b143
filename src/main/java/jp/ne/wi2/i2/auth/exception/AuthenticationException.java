package jp.ne.wi2.i2.auth.exception;

/**
 * 認証処理の通信に失敗したことを示す例外.
 */
public class AuthenticationException extends Exception {

	/** シリアルバージョンID */
	private static final long serialVersionUID = 6012843355473105312L;

	/**
	 * コンストラクタ.
	 * @param cause 原因
	 */
	public AuthenticationException(Throwable cause) {
		super(cause);
	}
}
