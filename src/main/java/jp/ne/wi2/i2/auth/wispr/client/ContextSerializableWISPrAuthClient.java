/*
 * Adds context persistence around DefaultWISPrAuthClient. It restores a saved context when built,
 * saves the context after a successful login, and removes the saved copy after each logoff that
 * returns. The serializer is the only link to storage.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.exception.AuthenticationException;

/**
 * ContextのSerialize/DeSerializeに対応したAuthClient.
 *
 */
public class ContextSerializableWISPrAuthClient extends DefaultWISPrAuthClient {

	private ContextSerializer serializer;
	
	/**
	 * コンストラクタ.
	 * @param context 認証コンテキスト
	 * @param serializer Context Serializer
	 */
	public ContextSerializableWISPrAuthClient(WISPrHttpContext context, ContextSerializer serializer) {
		super(context);
		
		// The serializer must be set before the restore call below, which uses it.
		this.serializer = serializer;
		
		// 保存済みのコンテキストがあればインスタンス作成時に復元する
		checkAndSettingSerializeContext();
	}

	/**
	 * コンストラクタ.
	 * @param context HttpContext
	 * @param userAgent ユーザーエージェント
	 * @param connectionTimeoutMillis 接続タイムアウト[ミリ秒]
	 * @param socketTimeoutMillis ソケットタイムアウト[ミリ秒]
	 * @param serializer Context Serializer
	 */
	public ContextSerializableWISPrAuthClient(WISPrHttpContext context,
			String userAgent, Integer connectionTimeoutMillis,
			Integer socketTimeoutMillis, ContextSerializer serializer) {
		super(context, userAgent, connectionTimeoutMillis, socketTimeoutMillis);
		
		this.serializer = serializer;
		
		// 保存済みのコンテキストがあればインスタンス作成時に復元する
		checkAndSettingSerializeContext();
	}

	/**
	 * ログイン.
	 */
	@Override
	public boolean login(LoginParameter parameter) throws AuthenticationException{
		
		// 親クラスログイン処理
		boolean result = super.login(parameter);
		
		// ログインに成功した場合はHttpContextを保存
		if(result){
			// A failed login, or one that throws, leaves the stored context as it was. Because the
			// parent's login calls logoff() on an active session, this class's logoff runs first
			// and clears the stored copy.
			serializer.serializeContext(getHttpContext());
		}
		return result;
	}

	/**
	 * ログオフ.
	 */
	@Override
	public boolean logoff() throws AuthenticationException{
		
		// 親クラスログオフ処理
		boolean result = super.logoff();

		// 保存済みのHttpContextを開放する
		serializer.removeSerializeContext();
		// Removal happens whether or not the provider confirmed the logoff. If super.logoff()
		// throws, removal is skipped.
		return result;
	}
	
	/**
	 * 既にログイン状態ならHttpContextに現在情報を展開する
	 */
	private void checkAndSettingSerializeContext(){
		
        if(serializer.hasSerializeContext()){
        	
        	WISPrHttpContext context = serializer.deSerializeContext();
        	// deSerializeContext may return null; the context given to the constructor is then
        	// kept.
        	if(context != null){
        		setHttpContext(context);
        	}
        }
	}
	
}
