package jp.ne.wi2.i2.auth.client;

import java.io.Serializable;

/**
 * ログイン用ユーザ情報.
 */
public class LoginParameter implements Serializable {

	/** シリアルバージョンID */
	private static final long serialVersionUID = -2790528203615731562L;

	/** ユーザ名 */
	private final String userName;

	/** パスワード */
	private final String password;

	/**
	 * コンストラクタ.
	 * @param userName ユーザ名
	 * @param password パスワード
	 */
	public LoginParameter(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * toString. The password is left out, since the clients write this to their debug log.
	 */
	@Override
	public String toString() {
		return "LoginParameter[userName=" + userName + "]";
	}
}
