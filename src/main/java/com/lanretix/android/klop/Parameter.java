/*
 * Holds the location-notification and scheduler settings, starting from built-in defaults, and
 * stores them in preferences as one serialized object under "param". load reads that object and
 * hands it to set. set accepts it only when its version string sorts after the current one, and
 * then copies each field that passes its own range check. save(Context, Parameter) runs set and
 * stores the result only when set accepted it. Static helpers keep separate preference values for
 * a no-sending deadline and for token state, independent of any instance.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * パラメータクラス
 */
class Parameter implements Serializable{
	private static final long serialVersionUID = 58320010;

	private static final String TAG = "Parameter";
	
	/**
	 * These defaults are copied into every new instance by the constructor; all are in seconds
	 * except PASSIVE_INTERVAL, which is in milliseconds (120000 ms is two minutes).
	 */
	static final int TIME_INTERVAL_NORMAL_DEFAULT = 15*60;	// 位置情報通知 通常値 デフォルト　単位:秒
    static final int TIME_INTERVAL_SERVER_SEND_DEFAULT = 15*60; // 位置情報通知 成功時間隔（0でサーバー呼び出しなし）　単位:秒
	
    static final int TIME_INTERVAL_POSITIONING_GPS_DEFAULT = 3600;	// 位置情報測位 通常値 デフォルト　単位:秒
    static final int DISTANCE_MOVE_CHECK = 500; //移動チェック間隔 単位:m 位置情報移動間隔の解析に必要
	static final int PASSIVE_INTERVAL = 120000; // 受動測位リクエストを行う時間の長さ 単位:ミリ秒

	
    /*
     * スケジューラ用パラメータ
     */
    static final int TIME_INTERVAL_RETRY = 0;		//リトライ間隔
    static final int COUNT_RETRY = 1;				//リトライ回数
    static final int TIME_DELAY_START = 5*60;		//遅延距動
    static final int LOCATIONS_MAX_NUM = 96;			//位置情報蓄積件数
    static final int TOKEN_TERM_OF_VALIDITY = 34;   //トークンの失効前に更新をする日数
	
	static final int TIME_HTTP_TIMEOUT = 60;	// HTTPタイムアウト 単位：秒	
		
    
    
	int mServerEnv;
	int mInterval;					// 位置情報通知 通常値 単位:秒
	int mIntervalPositioningGps;	// 位置情報測位 通常値 単位:秒
	int mDistanceMoveCheck;			// 移動チェック間隔 単位:m	位置情報移動間隔の解析に必要
	int mPassiveInterval;           // 受動測位リクエストを行う時間の長さ 単位:ミリ秒
	int mIntervalServerSend;		// 位置情報通知 成功時間隔（0でサーバー呼び出しなし）	単位:秒
	int mRetryCount;				// 位置測位リトライ回数
	int mIntervalRetry;				// 位置測位リトライ間隔	単位:秒
	/**
	 * set compares this as a string, so an incoming version must sort after it lexically; e.g.
	 * "999" sorts after "2014030301".
	 */
	String mParamVer = "2014030301"; // パラメータ バージョン
	String mPoiDbVer;

	String mPoiDbUrl;
	/*
	 * スケジューラ用パラメータ
	 */
	int mTimeDelayStart;	// 遅延距動		次回取得時間を実行してから測位ループを開始するまでの秒数
	int mLocationsMax;		// 位置情報蓄積件数	位置更新毎にGPS、WiFiの測位情報を蓄積最新保存する点数
    
	int mAuidTokenTerm;    // AUIDトークンの更新期間
	
	
	Parameter(){
		mInterval = TIME_INTERVAL_NORMAL_DEFAULT;
		mIntervalPositioningGps = TIME_INTERVAL_POSITIONING_GPS_DEFAULT;
		mDistanceMoveCheck = DISTANCE_MOVE_CHECK;
		mPassiveInterval = PASSIVE_INTERVAL;
		mIntervalServerSend = TIME_INTERVAL_SERVER_SEND_DEFAULT;
		mRetryCount = COUNT_RETRY;
		mIntervalRetry = TIME_INTERVAL_RETRY;
		
		mTimeDelayStart = TIME_DELAY_START;
		mLocationsMax = LOCATIONS_MAX_NUM;
		// refreshTokenDate stores this value as the number of days until the next token refresh.
		mAuidTokenTerm = 20;
	}
	

    /**
     * 最後の位置情報通知後時間経過したかどうかを返す、測位間隔が通知間隔以下の場合は時間経過済みとみなす
     * @param lastGpsTime 最後の位置情報通知時間
     * @param isGps 測位間隔がサーバー送信間隔以内の場合は送信とみなすかどうか
     * @return	true:時間経過済 false:時間経過していない
     */
    boolean isOverServerSendInterval(long lastGpsTime, boolean isGps){
		boolean ret = false;
    	long timePast;
    	// With isGps set and a notification interval of at least the send interval, the result is
    	// true without reading the clock; e.g. 900 and 900 give true. Otherwise the send interval
    	// is converted to milliseconds (900 s becomes 900000 ms) and compared with the elapsed
    	// time, so a send interval of 0 always counts as passed.
    	if(isGps && mInterval >= mIntervalServerSend){	
    		// 通知したことにする
    		Log.d(TAG, "isOverServerSendInterval() 位置情報通知間隔が測位間隔以下なので超えている扱いとする");
    		ret = true;
    	}else{
    		timePast = System.currentTimeMillis()-lastGpsTime;
    		ret = (timePast >= mIntervalServerSend*1000);
    		Log.v(TAG, "isOverServerSendInterval() return="+ret+" timePast="+timePast/1000);
    	}
    	return ret;
    }
	
    
	/**
	 * 現状設定されているパラメータを読み込む
	 * @param context
	 */
	void load(Context context){
		Log.v(TAG,"load()");
		if(!Preference.getSharedPreference(context).contains(Parameter.PREFKEY_PARAMETER)){
			Log.d(TAG, "パラメータが保存されていない");
		} else{
			Parameter tmp;
			try{
				// A stored value that cannot be read or cast is removed, so the next load keeps
				// the defaults instead of failing again.
				tmp = (Parameter)Preference.getObject(context, Parameter.PREFKEY_PARAMETER);
			} catch(Exception e){
				Log.d(TAG, "パラメータ読み込みエラー");
				Preference.remove(context, Parameter.PREFKEY_PARAMETER);
				return;
			}
			if(tmp == null){
				Log.d(TAG, "パラメータ読み込みエラー: tmp == null");
				Preference.remove(context, Parameter.PREFKEY_PARAMETER);
			} else {
				set(tmp);
			}
		}
	}
	

	/**
	 * パラメータを反映する
	 * @param param 反映するパラメータ
	 * @return true:反映した false:しなかった
	 */
	boolean set(Parameter param){
		Log.v(TAG,"set()");
		// 新しいバージョンのみ反映
		if(param.mParamVer == null){
			Log.d(TAG, "パラメータのバージョンがnullなので反映しない");
			return false;
		} else if(mParamVer!=null && mParamVer.compareTo(param.mParamVer)>=0){
			Log.d(TAG, "パラメータのバージョンが既存値以下なので反映しない");
			return false;
		} else {
			mParamVer = param.mParamVer;
		}
		
		// From here on, each field is copied only if it is in range and otherwise keeps its value,
		// so one bad field does not block the others.
		if(param.mServerEnv > 0) mServerEnv = param.mServerEnv;
		else {
			Log.d(TAG,"パラメータエラー: mServerEnv="+param.mServerEnv);
		}
		
		if(param.mInterval > 0){ 
			mInterval = param.mInterval;
			// The start delay follows the interval: 900 s sets mTimeDelayStart to 300 s. A
			// rejected interval leaves the delay as it was.
			mTimeDelayStart = mInterval / 3; // 一律でIntervalの1/3を設定
		}
		else Log.d(TAG,"パラメータエラー: mInterval="+param.mInterval);
		
		if(param.mIntervalPositioningGps > 0) mIntervalPositioningGps = param.mIntervalPositioningGps;
		else Log.d(TAG,"パラメータエラー: mIntervalPositioningGps="+param.mIntervalPositioningGps);
		
		if(param.mDistanceMoveCheck >= 0) mDistanceMoveCheck = param.mDistanceMoveCheck;
		else Log.d(TAG,"パラメータエラー: mDistanceMoveCheck="+param.mDistanceMoveCheck);
		
		// The ones digit of the resulting move-check distance gives the passive interval in
		// minutes: 503 gives 3, which is 180000 ms, while 500 gives 0 and keeps mPassiveInterval
		// as it was.
		int interval = mDistanceMoveCheck % 10;
		if(interval > 0){
			//1の位を分として、ms単位に直す
			mPassiveInterval = interval*60*1000;
			Log.d(TAG,"mPassiveInterval="+mPassiveInterval);
		} else	Log.d(TAG,"パラメータエラー: interval="+interval);
		
		if(param.mIntervalServerSend >=0 ) mIntervalServerSend = param.mIntervalServerSend;
		else Log.d(TAG,"パラメータエラー: mIntervalServerSend="+param.mIntervalServerSend);
		
		if(param.mRetryCount >= 0) mRetryCount = param.mRetryCount;
		else Log.d(TAG,"パラメータエラー: mRetryCount="+param.mRetryCount);
		
		if(param.mIntervalRetry >= 0) mIntervalRetry = param.mIntervalRetry;
		else Log.d(TAG,"パラメータエラー: mIntervalRetry="+param.mIntervalRetry);
		
		if(param.mPoiDbVer != null) mPoiDbVer = param.mPoiDbVer;
		else Log.d(TAG,"パラメータエラー: mPoiDbVer="+param.mPoiDbVer);
		
		if(param.mPoiDbUrl != null) mPoiDbUrl = param.mPoiDbUrl;
		else Log.d(TAG,"パラメータエラー: mPoiDbUrl="+param.mPoiDbUrl);
		
		if(param.mAuidTokenTerm >= 0) mAuidTokenTerm = param.mAuidTokenTerm;
		else Log.d(TAG,"パラメータエラー: mAuidTokenTerm="+param.mAuidTokenTerm);
		
		Log.v(TAG,"updateParam() mInterval="+mInterval
				+" mIntervalPositioningGps="+mIntervalPositioningGps
				+" mDistanceMoveCheck="+mDistanceMoveCheck);
		return true;
	}

	
	/**
	 * 現在のパラメータを保存する
	 * @param context
	 */
	void save(Context context){
		Log.v(TAG,"save()");
		try{
			// The whole instance is serialized; a failure is only logged, so the caller cannot
			// tell whether it was saved.
			Preference.putObject(context, PREFKEY_PARAMETER, this);
		} catch (Exception e){
			Log.d(TAG, "パラメータ保存エラー");
		}
	}
	
	/**
	 * パラメータを更新して保存する
	 * @param param 更新後パラメータ
	 */
	void save(Context context ,Parameter param){
		Log.v(TAG,"save()");
		// A rejected version stores nothing, so a stale or repeated parameter never overwrites the
		// saved one.
		if(!set(param)){
			Log.d(TAG, "パラメータの更新が無いので保存しない");
		} else {
			save(context);
		}
	}


	
	// static
	static final String PREFKEY_PARAMETER = "param";
	static final String PREFKEY_TIME_NOSERVERSENDING = "timeNoServerSending";

	
	/**
	 * サーバー送信不可期限の保存
	 * @param context コンテキスト
	 * @param resultProcessWaitingTimeMin 送信できるようになるまでの時間 単位:分
	 * @return true:成功 false:失敗
	 */
	static boolean setTimeNoServerSending(Context context, long resultProcessWaitingTimeMin){
		Log.v(TAG,"setTimeNoServerSending() resultProcessWaitingTimeMin="+resultProcessWaitingTimeMin);
		long next = 0;
		// A wait of 0 or less stores 0, which canSendServer treats as already past; e.g. 30
		// minutes stores now plus 1800000 ms.
		if(resultProcessWaitingTimeMin > 0){
			next = System.currentTimeMillis()+resultProcessWaitingTimeMin*60*1000;
		}
		try {
			Preference.putLong(context, PREFKEY_TIME_NOSERVERSENDING, next);
			Log.v(TAG,"setTimeNoServerSending() "+ConvertUtil.fDate.format(new Date(next))+"まで");
			return true;
		} catch (RuntimeException e) {
			Log.d(TAG, "setTimeNoServerSending() パラメータ保存エラー");
			return false;
		}
	}
	
	
	/**
	 * サーバー送信が可能か否かの確認
	 * @param context コンテキスト
	 * @return true:可 false：処理保留時間内のため送信不可能
	 */
	static boolean canSendServer(Context context){
		Log.v(TAG,"canSendServer()");
		boolean ret = true;
		// Sending is allowed when the key is missing and when its value cannot be read; it is
		// blocked only while a stored deadline lies in the future.
		if(!Preference.getSharedPreference(context).contains(PREFKEY_TIME_NOSERVERSENDING)){
			Log.d(TAG, "パラメータが保存されていないので送信可 key="+PREFKEY_TIME_NOSERVERSENDING);
		} else{
			long endTime = 0;
			try {
				endTime =  Preference.getLong(context, PREFKEY_TIME_NOSERVERSENDING);
			} catch(RuntimeException e){
				Log.d(TAG, "パラメータ読み込みエラーだけど送信可とする key="+PREFKEY_TIME_NOSERVERSENDING);
				return true;
			}
			long now = System.currentTimeMillis();
			if(now < endTime){
				Log.d(TAG, "現在時刻が規制解除よりも小さいので送信不可 now="+now+" timeNoServerSending="+endTime);
				ret = false;
			}
		}
		if(ret) Log.d(TAG, "canSendServer() return="+ret);
		return ret;
	}
	

	static final String PREFERENCE_KEY_TOKEN_EXPIRE_DATE = "tokenExpiredDate"; 
	static final int TOKEN_TERM_OF_VALIDITY_V2 = 60;			// トークン有効期間 単位:日
	static final String PREFERENCE_KEY_IS_TOKEN_EXPIRED = "is_token_expired"; // トークン期限切れ状態か否か
	static final String PREFERENCE_KEY_REFRESH_TOKEN_DATE = "refreshtokendDate";   // 次のトークン取得日数
	
	/**
	 * 有効期限の保存
	 * @param context コンテキスト
	 * @return true:成功 false:失敗
	 */
	static boolean updateTokenExpireDate(Context context){
		//トークン生存期間 60日分のミリ秒
		long tokenExpireDate =  System.currentTimeMillis()+TOKEN_TERM_OF_VALIDITY_V2 * DateUtils.DAY_IN_MILLIS;
		
		// The expiry is now plus 60 × 86400000 = 5184000000 ms, computed in long because
		// DAY_IN_MILLIS is a long.
		try {
			Preference.putLong(context, PREFERENCE_KEY_TOKEN_EXPIRE_DATE, tokenExpireDate);
			Log.v(TAG,"setTokenExpiredDate() "+ConvertUtil.fDate.format(new Date(tokenExpireDate))+"まで");
			return true;
		} catch (RuntimeException e) {
			Log.d(TAG, "setTokenExpiredDate() パラメータ保存エラー");
			return false;
		}
    }
	
	static void setTokenExpiredStatus(Context context, boolean isExpired){
		Log.d(TAG,"setTokenExpiredStatus:"+isExpired);
		Preference.putBoolean(context, PREFERENCE_KEY_IS_TOKEN_EXPIRED, isExpired);
	}
	
	/**
	 * The token counts as usable unless the flag set through setTokenExpiredStatus is true; the
	 * date stored by updateTokenExpireDate is not read here.
	 */
	static boolean isTokenEnabled(Context context){
		Log.v(TAG,"isTokenEnabled()");
		//　期限切れフラグ確認
		boolean ret = !Preference.getBoolean(context, PREFERENCE_KEY_IS_TOKEN_EXPIRED);
		Log.v(TAG, "サーバーから「トークン期限切れ」が返却されていることをもってトークン無効とする. ret="+ret);
		return ret;
	}
	
	/**
	 * Only the day count from param is stored as an int, not a computed date; a write failure
	 * returns false.
	 */
	static boolean refreshTokenDate(Context context, Parameter param){
		Log.d(TAG,"refreshTokenDate()");
		try {
			//次回認証日までの日数を保持する
			Preference.putInt(context, PREFERENCE_KEY_REFRESH_TOKEN_DATE, param.mAuidTokenTerm);
			Log.v(TAG,"次のトークン更新日： "+param.mAuidTokenTerm+" 日後");
		return true;
		} catch (RuntimeException e) {
			Log.d(TAG, "refreshTokenDate() パラメータ保存エラー");
			return false;
		}
	}
	

}
