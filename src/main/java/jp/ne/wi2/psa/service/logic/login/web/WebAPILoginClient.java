/*
 * Runs a blocking Wi-Fi web-API login through HttpLib and keeps its outcome. login() builds an
 * HttpLib from resource credentials and a fresh UUID, calls connect(), then polls every 200 ms
 * until result() sets endAuth or the configured count runs out, and returns isAuthSuccess.
 * result() records the success time or the error time and message, and parses landing-page URLs by
 * language into lpUrl. The volatile flags carry the outcome from result() to the waiting loop.
 */
package jp.ne.wi2.psa.service.logic.login.web;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.drarerel.wifiauth.httplib.HttpLib;

/**
 * フリスポ：WebAPIログイン処理クライアント
 */
public class WebAPILoginClient implements HttpLib.WifiAuthApiCallback {
	// ログ出力用タグの作成
	private static final String LOG_TAG = WebAPILoginClient.class.getSimpleName();

	private final Context context;


	private final String ssid;
	
	/**
	 * Maps language code to landing-page URL, filled by result(); it becomes null when the server
	 * reports the literal "null", so readers must allow for null.
	 */
	public HashMap<String, String> lpUrl;
	
	// 認証に成功したかどうか
	private volatile boolean isAuthSuccess = false;
	// 認証が完了したかどうか
	private volatile boolean endAuth = false;
	// 認証した時間
	private long startAuthTime = 0L;
	
	/** WEB API認証エラーメッセージ*/
	private String message = "";
	
	/** 認証エラーの場合そのエラーとなった時間 */
	private long errorTime = 0L;
	
	/**
	 * コンストラクタ
	 */
	public WebAPILoginClient(final Context context, final String ssid) {
		super();
		
		// コンテキストの初期化
		this.context = context;
		
		this.ssid = WifiUtil.trimQuote(ssid);
		
		// 認証の結果を初期化
		this.isAuthSuccess = false;
		// 認証の終了を初期化
		this.endAuth = false;
		
		lpUrl = new HashMap<String, String>();
	}

	public void logout(){
		new HttpLib(ResourceUtil.getString(R.string.wifi_webapi_appid), ResourceUtil.getString(R.string.wifi_webapi_secret), this, UUID.randomUUID(), context);
	}

	/**
	 * ログイン処理を行う<br>
	 * @return 認証の結果<br>
	 *         <ul>
	 *         <li>true  認証成功</li>
	 *         <li>false 認証失敗</li>
	 *         </ul>
	 */
	public boolean login() {

		// A new HttpLib with a random UUID is made on every call.
		HttpLib lib = new HttpLib(ResourceUtil.getString(R.string.wifi_webapi_appid), ResourceUtil.getString(R.string.wifi_webapi_secret), this, UUID.randomUUID(), context);
		
		try{
			Log.i(LOG_TAG,"*************************************** start connection ***************************************");				
			lib.connect();
			
			int waitCount = 0;
			
			// The resource value counts 200 ms polls, not milliseconds: a value of 50 waits about
			// 10 seconds.
			int waitTime = ResourceUtil.getInteger( R.integer.wifi_webapi_timeout );
			
			// Leaves early once endAuth is set or the thread is interrupted; on timeout
			// isAuthSuccess stays false unless result() already reported success.
			while(waitCount < waitTime){
				if(endAuth){
					Log.i(LOG_TAG,"*************************************** auth complete ***************************************");				
					break;
				}else{
					try {
						Thread.sleep(200);
						Log.i(LOG_TAG,"*************************************** wait time: " + waitCount + " ***************************************");				
						waitCount+=1;
					} catch (InterruptedException e) {
						break;
					}
				}
			}
			
		}catch(Exception e){
			// Exceptions from connect() are only logged, and the current isAuthSuccess is
			// returned.
			Log.d(LOG_TAG,"error",e);
		}

		//認証の結果を返す
		return isAuthSuccess;
	}

	
	@Override
	public void result(boolean isSuccess, String url,String msg) {

		if(isSuccess){
			Log.i(LOG_TAG,"*************************************** WebAPI Auth success ***************************************");	
			Log.i(LOG_TAG,"***** message: " + msg);	
			
			this.startAuthTime = DateUtil.getTime();
			
			
			
			this.isAuthSuccess = true;
			this.message = msg;
			
			Log.i(LOG_TAG,"***** url: " + url);	
			
			// The literal string "null" means there is no redirect target, so the URL map is
			// dropped and the login is marked finished.
			if("null".equals(url)){
				lpUrl = null;
				//リダイレクト先のURL記載がない場合は終了
				this.endAuth = true;
				return;
			
			}
			
			//複数言語を取得するためjson解析
			if(url != null){
				try {
					JSONArray arr = new JSONArray(url);

					for(int i=0; i < arr.length(); i++){

						JSONObject json = arr.getJSONObject(i);
						String lang = json.getString("lang");
						String lpurl = json.getString("url");
						if(lang == null) lang="";
						
						Log.i(LOG_TAG,"***** lang: " + lang);	
						Log.i(LOG_TAG,"***** url : " + lpurl);
						lpUrl.put(lang, lpurl);

					}
				} catch (JSONException e) {
					Log.i(LOG_TAG,"JSON parse Error");
				}
			}
			
			
		}else{
			// 失敗
			this.isAuthSuccess = false;
			if(msg != null){
				Log.e(LOG_TAG, "error: " + msg);
			}
			else{
				Log.e(LOG_TAG, "error: no message");
			}
			this.message = msg;
			this.errorTime = DateUtil.getTime();
			
		}
		// Set last because it is volatile: login() reads it, and the fields written above become
		// visible to that thread only after this write.
		this.endAuth = true;
	}
}
