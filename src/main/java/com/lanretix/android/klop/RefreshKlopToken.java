/*
 * Asks a server to check the KLoP token held for one package and turns the reply into a single
 * result for a listener. The constructor fixes the retry settings, package name and token. send()
 * first checks whether server control mode allows sending, then hands off to HttpMessageBase. The
 * overridden hooks supply the URL, the headers, the retry values and the XML body. setValue fills
 * one shared DataList from the response's key/value pairs, isResponceCorrect checks it, and
 * onResponseReceived maps it to a code. callback passes that code to the listener once, then
 * clears the listener and mContext.
 */
package com.lanretix.android.klop;

import android.content.Context;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds one DataList for its whole life, so its fields are never reset between responses handled
 * by the same object.
 */
class RefreshKlopToken extends HttpMessageBase {

    private static final String TAG = "RefreshKlopToken";

    /**
     * Codes this class returns or passes to the listener on top of the numeric codes produced by
     * the base class: 11 from send and from onResponseReceived, and 13, 14, 30 and 31 from
     * onResponseReceived only.
     */
    static class ResultCode {

        /* サーバ制御モード中 */
        static final int RESULT_SERVER_CONTROL_MODE = 11;
        /* 認証エラー */
        static final int RESULT_AUTHENTICATION_ERROR = 13;
        /* 証明書の不一致 */
        static final int RESULT_CERTIFICATION_ERROR = 14;

        /* KLoPトークン照会結果：未登録(有効期限切れ) */
        static final int KLOP_CHECK_NO_REFERENCE = 30;

        /* KLoPトークン照会結果：内部エラー */
        static final int KLOP_CHECK_INTERNAL_ERROR = 31;
    }

    /**
     * Written only by setValue, read by isResponceCorrect and onResponseReceived, and handed whole
     * to the listener. Its int fields start at 0, so a key missing from the response leaves 0; for
     * example, a missing type key leaves responseType 0, which fails the first check in
     * isResponceCorrect.
     */
    private DataList mDataList = new DataList();

    class DataList {
        /* 応答データ種別 */
        int responseType;
        /* リクエスト処理結果 */
        int resultProcessCheck;
        /* サーバ制御モードの待機時間 */
        int resultProcessWaitingTime;
        /* アプリ照会結果 */
        String packageNameRes;
        /**
         * Filled together with packageNameRes from one "package=code" value; see setValue.
         */
        int resultApplicationCheck;
        /* KLoPトークン照会結果 */
        int resultExistKlopTokenCheck;
        /* IPDB照会結果 */
        int resultIpdbCheck;
        /* 暗号化公開鍵 */
        String publicKey;
        /* IPDB識別子 */
        String ipdbIdentifier;
        /* 新KLoPトークン */
        String newKlopToken;
        /* 共通パラメータ */
        Parameter paramRes = new Parameter();
        /* 登録済パッケージの一覧 */
        List<String> registeredPackages;
    }

    /**
     * Names and values for the request XML. The type attribute is 2 when isCellular is set and 3
     * otherwise, and SerialId and if_ver are fixed at 1 and 2.
     */
    static class RefreshRequest {
        static final int SERIAL_ID = 1;

        static final int REQUEST_IF_VERSION_2 = 2;

        /* 位置情報送信実施（IPDB有効） */
        static final int TYPE_SEND_LOCATION_IPDB_ENABLED = 2;

        /* 位置情報送信なし（IPDB無効） */
        static final int TYPE_SEND_LOCATION_IPDB_DISABLED = 3;

        // タグを宣言（キーを宣言）
        static final String TAG_DEVICEINFOREQ = "DeviceInfoReq";
        static final String TAG_SERIAL_ID     = "SerialId";
        static final String TAG_REQUEST       = "request";
        static final String TAG_DEVICE        = "device";

        // 属性値を宣言（値を宣言）
        static final String ATTR_IF_VER       = "if_ver";
        static final String ATTR_TYPE         = "type";
        static final String ATTR_KLOP_TOKEN   = "klop_token";
        static final String ATTR_PACKAGE_NAME = "package_name";
    }

    /**
     * Keys and result values for the response. setValue matches these keys ignoring case. Each
     * group of results accepts only 1, 10 or 30; isResponceCorrect rejects anything else.
     */
    static class RefreshResponse {
        // データ種別値
        static final int TYPE_AUTHENTICATION      = 1; // 認証

        // キーを宣言
        static final String KEY_TYPE                   = "type";
        static final String KEY_RESULT_PROCESS_CHECK   = "result_process_check";
        static final String KEY_RESULT_PROCESS_WAITING_TIME = "result_process_waiting_time";
        static final String KEY_RESULT_APPLICATION_CHECK   = "result_application_check";
        static final String KEY_RESULT_EXIST_TOKEN_CHECK   = "result_exist_token_check";
        static final String KEY_RESULT_IPDB_CHECK          = "result_ipdb_check";
        static final String KEY_RESULT_IPDB_IDENTIFIER     = "result_ipdb_identifier";
        static final String KEY_RESULT_KLOP_TOKEN          = "result_klop_token";
        static final String KEY_PACKAGE_CRT   = "package_crt";

        static final String KEY_PARAM_VER                  = "param_ver";
        static final String KEY_PARAM_ENV                  = "param_env";
        static final String KEY_SEARCH_INTERVAL            = "search_interval";
        static final String KEY_SEARCH_INTERVAL_LONG       = "search_interval_long";
        static final String KEY_SEARCH_MOVING_CHECK        = "search_moving_check";
        static final String KEY_MESSAGE_INTERVAL           = "message_interval";
        static final String KEY_MESSAGE_RETRY              = "message_retry";
        static final String KEY_MESSAGE_RETRY_INTERVAL     = "message_retry_interval";
        static final String KEY_REGISTED_PACKAGES          = "registed_packages";

        static final String KEY_AUID_TOKEN_TERM      = "auid_token_term";

        // 結果値
        static final int REQUEST_RESULT_OK                    = 1; // 問い合わせ成功
        static final int REQUEST_RESULT_SERVER_CONTROL_MODE   = 10; // サーバ制御モード
        static final int REQUEST_RESULT_INTERNAL_ERROR        = 30; // 内部エラー

        static final int AUTHENTICATION_OK          = 1; // 登録あり
        static final int AUTHENTICATION_NO_REGISTRATION   = 10; // 登録なし
        static final int AUTHENTICATION_INTERNAL_ERROR        = 30; // 内部エラー

        static final int KLOP_TOKEN_OK              = 1; // 認証済み
        static final int KLOP_TOKEN_NG              = 10; // トークン不一致
        static final int KLOP_TOKEN_INTERNAL_ERROR  = 30; // 内部エラー
    }

    /* KLoP新サーバ */
    private static final String URL =
            "https://api.example/KLoP/resumeNotification";
    /**
     * Used only when getServerType() returns ServerType.TEST; any other server type gets URL.
     */
    private static final String URL_TEST =
            "https://test-api.example/KLoP/resumeNotification";
    private static final String URL_DUMMY = "/KLoP/resumeNotification?mdn=";

    private static final String REQUEST_TAG_REFRESH_TOKEN = "refresh_token";

    /**
     * Returned unchanged by getRetryCount and getRetryInterval; this class does not check or limit
     * them.
     */
    private final int mRetryCount;
    private final int mRetryInterval;
    private final String mPackageName;
    private final String mIpdbToken;

    /**
     * Set by setListener and cleared in callback, so at most one onRefreshToken call reaches a
     * given listener.
     */
    private RefreshKlopTokenListener mTokenListener;

    /**
     * mTag is inherited; setting it to "refresh_token" means callbacks from onConnectivityChanged
     * report this tag.
     */
    RefreshKlopToken(int retryCount, int retryInterval, String packageName, String ipdbToken) {
        mRetryCount = retryCount;
        mRetryInterval = retryInterval;
        mPackageName = packageName;
        mIpdbToken = ipdbToken;

        mTag = REQUEST_TAG_REFRESH_TOKEN;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "新KLOPサーバの接続先設定");
        String result;
        if (getServerType() == ServerType.TEST) {
            result = URL_TEST;
        } else {
            result = URL; // KLOPサーバを使う場合
        }
        Log.v(TAG, "getUrl() return=" + result);
        return result;
    }

    @Override
    protected Map<String, String> getRequestHeaders() {
        Log.v(TAG, "getRequestHeaders()");
        // A new map is built on each call. The message type header is "getParameterReq" even
        // though this class sends a token check body.
        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/xml; charset=UTF-8");
        params.put("Connection", "close");
        params.put("x-messagetype", "getParameterReq");
        return params;
    }

    @Override
    protected int getRetryCount() {
        Log.v(TAG, "getRetryCount() mRetryCount=" + mRetryCount);
        return mRetryCount;
    }

    @Override
    protected int getRetryInterval() {
        Log.v(TAG, "getRetryInterval() mRetryInterval=" + mRetryInterval);
        return mRetryInterval;
    }

    @Override
    public int onConnectivityChanged(int netStatus) {
        Log.v(TAG, "onConnectivityChanged() result=" + netStatus);

        // The base class decides the outcome and this method only reacts to it. 0 does nothing,
        // and 5 is ignored because HTTP has already started. 6 is passed to the listener as 6, and
        // any other value is passed as 4. The value is returned unchanged in every case. Because
        // callback clears the listener, a failure here ends notification for this request.
        int result = super.onConnectivityChanged(netStatus);

        switch (result) {
            case 5:
                Log.d(TAG, "想定外のonConnectivityChanged()（既にHTTP通信を開始している）ので無視");
                break;
            case 6:
                Log.d(TAG, "セルラー通信への切り替え失敗（通信エラー）");
                callback(mTag, 6);
                break;
            case 0:
                break;
            default:
                Log.d(TAG, "セルラー通信への切り替え失敗");
                callback(mTag, 4);
        }

        return result;
    }

    /**
     * サーバ規制モード中は送信しない。
     * @param context
     * @return 11：サーバ規制モード中
     */
    protected int send(Context context) {
        Log.v(TAG, "send()");

        // 開始時点でブロードキャストを飛ばす
        DebugIntent.sendStartRefreshKLopTokenBroadcast(context);

        // サーバ規制状態の場合、送信しない
        if (!Parameter.canSendServer(context)) {
            Log.d(TAG, "サーバ規制モード中");
            return ResultCode.RESULT_SERVER_CONTROL_MODE;
        }

        // Whether to force the cellular network is worked out from the context and passed straight
        // to the base send.
        boolean force = getDoForceCellular(context);
        int result = super.send(context, force);

        return result;
    }

    @Override
    protected String createRequest() {
        Log.v(TAG, "createRequest()");

        // Returning null means no body was built; this happens when the package name or the token
        // is empty.
        if (!canSend()) {
            Log.d(TAG, "送信しようとしている情報に不備があるので送信しない");
            return null;
        }

        int type;
        if (isCellular) {
            type = RefreshRequest.TYPE_SEND_LOCATION_IPDB_ENABLED;
        } else {
            type = RefreshRequest.TYPE_SEND_LOCATION_IPDB_DISABLED;
        }

        // Builds DeviceInfoReq containing SerialId (text "1") and a request element with
        // if_ver="2" and the type. Inside that is a device element carrying klop_token and
        // package_name.
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer serializer;
            serializer = XmlPullParserFactory.newInstance().newSerializer();
            serializer.setOutput(writer);
            // The null standalone argument leaves the standalone flag out of the XML declaration.
            serializer.startDocument("UTF-8", null);

            // タグのセット
            serializer.startTag(null, RefreshRequest.TAG_DEVICEINFOREQ);

            serializer.startTag(null, RefreshRequest.TAG_SERIAL_ID);
            serializer.text(String.valueOf(RefreshRequest.SERIAL_ID));
            serializer.endTag(null, RefreshRequest.TAG_SERIAL_ID);

            serializer.startTag(null, RefreshRequest.TAG_REQUEST);
            serializer.attribute(null, RefreshRequest.ATTR_IF_VER, String.valueOf(RefreshRequest.REQUEST_IF_VERSION_2));
            serializer.attribute(null, RefreshRequest.ATTR_TYPE, String.valueOf(type));

            serializer.startTag(null, RefreshRequest.TAG_DEVICE);
            serializer.attribute(null, RefreshRequest.ATTR_KLOP_TOKEN, mIpdbToken);
            serializer.attribute(null, RefreshRequest.ATTR_PACKAGE_NAME, mPackageName);
            serializer.endTag(null, RefreshRequest.TAG_DEVICE);

            serializer.endTag(null, RefreshRequest.TAG_REQUEST);
            serializer.endTag(null, RefreshRequest.TAG_DEVICEINFOREQ);

            serializer.endDocument();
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

        // Every single quote in the serialized text becomes a double quote. This covers the quote
        // marks around the declaration and attribute values, and also any single quote inside the
        // token or package name.
        return writer.toString().replace('\'', '"');
    }

    @Override
    protected void setValue(String key, String value) {

        // A pair with a null key or null value is skipped, and the field keeps its previous or
        // default value.
        if (key == null || value == null) {
            Log.v(TAG, "setValue() key=" + key + " value=" + value);
            return;
        }

        // Keys are matched ignoring case, and unknown keys are ignored. Integer.parseInt throws
        // NumberFormatException out of this method for a non-numeric value, and nothing here
        // catches it.
        if (key.equalsIgnoreCase(RefreshResponse.KEY_TYPE)) {
            mDataList.responseType = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_RESULT_PROCESS_CHECK)) {
            mDataList.resultProcessCheck = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_RESULT_PROCESS_WAITING_TIME)) {
            mDataList.resultProcessWaitingTime = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_RESULT_APPLICATION_CHECK)) {
            // Splits at "=". For "com.example.app=1", packageNameRes becomes "com.example.app" and
            // resultApplicationCheck becomes 1. A value with no "=" gives a single element, so
            // values[1] throws ArrayIndexOutOfBoundsException. Any parts after the second are
            // ignored.
            String[] values = value.split("=");
            mDataList.packageNameRes = values[0];
            mDataList.resultApplicationCheck = Integer.parseInt(values[1]);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_RESULT_EXIST_TOKEN_CHECK)) {
            mDataList.resultExistKlopTokenCheck = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_RESULT_IPDB_CHECK)) {
            mDataList.resultIpdbCheck = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_RESULT_IPDB_IDENTIFIER)) {
            mDataList.ipdbIdentifier = value;
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_RESULT_KLOP_TOKEN)) {
            mDataList.newKlopToken = value;
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_PACKAGE_CRT)) {
            mDataList.publicKey = value;
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_PARAM_VER)) {
            mDataList.paramRes.mParamVer = value;
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_PARAM_ENV)) {
            mDataList.paramRes.mServerEnv = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_SEARCH_INTERVAL)) {
            mDataList.paramRes.mInterval = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_SEARCH_INTERVAL_LONG)) {
            mDataList.paramRes.mIntervalPositioningGps = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_SEARCH_MOVING_CHECK)) {
            mDataList.paramRes.mDistanceMoveCheck = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_MESSAGE_INTERVAL)) {
            mDataList.paramRes.mIntervalServerSend = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_MESSAGE_RETRY)) {
            mDataList.paramRes.mRetryCount = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_MESSAGE_RETRY_INTERVAL)) {
            mDataList.paramRes.mIntervalRetry = Integer.parseInt(value);
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_REGISTED_PACKAGES)) {
            // 外部アプリでない場合のみ登録済みパッケージの一覧を保持する
            if (!IfUtil.isExternal(mContext)) {
                // For "a,b,c" the list is [a, b, c]. Arrays.asList returns a fixed-size list, so
                // callers cannot add or remove entries. For an external app, the list stays as it
                // was, which is null unless set earlier.
                mDataList.registeredPackages = Arrays.asList(value.split(","));
            }
        } else if (key.equalsIgnoreCase(RefreshResponse.KEY_AUID_TOKEN_TERM)) {
            // AUIDトークンの有効期限
            mDataList.paramRes.mAuidTokenTerm = Integer.parseInt(value);
        }
    }

    /**
     * The checks run in a fixed order and the first failure returns false. For example, type 1,
     * process 1, waiting time 0, token 1, a matching package, app 1 and no package_crt key fail
     * only at the last check.
     */
    @Override
    protected boolean isResponceCorrect() {
        // 応答データ種別 1以外は異常とみなす
        if (mDataList.responseType != RefreshResponse.TYPE_AUTHENTICATION) {
            Log.d(TAG, "isResponceCorrect() false: responseType=" + mDataList.responseType);
            return false;
        }

        // リクエスト処理結果 1/10/30 以外は異常とみなす
        if (mDataList.resultProcessCheck != RefreshResponse.REQUEST_RESULT_OK &&
                mDataList.resultProcessCheck != RefreshResponse.REQUEST_RESULT_SERVER_CONTROL_MODE &&
                mDataList.resultProcessCheck != RefreshResponse.REQUEST_RESULT_INTERNAL_ERROR) {
            Log.e(TAG, "isResponceCorrect() false: resultProcessCheck=" + mDataList.resultProcessCheck);
            return false;
        }

        // サーバ制御モードの待機時間 が0未満であれば異常とみなす
        if (mDataList.resultProcessWaitingTime < 0) {
            Log.e(TAG, "isResponceCorrect() false: resultProcessWaitingTime=" + mDataList.resultProcessWaitingTime);
            return false;
        }

        // KLoPトークン照会結果 1/10/30 以外は異常とみなす
        if (mDataList.resultExistKlopTokenCheck != RefreshResponse.KLOP_TOKEN_OK &&
                mDataList.resultExistKlopTokenCheck != RefreshResponse.KLOP_TOKEN_NG &&
                mDataList.resultExistKlopTokenCheck != RefreshResponse.KLOP_TOKEN_INTERNAL_ERROR) {
            Log.e(TAG, "isResponceCorrect() false: resultExistKlopTokenCheck=" + mDataList.resultExistKlopTokenCheck);
            return false;
        }

        // アプリ照会パッケージ名が送信したパッケージ名と違う場合は異常とみなす
        if (!mPackageName.equals(mDataList.packageNameRes)) {
            Log.e(TAG, "isResponceCorrect() false: 異なるパッケージ名" +
                    " mPackageName=" + mPackageName + " packageNameRes=" + mDataList.packageNameRes);
            return false;
        }

        // アプリ照会結果 1/10/30 以外は異常とみなす
        if (mDataList.resultApplicationCheck != RefreshResponse.AUTHENTICATION_OK &&
                mDataList.resultApplicationCheck != RefreshResponse.AUTHENTICATION_NO_REGISTRATION &&
                mDataList.resultApplicationCheck != RefreshResponse.AUTHENTICATION_INTERNAL_ERROR) {
            Log.e(TAG, "isResponceCorrect() false: resultApplicationCheck=" + mDataList.resultApplicationCheck);
            return false;
        }

        // アプリ照会・KLoPトークン照会とも OK の場合、暗号化公開鍵が無ければ異常とみなす
        if (mDataList.resultApplicationCheck == RefreshResponse.AUTHENTICATION_OK &&
                mDataList.resultExistKlopTokenCheck == RefreshResponse.KLOP_TOKEN_OK &&
                mDataList.publicKey == null) {
            Log.e(TAG, "isResponceCorrect() false: publicKey=" + mDataList.publicKey);
            return false;
        }
        Log.d(TAG, "isResponceCorrect() success");
        return true;
    }

    @Override
    public int onResponseReceived(Context context, String tag, int resultCode, String info) {
        int result;
        Log.d(TAG, "onResponseReceived() 送信完了 tag=" + tag + " statusCode=" + resultCode);

        // For 3 (a retry is pending) and 5, it returns before the try block. No callback is made
        // and the listener stays set for a later response.
        result = super.onResponseReceived(context, tag, resultCode, info);
        switch (result) {
            case 3:
                Log.d(TAG, "リトライするので呼び元に通知しない");
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 99);
                return result;
            case 5:
                Log.d(TAG, "想定外のonResponseReceived()なので無視");
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 99);
                return result;
            default:
                break;
        }

        // 呼び元に通知する結果（例外発生時は受信結果のまま通知する）
        int callbackResult = result;
        try {
            switch (result) {
                case 6:
                    Log.d(TAG, "通信エラー発生 result=" + result);
                    DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 99);
                    return result;
                case 0:
                    break;
                // Any other nonzero base result is sent to the listener and returned as 7.
                default:
                    Log.d(TAG, "サーバとのやり取りでエラー発生 result=" + result);
                    DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 10);
                    callbackResult = 7;
                    return callbackResult;
            }

            // From here the order decides the result when several checks fail. A process internal
            // error gives 1 even if the token check would also fail, and server control mode gives
            // 11 before any token or application result is looked at.
            if (mDataList.resultProcessCheck == RefreshResponse.REQUEST_RESULT_INTERNAL_ERROR) {
                Log.d(TAG, "サーバ内でエラー発生 requestResult=" + mDataList.resultProcessCheck);
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 10);
                callbackResult = 1;
                return callbackResult;
            } else if (mDataList.resultProcessCheck == RefreshResponse.REQUEST_RESULT_SERVER_CONTROL_MODE) {
                Log.d(TAG, "規制モードなので送信待機時間を保存する" +
                        " requestResult=" + mDataList.resultProcessCheck +
                        " resultProcessWaitingTime=" + mDataList.resultProcessWaitingTime);
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 10);
                // Saves the server's waiting time; send() then returns 11 for as long as
                // Parameter.canSendServer reports sending as blocked.
                Parameter.setTimeNoServerSending(context, mDataList.resultProcessWaitingTime);
                callbackResult = ResultCode.RESULT_SERVER_CONTROL_MODE;
                return callbackResult;
            } else if (mDataList.resultExistKlopTokenCheck == RefreshResponse.KLOP_TOKEN_NG) {
                Log.d(TAG, "KLoPトークン参照NG" + " klopTokenResult=" + mDataList.resultExistKlopTokenCheck);
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 30);
                // For an external app, the stored "au_id_token" preference is emptied and the KLoP
                // token is deleted. Otherwise the token is only marked as expired. Both paths then
                // turn refresh token access off and report 30.
                if (IfUtil.isExternal(mContext)) {
                    Log.d(TAG, "KLoPトークン参照NG KLoPトークン削除");
                    Preference.putString(mContext, "au_id_token", "");
                    Client.deleteKlopToken(mContext);
                } else {
                    Parameter.setTokenExpiredStatus(context, true);
                }
                KLoPLib.setCanAccessRefreshTokenState(false);
                callbackResult = ResultCode.KLOP_CHECK_NO_REFERENCE;
                return callbackResult;
            } else if (mDataList.resultExistKlopTokenCheck == RefreshResponse.KLOP_TOKEN_INTERNAL_ERROR) {
                Log.d(TAG, "内部エラー klopTokenResult=" + mDataList.resultExistKlopTokenCheck);
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 20);
                callbackResult = ResultCode.KLOP_CHECK_INTERNAL_ERROR;
                return callbackResult;
            } else if (mDataList.resultApplicationCheck == RefreshResponse.AUTHENTICATION_INTERNAL_ERROR) {
                Log.d(TAG, "サーバ内で認証関連のエラー発生 authenticationResult=" + mDataList.resultApplicationCheck);
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 20);
                callbackResult = 1;
                return callbackResult;
            } else if (mDataList.resultApplicationCheck != RefreshResponse.AUTHENTICATION_OK) {
                Log.d(TAG, "認証エラー authenticationResult=" + mDataList.resultApplicationCheck);
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 20);
                callbackResult = ResultCode.RESULT_AUTHENTICATION_ERROR;
                return callbackResult;
            } else if (!machPublicKey(context, mDataList.publicKey, mPackageName)) {
                Log.d(TAG, "証明書不一致");
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 99);
                callbackResult = ResultCode.RESULT_CERTIFICATION_ERROR;
                return callbackResult;
            } else if (mDataList.resultExistKlopTokenCheck == RefreshResponse.KLOP_TOKEN_OK) {
                // 暗号化公開鍵が一致が証明ができたらKLoPトークン参照OK
                Log.d(TAG, "KLoPトークン参照OK" + " klopTokenResult=" + mDataList.resultExistKlopTokenCheck);
                DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 1);
                Log.v(TAG, "トークン期限を「期限内」状態に変更する");
                Parameter.setTokenExpiredStatus(context, false);
                KLoPLib.setCanAccessRefreshTokenState(true);
                // Returns the base result, which is 0 here, and the listener also receives 0
                // because callbackResult was never changed.
                return result;
            }

            // Reached only when none of the branches above matched; it reports the base result of
            // 0.
            DebugIntent.sendRefreshKLoPTokenResultBroadcast(context, 1);
            return result;
        } finally {
            // Runs on every path that entered the try block, so the listener hears once per
            // completed response. callback then clears the listener, so later calls do nothing.
            callback(tag, callbackResult);
        }
    }

    /**
     * Passing null cancels the pending request through the base class. It does not call any
     * earlier listener.
     */
    void setListener(RefreshKlopTokenListener listener) {
        Log.v(TAG, "setListener()");
        mTokenListener = listener;
        if (mTokenListener == null) {
            Log.d(TAG, "ClientAuthentication キャンセル");
            super.cancel();
        }
    }

    /**
     * Checks only for empty package name and token; their format is not checked.
     */
    private boolean canSend() {
        Log.v(TAG, "canSend()");
        if (Util.isEmpty(mPackageName)) {
            Log.d(TAG, "isEmpty(mPackageName) == true");
            return false;
        }
        if (Util.isEmpty(mIpdbToken)) {
            Log.d(TAG, "isEmpty(mIpdbTokenReq) == true");
            return false;
        }
        return true;
    }

    /**
     * Gives the listener the shared mDataList as it stands, including fields left from earlier
     * pairs. Clearing the listener afterwards makes any later call to this method do nothing, and
     * mContext is also set to null.
     */
    private void callback(String tag, int result) {
        Log.v(TAG, "callback() result=" + result);
        if (mTokenListener != null) {
            mTokenListener.onRefreshToken(mContext, tag, result, mDataList);
        }
        mContext = null;
        mTokenListener = null;
    }

    /**
     * Receives the tag, the result code (a base class code, 7, or one of ResultCode) and the
     * parsed response data.
     */
    interface RefreshKlopTokenListener {
        void onRefreshToken(Context context, String tag, int result, DataList data);
    }

}
