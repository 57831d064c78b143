/*
 * Sends the initial notification to the KLoP server and turns its reply into a single result code
 * for a listener. send checks the package name and server control mode. The base class then drives
 * the HTTP exchange: it calls createRequest for the XML body, setValue for each key/value of the
 * reply, isResponceCorrect to validate it and onResponseReceived to map the outcome. Request and
 * response state live on the instance, and callback clears the listener and context after
 * notifying. A locally expired auID token ends the exchange inside createRequest with
 * RESULT_AUID_EXPIRED_LOCAL, using checkTokenExpiration to read the JWT exp claim.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.auth0.android.jwt.JWT;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * KLoPサーバへの初期化通知（initialNotification）を行うクラス
 * 
 */
class ClientAuthentication extends HttpMessageBase {
	/** ログ出力用タグ */
	private static final String TAG = "ClientAuthentication";

	/** ダミー結果のステータスコード */
	private static int sDummyStatusCode = 200;

	/** URL 本番 */
	static final String URL_V2 = "https://mobile.service.example/KLoP/initialNotification";
	/** URL 新サーバのテスト用 */
	static final String URL_TEST_V2 = "https://test.service.example/KLoP/initialNotification";

	/** URL ダミー時に使用 */
	static final String URL_DUMMY = "/KLoP/initialNotification?mdn=";

	/** サーバ応答結果ステータス 規制モード */
	static final int RESULT_SERVER_CONTROL_MODE = 11;
	// 以下サーバとの応答結果
	/** サーバ応答結果ステータス サーバ側IPDBエラー */
	static final int RESULT_IPDB_ERROR = 12;
	/** サーバ応答結果ステータス サーバ側認証エラー */
	static final int RESULT_AUTHENTICATION_ERROR = 13;
	/** サーバ応答結果ステータス サーバ側の証明書不一致 */
	static final int RESULT_CERTIFICATION_ERROR = 14;

	/** サーバ応答結果ステータス auIDトークン判定エラー */
	static final int RESULT_AUID_ERROR = 20;
	/** サーバ応答結果ステータス auIDトークン失効エラー */
	static final int RESULT_AUID_EXPIRED = 21;
	/**
	 * サーバ応答結果ステータス auIDトークン失効エラー (端末判定)
	 * 
	 * API内でのトークンの有効期限判定にて得るステータス
	 */
	static final int RESULT_AUID_EXPIRED_LOCAL = 22;

	/**
	 * サーバへ送り中のデータ（WaitingAuthenticate）
	 */
	Object mObject;

	/** if_ver */
	int mIfVer = 2;
	/** request.type（リクエストのタイプ） */
	int mRequestType = 1;
	/** packege_nameパラメータ */
	String mPackageName;

	/** Responseデータ */

	/** レスポンスのタイプ */
	int mResponseType;
	/** 処理結果（1:正常 10:規制モード 30:サーバ内エラー） */
	int mRequestResult;
	/** サーバ側処理の待ち状態の時間(秒）が返却*/
	int mResultProcessWaitingTime;
	/** IPDB（IPアドレスDBの略）申請結果 */
	int mIpdbResult;
	/** IPDB識別子 */
	String mIpdbIdentifier;
	/** IPDBトークン */
	String mIpdbToken;
	/** auID申請結果 */
	int mAuidResult;
	/** アプリケーションの申請結果 */
	int mAuthenticationResult;
	/** レスポンスのパッケージ名 */
	String mPackageNameRes;
	/** 公開鍵情報 */
	String mPublicKey;
	/** リトライ間隔 */
	int mRetryInterval;
	/** リトライ回数 */
	int mRetryCount;
	/** API連携用パラメーター */
	Parameter mParamRes;
	/** 登録済みパッケージ一覧 */
	List<String> mRegistedPackages;

	/** 端末判定の結果ID */
	public int mResultId;

	// constructor
	ClientAuthentication() {
		// mParamRes is created up front so setValue can fill its fields from the reply without
		// null checks; in this class only canSend changes mResultId, setting it to
		// RESULT_AUID_EXPIRED_LOCAL.
		mParamRes = new Parameter();
		mResultId = 0;
	}

	/**
	 * Picks the test endpoint only when getServerType() reports ServerType.TEST; every other
	 * server type uses the production URL.
	 */
	@Override
	protected String getUrl() {
		Log.d(TAG, "新KLOPサーバの接続先設定");
		String url;
		// テストモード 新KLOPサーバ閉塞試験
		if (getServerType() == ServerType.TEST) {
			url = URL_TEST_V2;
		} else {
			url = URL_V2;
		}

		Log.v(TAG, "getUrl() return=" + url);
		return url;

	}

	@Override
	protected Map<String, String> getRequestHeaders() {
		Log.v(TAG, "getRequestHeaders()");

		// A new map is built on each call, declaring an XML body in UTF-8, a connection closed
		// after the reply, and the getParameterReq message type.
		HashMap<String, String> ret = new HashMap<String, String>();

		ret.put("Content-Type", "application/xml; charset=UTF-8");
		ret.put("Connection", "close");

		ret.put("x-messagetype", "getParameterReq");

		return ret;
	}

	/**
	 * リトライ回数を返す
	 */
	@Override
	protected int getRetryCount() {
		// Returns the field as it stands; setValue stores message_retry into
		// mParamRes.mRetryCount, not here, so this stays 0 unless other code in the package
		// assigns it.
		Log.v(TAG, "getRetryCount() mRetryCount=" + mRetryCount);
		return mRetryCount;
	}

	@Override
	protected int getRetryInterval() {
		// As with the retry count, setValue puts message_retry_interval into
		// mParamRes.mIntervalRetry, so this field is not filled from the reply.
		Log.v(TAG, "getRetryInterval() mRetryInterval=" + mRetryInterval);
		return mRetryInterval;
	}

	/**
	 * After passing the result and this object, which holds the parsed reply, to onAuthenticated,
	 * it clears mContext and mAuthListener. A later call for the same exchange therefore reaches
	 * nobody until setListener is called again.
	 */
	private void callback(String tag, int result) {
		Log.v(TAG, "callback() result=" + result);

		if (mAuthListener != null) {
			mAuthListener.onAuthenticated(tag, result, this);
		}

		// 値のリセット
		mContext = null;
		mAuthListener = null;
	}

	/**
	 * Returns 1 when mPackageName is null and RESULT_SERVER_CONTROL_MODE (11) while
	 * Parameter.canSendServer(ctx) is false, and neither early return calls the listener.
	 * Otherwise the base class sends, with getDoForceCellular deciding whether to force the
	 * cellular route.
	 */
	protected int send(Context ctx) {
		Log.v(TAG, "send()");

		// パッケージ名がセットされていなければエラー
		if (mPackageName == null) {
			Log.d(TAG, "値がセットされていない");
			return 1;
		}

		// サーバ規制モード中の場合には即時に結果を返却
		if (Parameter.canSendServer(ctx) == false) {
			Log.d(TAG, "サーバ規制モード中");
			return RESULT_SERVER_CONTROL_MODE;
		}

		return super.send(ctx, getDoForceCellular(ctx));
	}

	/**
	 * プラットフォーム層からデータが接続された時のコールバック
	 */
	@Override
	public int onConnectivityChanged(int type) {
		Log.v(TAG, "onConnectivityChanged() result=" + type);
		// The base class result decides what happens. 5 means the HTTP exchange already started,
		// so nothing is reported. 6 is passed to the listener as 6, any other nonzero code is
		// reported as 4, and 0 lets the request proceed with no callback.
		type = super.onConnectivityChanged(type);

		// 想定外のonConnectivityChanged()なので無視
		// （既にHTTP通信を開始している）
		if (type == 5) {
			Log.d(TAG, "想定外のonConnectivityChanged()（既にHTTP通信を開始している）ので無視");
			return type;
		}

		if (type == 6) {
			Log.d(TAG, "セルラー通信への切り替え失敗（通信エラー）");

			// 呼び元へ通知
			callback(mTag, 6);
			return type;
		}

		// 0以外はエラー
		if (type != 0) {
			Log.d(TAG, "セルラー通信への切り替え失敗");

			// 呼び元へ通知
			callback(mTag, 4);
			return type;
		}

		return type;
	}

	// 通信可否を各種パラメータで判断
	private boolean canSend() {
		// An empty package name stops the send silently, unlike the expired-token case, which
		// reports to the listener.
		Log.v(TAG, "canSend()");

		// パッケージ名が空なら送信しない（コールバックしない）
		if (Util.isEmpty(mPackageName)) {
			Log.d(TAG, "isEmpty(mPackageName) == true");
			return false;
		}

		WaitingAuthenticate clientAuthentication = (WaitingAuthenticate) mObject;

		// auIDトークンが存在すれば有効期限をチェックする
		if ((clientAuthentication != null) && (clientAuthentication.mAuidToken != null) &&
				(false == clientAuthentication.mAuidToken.isEmpty()) &&
				(ClientAuthentication.checkTokenExpiration(clientAuthentication.mAuidToken) == false)) {
			// auIDトークン失効エラーとなり即応答終了
			Log.d(TAG, "IDトークンの期限切れ");
			// Example: for a token whose exp claim is one minute in the past, checkTokenExpiration
			// returns false, so mResultId becomes 22 and the listener receives 22 as its result.
			mResultId = ClientAuthentication.RESULT_AUID_EXPIRED_LOCAL;
			// 現在のスレッドにLooperがあればそこから上位へコールバックする
			Looper looper = Looper.myLooper();
			Runnable callbackTask = new Runnable() {
				public void run() {
					callback(mTag, mResultId);
			}};
			// With a Looper, the listener runs only after createRequest has returned null and the
			// caller has unwound. On a thread without a Looper the listener runs at once, inside
			// createRequest. The Runnable reads mResultId when it runs, not when it is posted.
			if (looper != null) {
				Handler handler = new Handler(looper);
				handler.post(callbackTask);
			} else {
				callback(mTag, mResultId);
			}
			return false;
		}

		return true;
	}

	/**
	 * Returns null when canSend rejects the state or the serializer throws an
	 * XmlPullParserException, IOException or RuntimeException. Otherwise it builds a DeviceInfoReq
	 * with a fixed SerialId of 1 and a request element carrying if_ver, type and the device
	 * attributes. In the finished text every single quote becomes a double quote, across the whole
	 * string, attribute values included.
	 */
	@Override
	protected String createRequest() {
		Log.v(TAG, "createRequest()");

		// チェックで失敗したので送信しない
		if (canSend() == false) {
			Log.d(TAG, "送信しようとしている情報に不備があるので送信しない");
			return null;
		}

		// リクエスト作成
		StringWriter writer = new StringWriter();
		try {
			XmlSerializer xml = XmlPullParserFactory.newInstance().newSerializer();
			xml.setOutput(writer);
			xml.startDocument("UTF-8", null);
			xml.startTag(null, "DeviceInfoReq");

			// mSerialId：シリアルID
			xml.startTag(null, "SerialId");
			xml.text(String.valueOf(1));
			xml.endTag(null, "SerialId");

			xml.startTag(null, "request");

			// 第２世代
			mIfVer = 2;

			// The request type follows isCellular: 2 on the cellular route, 3 otherwise, replacing
			// the initial value 1.
			if (isCellular == true) {
				mRequestType = 2;
			} else {
				mRequestType = 3;
			}

			xml.attribute(null, "if_ver", String.valueOf(mIfVer));
			xml.attribute(null, "type", String.valueOf(mRequestType));

			xml.startTag(null, "device");
			String token = null;
			WaitingAuthenticate clientAuthentication = (WaitingAuthenticate) mObject;
			if (clientAuthentication != null) {
				token = clientAuthentication.mAuidToken;
			}

			// The au_id_token attribute is written only for a non-empty token, so with no
			// WaitingAuthenticate or no token the device element carries package_name alone.
			if ((token != null) && (!token.isEmpty())) {
				xml.attribute(null, "au_id_token", token);
			}

			xml.attribute(null, "package_name", mPackageName);
			xml.endTag(null, "device");

			xml.endTag(null, "request");

			xml.endTag(null, "DeviceInfoReq");
			xml.endDocument();
		} catch (XmlPullParserException e) {
			Log.d(TAG, e);
			return null;
		} catch (IOException e) {
			Log.d(TAG, e);
			return null;
		} catch (RuntimeException e) {
			Log.d(TAG, e);
			return null;
		}
		// シングルクォートをダブルクォートに置き換える
		return writer.toString().replace('\'', '"');
	}

	/**
	 * Checks run in order and the first failure returns false. The response type must be 1, the
	 * process result one of three known values and the waiting time not negative. For if_ver 2,
	 * the auID result must be one of four known values, with a non-empty IPDB token when it is OK.
	 * Finally the returned package name must match the one sent, the application result must be
	 * known, and an OK application result needs a public key.
	 */
	@Override
	protected boolean isResponceCorrect() {
		if (mResponseType != 1) {
			Log.d(TAG, "isResponceCorrect() false: mResponseType=" + mResponseType);
			return false;
		}
		if (mRequestResult != REQUEST_RESULT_OK && mRequestResult != REQUEST_RESULT_SERVER_CONTROL_MODE && mRequestResult != REQUEST_RESULT_INTERNAL_ERROR) {
			Log.e(TAG, "isResponceCorrect() false: mRequestResult=" + mRequestResult);
			return false;
		}
		if (mResultProcessWaitingTime < 0) {
			Log.e(TAG, "isResponceCorrect() false: mResultProcessWaitingTime=" + mResultProcessWaitingTime);
			return false;
		}
		if (mIfVer == 2) {
			if (mAuidResult != AUID_RESULT_OK && mAuidResult != AUID_RESULT_ERROR && mAuidResult != AUID_RESULT_EXPIRED && mAuidResult != AUID_RESULT_INTERNAL_ERROR) {
				Log.e(TAG, "isResponceCorrect() false: mAuidResult=" + mAuidResult);
				return false;
			}
			if (mAuidResult == AUID_RESULT_OK && (mIpdbToken == null || mIpdbToken.isEmpty())) {
				Log.e(TAG, "isResponceCorrect() false: mIpdbToken=" + mIpdbToken);
				return false;
			}
		}
		// A reply without result_application_check leaves mPackageNameRes null, which fails this
		// comparison; send refuses to start when mPackageName itself is null.
		if (!mPackageName.equals(mPackageNameRes)) {
			Log.e(TAG, "isResponceCorrect() false: 異なるパッケージ名 mPackageNameReq=" + mPackageName + " mPackageNameRes=" + mPackageNameRes);
			return false;
		}
		if (mAuthenticationResult != AUTHENTICATION_OK && mAuthenticationResult != AUTHENTICATION_NO_REGISTRATION && mAuthenticationResult != AUTHENTICATION_INTERNAL_ERROR) {
			Log.e(TAG, "isResponceCorrect() false: mAuthenticationResult=" + mAuthenticationResult);
			return false;
		}
		if (mAuthenticationResult == AUTHENTICATION_OK && mPublicKey == null) {
			Log.e(TAG, "isResponceCorrect() false: mPublicKey=" + mPublicKey);
			return false;
		}

		Log.d(TAG, "isResponceCorrect() success");
		return true;
	}

	@Override
	protected void setValue(String key, String value) {
		// Keys match regardless of case, unknown keys are ignored, and a null key or value is only
		// logged. Numeric values go through Integer.valueOf, so a non-numeric value throws
		// NumberFormatException out of this method. result_ipdb_token and result_klop_token both
		// fill mIpdbToken.
		if (key == null || value == null) {
			Log.v(TAG, "setValue() key=" + key + " value=" + value);
		} else if (key.equalsIgnoreCase("type")) {
			mResponseType = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("result_process_check")) {
			mRequestResult = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("result_process_waiting_time")) {
			mResultProcessWaitingTime = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("result_ipdb_check")) {
			mIpdbResult = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("result_ipdb_identifier")) {
			mIpdbIdentifier = value;
		} else if (key.equalsIgnoreCase("result_ipdb_token") || key.equalsIgnoreCase("result_klop_token")) {
			mIpdbToken = value;
		} else if (key.equalsIgnoreCase("result_application_check")) {
			// The value has the form package=result; for example "com.example.app=1" gives
			// mPackageNameRes "com.example.app" and mAuthenticationResult 1.
			String[] params = value.split("=");
			mPackageNameRes = params[0];
			mAuthenticationResult = Integer.valueOf(params[1]);
		} else if (key.equalsIgnoreCase("package_crt")) {
			mPublicKey = value;
		} else if (key.equalsIgnoreCase("registed_packages")) {
			// The list is kept only when IfUtil.isExternal(mContext) is false, otherwise
			// mRegistedPackages keeps its previous value. Example: "a,b" becomes the fixed-size
			// list [a, b].
			if (!IfUtil.isExternal(mContext)) {
			mRegistedPackages = Arrays.asList(value.split(","));
			}
		} else if (key.equalsIgnoreCase("param_ver")) {
			mParamRes.mParamVer = value;
		} else if (key.equalsIgnoreCase("param_env")) {
			mParamRes.mServerEnv = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("search_interval")) {
			mParamRes.mInterval = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("search_interval_long")) {
			mParamRes.mIntervalPositioningGps = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("search_moving_check")) {
			mParamRes.mDistanceMoveCheck = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("message_interval")) {
			mParamRes.mIntervalServerSend = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("message_retry")) {
			mParamRes.mRetryCount = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("message_retry_interval")) {
			mParamRes.mIntervalRetry = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("poi_db_ver")) {
			mParamRes.mPoiDbVer = value;
		} else if (key.equalsIgnoreCase("poi_db_url")) {
			mParamRes.mPoiDbUrl = value;
		} else if (key.equalsIgnoreCase("result_auid_check")) {
			mAuidResult = Integer.valueOf(value);
		} else if (key.equalsIgnoreCase("auid_token_term")) { // 有効期限
			mParamRes.mAuidTokenTerm = Integer.valueOf(value);
		}
	}

	// ダミー用レスポンスデータを生成
	String dummyResponse(Context ctx) {
		// 電話番号を取得
		String mdn = TelephonyUtil.getMdn(ctx, false);
		// パッケージ名
		String packageName = mPackageName;
		// 署名情報をセット
		String modulus = getSignatureModulus(
				getSignature(ctx, packageName));

		// Builds a complete DeviceInfoRsp reply for the current package. The device number from
		// TelephonyUtil is the IPDB identifier, the signature modulus is package_crt, and every
		// other value is fixed. The two branches differ only in result_auid_check, which the
		// upToken_LS branch omits, so parsing it leaves mAuidResult unchanged. mTag must be
		// non-null for the equals call.
		String ret;
		if(mTag.equals("upToken_LS"))
		{ 
				ret = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><DeviceInfoRsp><SerialId>1</SerialId>" +
						"<HoldRequest>false</HoldRequest><DataList><Data key='type' value='1' /><Data key='result_process_check' value='1' />" +
						"<Data key='result_process_waiting_time' value='0' /><Data key='result_ipdb_check' value='1' />" +
						"<Data key='result_ipdb_identifier' value='" + mdn + "' />" +
						"<Data key='result_ipdb_token' value='6ac46fcc267007bebf22112b9b02bf32f4d0371456fa3d699d1b2e2438595cc4' />" +
						"<Data key='result_application_check' value='" + packageName + "=1' />" +
						"<Data key='package_crt' value='" + modulus + "' />" +
						"<Data key='param_ver' value='2014022101' />" +
						"<Data key='param_env' value='1' />" +
						"<Data key='search_interval' value='900' />" +
						"<Data key='search_interval_long' value='3600' />" +
						"<Data key='search_moving_check' value='500' />" +
						"<Data key='message_interval' value='900' />" +
						"<Data key='message_retry' value='1' />" +
						"<Data key='message_retry_interval' value='1' />" +
						"<Data key='registed_packages' value='com.lanretix.android.klop,com.lanretix.klop2sample,com.example.klop_sampleapp,com.lge.isaimotion,com.example.klop_sampleapp_b,com.lanretix.pass.launcher,com.lanretix.auotoku' />" +
						"<Data key='poi_db_ver' value='0' /><Data key='poi_db_url' value='dummy' />" +
						"</DataList></DeviceInfoRsp>";
		}else
		{
			ret = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><DeviceInfoRsp><SerialId>1</SerialId>" +
					"<HoldRequest>false</HoldRequest><DataList><Data key='type' value='1' /><Data key='result_process_check' value='1' />" +
					"<Data key='result_process_waiting_time' value='0' /><Data key='result_ipdb_check' value='1' />" +
					"<Data key='result_ipdb_identifier' value='" + mdn + "' />" +
					"<Data key='result_ipdb_token' value='6ac46fcc267007bebf22112b9b02bf32f4d0371456fa3d699d1b2e2438595cc4' />" +
					"<Data key='result_application_check' value='" + packageName + "=1' />" +
					"<Data key='package_crt' value='" + modulus + "' />" +
					"<Data key='param_ver' value='2014022101' />" +
					"<Data key='param_env' value='1' />" +
					"<Data key='search_interval' value='900' />" +
					"<Data key='search_interval_long' value='3600' />" +
					"<Data key='search_moving_check' value='500' />" +
					"<Data key='message_interval' value='900' />" +
					"<Data key='message_retry' value='1' />" +
					"<Data key='message_retry_interval' value='1' />" +
					"<Data key='registed_packages' value='com.lanretix.android.klop,com.lanretix.klop2sample,com.example.klop_sampleapp,com.lge.isaimotion,com.example.klop_sampleapp_b,com.lanretix.pass.launcher,com.lanretix.auotoku' />" +
					"<Data key='poi_db_ver' value='0' /><Data key='poi_db_url' value='dummy' />" +
					"<Data key='result_auid_check' value='1' />" +		// auID結果を返す
					"</DataList></DeviceInfoRsp>";
		}
		Log.v(TAG, "dummyRes=" + ret.replace('\'', '"'));
		// The literals use single quotes, which become double quotes here, so the returned XML has
		// double-quoted attributes.
		return ret.replace('\'', '"');
	}

	/** 結果の通知先 */
	private ClientAuthenticationListener mAuthListener;

	/**
	 * Passing null doubles as cancellation: it clears the listener and asks the base class to
	 * cancel the exchange in progress.
	 */
	void setListener(ClientAuthenticationListener listener) {
		Log.v(TAG, "setListener()");
		mAuthListener = listener;

		// キャンセル
		if (listener == null) {
			Log.d(TAG, "ClientAuthentication キャンセル");
			super.cancel();
		}

		return;
	}

	@Override
	public int onResponseReceived(Context ctx, String tag, int statusCode, String response) {
		Log.d(TAG, "onResponseReceived() 送信完了 tag=" + tag + " statusCode=" + statusCode);
		// A base result of 3 means a retry is scheduled, and 5 means an unexpected call. Both
		// return before the try block, so the listener is not called and stays set for a later
		// reply.
		int result = super.onResponseReceived(ctx, tag, statusCode, response);

		if (result == 3) {
			Log.d(TAG, "リトライするので呼び元に通知しない");
			DebugIntent.sendInitialSettingResultBroadcast(ctx, 99);
			return result;
		}

		// 想定外のonResponseReceived()なので無視
		if (result == 5) {
			Log.d(TAG, "想定外のonResponseReceived()なので無視");
			DebugIntent.sendInitialSettingResultBroadcast(ctx, 99);
			return result;
		}

		// The do-while(false) runs once and each break fixes the final result. The finally block
		// then reports it, so every path from here, an exception included, reaches callback with
		// the result chosen so far.
		try {
			do {
				if (result == 6) {
					Log.d(TAG, "通信エラー発生 result=" + result);
					DebugIntent.sendInitialSettingResultBroadcast(ctx, 99);
					break;
				}

				// Any other nonzero base result becomes 7. After that the reply's fields decide,
				// in order: server internal error gives 1, control mode gives 11, auID error or
				// internal error gives 20, auID expiry gives 21, application internal error gives
				// 1, any other non-OK application result gives 13, and a certificate mismatch
				// gives 14.
				if (result != 0) {
					Log.d(TAG, "サーバとのやり取りでエラー発生 result=" + result);
					DebugIntent.sendInitialSettingResultBroadcast(ctx, 10);
					result = 7;
					break;
				}

				// サーバ内処理結果エラー
				if (mRequestResult == REQUEST_RESULT_INTERNAL_ERROR) {
					Log.d(TAG, "サーバ内でエラー発生 mRequestResult=" + mRequestResult);
					DebugIntent.sendInitialSettingResultBroadcast(ctx, 10);
					result = 1;
					break;
				}

				// サーバ規制モード
				if (mRequestResult == REQUEST_RESULT_SERVER_CONTROL_MODE) {
					Log.d(TAG, "規制モードなので送信待機時間を保存する"
							+ " mRequestResult=" + mRequestResult
							+ " mResultProcessWaitingTime=" + mResultProcessWaitingTime);
					DebugIntent.sendInitialSettingResultBroadcast(ctx, 10);
					// The waiting time from the reply is handed to Parameter before the result
					// becomes 11.
					Parameter.setTimeNoServerSending(ctx, mResultProcessWaitingTime);
					result = RESULT_SERVER_CONTROL_MODE;
					break;
				}

				// auID認証結果の確認
				if (mIfVer == 2) {
					Log.d(TAG, "if_ver=2で送った電文のレスポンス時にはauID認証の結果を確認する");
					if (mAuidResult == AUID_RESULT_ERROR || mAuidResult == AUID_RESULT_INTERNAL_ERROR) { // サーバー内でのエラー
						Log.d(TAG, "auID認証エラー mAuidResult=" + mAuidResult);
						DebugIntent.sendInitialSettingResultBroadcast(ctx, 30);
						result = RESULT_AUID_ERROR;
						break;
					} else if (mAuidResult == AUID_RESULT_EXPIRED) { // トークン失効
						DebugIntent.sendInitialSettingResultBroadcast(ctx, 30);
						result = RESULT_AUID_EXPIRED;
						break;
					}
				}

				// 正常終了以外
				if (mAuthenticationResult == AUTHENTICATION_INTERNAL_ERROR) {
					Log.d(TAG, "サーバ内で認証関連のエラー発生 mAuthenticationResult=" + mAuthenticationResult);
					DebugIntent.sendInitialSettingResultBroadcast(ctx, 20);
					result = 1;
					break;
				}

				if (mAuthenticationResult != AUTHENTICATION_OK) {
					Log.d(TAG, "認証エラー mAuthenticationResult=" + mAuthenticationResult);
					DebugIntent.sendInitialSettingResultBroadcast(ctx, 20);
					result = RESULT_AUTHENTICATION_ERROR;
					break;
				}

				// サーバから返却された証明書とパッケージから抽出したものとが一致しているか確認
				if (!machPublicKey(ctx, mPublicKey, mPackageName)) {
					Log.d(TAG, "証明書不一致");
					DebugIntent.sendInitialSettingResultBroadcast(ctx, 99);
					result = RESULT_CERTIFICATION_ERROR;
					break;
				}

				// ここまでで正常終了扱い
				// トークン正常取得完了の場合、フラグfalse
				Parameter.setTokenExpiredStatus(ctx, false);
				// トークン正常取得、Refreshトークンによる自動認証の解禁
				KLoPLib.setCanAccessRefreshTokenState(true);
				DebugIntent.sendInitialSettingResultBroadcast(ctx, 1);
			} while (false);
		} finally {
			callback(tag, result);
		}

		return result;
	}

	/**
	 * トークン有効期限チェック
	 *
	 * @param auIdToken
	 *            auIDトークン (JWT)
	 * @return 有効期限内ならtrue
	 */
	public static boolean checkTokenExpiration(String auIdToken) {
		// Compares the JWT exp claim with the current time in milliseconds and returns true only
		// while now is strictly before it. A token without an exp claim keeps expTimestamp at 0
		// and counts as expired; canSend calls this only for a non-empty token.
		boolean ret = false;
		long expTimestamp = 0;

		// トークンのクレームを取得
		JWT jwtData = new JWT(auIdToken);
		Date expires = jwtData.getExpiresAt();
		if (expires != null) {
			expTimestamp = expires.getTime();
		}
		Log.d(TAG, "checkTokenExpiration() expTimestamp = " + new Date(expTimestamp));

		// Example: with exp at 12:00:00 the result is true at 11:59:59 and false from 12:00:00 on,
		// since equal times count as expired.
		if (System.currentTimeMillis() < expTimestamp) {
			ret = true;
		} else {
			Log.d(TAG, "checkTokenExpiration() IDトークン期限切れ");
		}

		Log.d(TAG, "checkTokenExpiration() ret = " + ret);
		return ret;
	}

}
