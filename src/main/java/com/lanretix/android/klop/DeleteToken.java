/*
 * Builds an XML request asking the server to delete this app's token for a package, sends it
 * through HttpMessageBase and reports the outcome to a DeleteTokenListener. The send method
 * rejects a null package name or server control mode before the base class connects. createRequest
 * checks canSend again, so no body is built when the package name or token is empty or any client
 * can get location. The server's result element is stored by setValue and mapped in
 * onResponseReceived. On a failed deletion it sleeps and resends while retries remain, and it ends
 * with one callback that clears the listener and context.
 */
package com.lanretix.android.klop;

import android.content.Context;

import java.io.IOException;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

class DeleteToken extends HttpMessageBase {
	// 結果コード
	static final int RESULT_DELETE_FAILED = 31;
	/**
	 * onResponseReceived reports 31 after a server failure with no retries left, and 32 when the
	 * server finds no matching token.
	 */
	static final int RESULT_KLOP_TOKEN_DISAGREEMENT = 32;
	/**
	 * send returns this when Parameter.canSendServer is false, before any connection is made.
	 */
	static final int RESULT_SERVER_CONTROL_MODE = 11;
    private static final String TAG = "DeleteToken";
	// 新KLOPサーバの接続先情報
	static final String URL_V2 = "https://api.service.example/KLoP/deleteToken";
	static final String URL_TEST_V2 = "https://test-api.service.example/KLoP/deleteToken";
	static final String URL_DUMMY = "/KLoP/deleteToken?mdn=";
	private static int sDummyStatusCode = HttpURLConnection.HTTP_OK; // ダミー用レスポンスステータスコード
	// ステータス
	final int RESPONSE_RESULT_NONE = 0;
	/**
	 * These are the values of the server's result element, held in mResponseResult; NONE (0) means
	 * no result has been stored.
	 */
	final int RESPONSE_RESULT_SUCCESS = 1;
	final int RESPONSE_RESULT_FAILED = 2;
	final int RESPONSE_RESULT_NO_HITS = 3;

	private DeleteTokenListener mDeleteListener;
	int mIfVer = 2;//IFバージョン
	String mKlopToken;
	String mPackageName;
	/**
	 * This counts retries already used, both those the connection client reports and resends after
	 * a server failure, so getRetryCount returns what remains: with mRetryCount 3 and mRetry 1 it
	 * returns 2.
	 */
	int mRetry = 0;//リトライ回数
	int mRetryCount;//リトライ回数
	int mRetryInterval;//リトライ間隔
	int mResponseResult = RESPONSE_RESULT_NONE;
	@Override
	protected String getUrl() {
		Log.d(TAG,"新KLOPサーバの接続先設定");
		String url = (getServerType() == ServerType.TEST)? URL_TEST_V2 : URL_V2;

		Log.v(TAG, "getUrl() return=" + url);
		return url;
	}

	@Override
	protected Map<String, String> getRequestHeaders() {
		Log.v(TAG, "getRequestHeaders()");

		Map<String, String> requestHeaders = new HashMap<String, String>();
		requestHeaders.put("Content-Type", "application/xml; charset=UTF-8");
		requestHeaders.put("Connection", "close");

		requestHeaders.put("x-messagetype", "getParameterReq");

		return requestHeaders;
	}

	@Override
	protected int getRetryCount() {
		Log.v(TAG, "getRetryCount() mRetryCount=" + (mRetryCount - mRetry));
		return mRetryCount - mRetry;
	}

	@Override
	protected int getRetryInterval() {
		Log.v(TAG, "getRetryInterval() mRetryInterval=" + mRetryInterval);
		return mRetryInterval;
	}

	private void callback(String tag, int result) {
		Log.v(TAG, "callback() result=" + result);
		if (mDeleteListener != null) {
			mDeleteListener.onDeleted(tag, result, this);
		}
		// Clearing the listener means a later callback reaches no one until setListener is called
		// again, and the context is released once the request ends.
		mContext = null;
		mDeleteListener = null;
	}

	protected int send(Context context) {
		Log.v(TAG, "send()");

		// 値のチェック
		if (mPackageName == null) {
			Log.d(TAG, "値がセットされていない");
			return 1;
		}

		if (!Parameter.canSendServer(context)) {
			Log.d(TAG, "サーバ規制モード中");
			return RESULT_SERVER_CONTROL_MODE;
		}

		return super.send(context, getDoForceCellular(context));
	}

	@Override
	public int onConnectivityChanged(int result) {
		Log.v(TAG, "onConnectivityChanged() result=" + result);
		int res = super.onConnectivityChanged(result);

		// 5 is ignored, 6 is reported as 6, any other nonzero result is reported as 4, and 0
		// reports nothing.
		switch (res) {
		case 5:
			Log.d(TAG, "想定外のonConnectivityChanged()（既にHTTP通信を開始している）ので無視");
			break;
		case 6:
			Log.d(TAG, "セルラー通信への切り替え失敗（通信エラー）");
			callback(mTag, 6);	
			break;
		case 0:
		default:
			if (res != 0) {
				Log.d(TAG, "セルラー通信への切り替え失敗");
				callback(mTag, 4);
			}
		}

		return res;
	}

	public boolean canSend(Context context) {
		Log.v(TAG, "canSend()");

		if (Util.isEmpty(mPackageName)) {
			Log.d(TAG, "isEmpty(mPackageName) == true");

			return false;
		}

		// 位置情報取得同意アプリがある場合は送信しない
		List<Client> clients = IfUtil.createClientList(context);
		// Any client that can get location blocks the deletion: with one of three clients agreed
		// the count is 1 and canSend is false.
		int agreed = agreedAppCount(clients);
		if (agreed != 0) {
			Log.d(TAG, "agreedAppCount != 0");

			return false;
		}

		if (Util.isEmpty(mKlopToken)) {
			Log.d(TAG, "isEmpty(mKlopToken) == true");

			return false;
		}

		return true;
	}

	@Override
	protected String createRequest() {
		Log.v(TAG, "createRequest()");
		// The check repeats when the body is built, so it uses the field values at that moment.
		if (!canSend(mContext)) {
			Log.d(TAG, "送信しようとしている情報に不備があるので送信しない");

			return null;
		}

		StringWriter writer = new StringWriter();
		try {
			XmlSerializer xml = XmlPullParserFactory.newInstance().newSerializer();
			xml.setOutput(writer);
			xml.startDocument("UTF-8", null);

			xml.startTag(null, "DeviceInfoReq");
	
			// シリアルID
			xml.startTag(null, "SerialId");
			xml.text(String.valueOf(1));
			xml.endTag(null, "SerialId");

			// request タグ
			xml.startTag(null, "request");

			// 属性
			mIfVer = 2;
			xml.attribute(null, "if_ver", String.valueOf(2));

			// 子ノード
			xml.startTag(null, "device");
	
			// 属性
			xml.attribute(null, "klop_token", mKlopToken);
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
		// Every single quote in the output becomes a double quote, including any quote inside the
		// token or package name.
		String request = writer.toString().replace('\'', '"');
		return request;
	}

	@Override
	protected void setValue(String key, String value) {
		if ((key == null) || (value == null)) {
			Log.d(TAG, "setValue() key=" + key + " value=" + value);

			return;
		}

		if (key.equalsIgnoreCase("result")) {
			// The key matches without regard to case, and other keys are ignored; a non-numeric
			// value makes Integer.valueOf throw NumberFormatException.
			mResponseResult = Integer.valueOf(value);
		}
	}

	@Override
	protected boolean isResponceCorrect() {
		// Any nonzero result counts as correct, including codes not listed in the RESPONSE_RESULT
		// constants.
		if (mResponseResult == 0) {
			Log.d(TAG, "isResponceCorrect() false: mResponseResult=" + mResponseResult);

			return false;
		} else {

			Log.d(TAG, "isResponceCorrect() success");
			return true;
		}
		
	}
	
	String dummyResponse(Context context) {
        final String dummyRes = ("<?xml version='1.0' encoding='UTF-8' standalone='yes'?>" +
        		"<DeviceInfoRsp>" +
        		"<SerialId>1</SerialId>" +
        		"<HoldRequest>false</HoldRequest>" +
        		"<result>1</result>" +
        		"</DeviceInfoRsp>").replace('\'', '"' );
        Log.v(TAG, "dummyRes=" + dummyRes);
        return dummyRes;
	}

	void setListener(DeleteTokenListener listener) {
		Log.v(TAG, "setListener()");

		mDeleteListener = listener;
		// A null listener also cancels the request through the base class.
		if (listener == null) {
			Log.d(TAG, "DeleteToken キャンセル");

			super.cancel();
		}
	}

	protected static int agreedAppCount(List<Client> clients) {
		int result = 0;

		for (Client client : clients) {
			if (client.canGetLocation()) {
				result++;
			}
		}

		return result;
	}
	@Override
	public int onResponseReceived(Context context, String tag, int httpStatus, String data) {
		Log.d(TAG, "onResponseReceived() 送信完了 tag=" +
				tag + " statusCode=" + httpStatus);
		if (mClient != null) {
			// Retries the client used are added so they count against mRetryCount.
			mRetry += mClient.getRetryCount();
		}
		int result = super.onResponseReceived(context, tag, httpStatus, data);
		switch (result) {
		case 3:
			Log.d(TAG, "リトライするので呼び元に通知しない");
			DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:その他エラー");

			return result;
		case 5:
			Log.d(TAG, "想定外のonResponseReceived()なので無視");
			DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:その他エラー");

			return result;
		case 6:
			Log.d(TAG, "通信エラー発生 result=" + result);
			DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:通信エラー発生");

			return result;
		case 0:
			// ここにサーバからのレスポンスでの比較処理を入れる

			if (mResponseResult == RESPONSE_RESULT_FAILED) {
				// With mRetryCount 2 and no client retries, the first and second failures resend,
				// and the third makes mRetry 3, which exceeds 2 and gives 31.
				mRetry++;

				// リトライの可否をチェックする
				if (mRetry <= mRetryCount) {
					Log.d(TAG, "onResponseReceived() 削除失敗 リトライ");
					Log.d(TAG ,"再送待ち " + mRetryInterval + "秒");
					try {
						// This blocks the calling thread for mRetryInterval seconds; if the sleep
						// is interrupted, the exception is logged and the resend still goes ahead.
						Thread.sleep(mRetryInterval * 1000);
					} catch (Exception e) {
						Log.d(TAG, "再送待ち Err = " + mRetryInterval + "秒");
					}
    				Log.d(TAG, "リトライ" + mRetry + "回目 " + new Date());
    				int sendResult = send(mContext);
					// When the resend starts, the resent request's response reports the outcome.
					if (sendResult == 0) {
						// No callback is made here; a later onResponseReceived call reports the
						// result.
						return result;
					}
					Log.d(TAG, "再送失敗 sendResult=" + sendResult);
				}

				Log.d(TAG, "onResponseReceived() 削除失敗");
				DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:削除失敗");
				result = RESULT_DELETE_FAILED;
			} else if (mResponseResult == RESPONSE_RESULT_NO_HITS) {
				Log.d(TAG, "onResponseReceived() KLoPトークンヒットなし");
				DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:KLoPトークンヒットなし");

				result = RESULT_KLOP_TOKEN_DISAGREEMENT;
			} else if (mResponseResult == RESPONSE_RESULT_SUCCESS) {
				Log.v(TAG, "トークンを削除する");
				// Client.save is called for this app's own package with -1, null and empty-string
				// arguments.
				Client.save(mContext, mContext.getPackageName(),
						mContext.getPackageName(), -1,
						-1, null, "", -1);

				Log.d(TAG, "onResponseReceived() 削除成功");
				DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:削除成功");

			}
			// Success, and any result value not handled above, reaches the callback with result 0.
			break;
		default:
			Log.d(TAG, "サーバとのやり取りでエラー発生 result=" + result);
			DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:サーバとのやり取りでエラー発生");

			// Other base results reach the caller as 7, and the listener gets no callback.
			return 7;
		}

		callback(mTag, result);
		return result;
	}
}
