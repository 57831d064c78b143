/*
 * Sends one XML request by HTTP POST and turns the XML reply into key/value calls on a subclass,
 * optionally after first asking for a cellular network. send leads to sendConnectivity, which
 * either starts a ConnectivityRequestNetwork and waits for onConnectivityChanged, or goes straight
 * to sendMain. sendMain builds the body, URL and headers from subclass hooks and hands them to
 * HttpClient.post with this object as listener. onResponseReceived releases the network, maps the
 * status code, runs parseResponse, which passes each Data key/value and the result text to
 * setValue, and asks isResponceCorrect whether to resend once. The fields mConnectivity and
 * mClient together record which phase a request is in, and static helpers pick the server, read a
 * package's signing key modulus and decide whether cellular switching is needed.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// HTTPメッセージ送受信の基底クラス
abstract class HttpMessageBase implements HttpListener, ConnectivityListener {

    private static final String TAG = "HttpMessageBase";

    static final String CHAR_SET = "UTF-8";
    static final String CONTENT_TYPE = "application/xml";
    static final int SERIAL_ID = 1;

    // 値の範囲
    public static final long RANGE_ALTITUDE_MIN = 0;
    public static final long RANGE_ALTITUDE_MAX = 9999999999L;
    public static final int RANGE_NETWORK_MODE_MIN = 0;
    public static final int RANGE_NETWORK_MODE_MAX = 99;
    public static final int RANGE_OVERRIDE_NETWORK_TYPE_MIN = 0;
    public static final int RANGE_OVERRIDE_NETWORK_TYPE_MAX = 999;
    public static final int RANGE_COMM_SYSTEM_MIN = 0;
    public static final int RANGE_COMM_SYSTEM_MAX = 99;
    public static final int RANGE_LTE_EARFCN_MIN = 1;
    public static final int RANGE_LTE_EARFCN_MAX = 262143; // 2^18-1
    public static final int RANGE_NR_ARFCN_MIN = 0;
    public static final int RANGE_NR_PCI_MIN = 0;
    public static final int RANGE_NR_PCI_MAX = 1007;
    public static final long RANGE_NR_NCI_MIN = 0;
    public static final long RANGE_NR_NCI_MAX = 68719476735L; // 2^36-1
    public static final int RANGE_SS_RSRQ_MAX = -20;
    public static final int RANGE_SS_RSRQ_MIN = -43;
    public static final int RANGE_SS_RSRP_MIN = -140;
    public static final int RANGE_SS_RSRP_MAX = -44;
    public static final double RANGE_SS_SINR_AVE_MIN = -23.0D;
    public static final double RANGE_SS_SINR_AVE_MAX = 40.0D;
    /**
     * MCC limits form two separate bands, 200 to 799 and 900 to 999, so a value such as 850 lies
     * between them and fits neither pair.
     */
    public static final int RANGE_MCC1_MIN = 200;
    public static final int RANGE_MCC1_MAX = 799;
    public static final int RANGE_MCC2_MIN = 900;
    public static final int RANGE_MCC2_MAX = 999;
    public static final int RANGE_MNC_MIN = 0;
    public static final int RANGE_MNC_MAX = 999;
    // 桁数
    public static final int DIGIT_ALTITUDE = 10;
    /**
     * Each DIGIT_ value is a count of digits sized to its range where one exists: ALTITUDE's 10
     * matches the ten nines of RANGE_ALTITUDE_MAX, NR_NCI's 11 covers the eleven digits of
     * 68719476735, and NR_PCI's 4 covers 1007.
     */
    public static final int DIGIT_NETWORK_MODE = 2;
    public static final int DIGIT_OVERRIDE_NETWORK_TYPE = 3;
    public static final int DIGIT_COMM_SYSTEM = 2;
    public static final int DIGIT_APN = 30;
    public static final int DIGIT_LTE_EARFCN = 7;
    public static final int DIGIT_NR_ARFCN = 10;
    public static final int DIGIT_NR_PCI = 4;
    public static final int DIGIT_NR_NCI = 11;
    public static final int DIGIT_SS_RSRQ = 3;
    public static final int DIGIT_SS_RSRP = 4;
    public static final int DIGIT_SS_SINR_AVE = 6;
    public static final int DIGIT_SS_RSRQ_AVE = 6;
    public static final int DIGIT_SS_RSRP_AVE = 6;
    public static final int DIGIT_MCC = 10;
    public static final int DIGIT_MNC = 10;

    // 最大長
    static final int MAX_LENGTH_BEARING = 3;
    static final int MAX_LENGTH_ENBID = 7;
    static final int MAX_LENGTH_PCI = 3;
    static final int MAX_LENGTH_RSRP = 3;
    static final int MAX_LENGTH_RSRQ = 2;
    static final int MAX_LENGTH_SECTORID = 3;
    static final int MAX_LENGTH_SINR = 2;
    static final int MAX_LENGTH_SPEED = 2;

    // XML要素
    static final String TAG_DEVICEINFOREQ = "DeviceInfoReq";
    /**
     * parseResponse matches TAG_DEVICEINFORSP, TAG_DATA and TAG_RESULT with equalsIgnoreCase, so a
     * reply spelling them as data or RESULT is still recognised.
     */
    static final String TAG_DEVICEINFORSP = "DeviceInfoRsp";
    static final String TAG_SERIAL_ID = "SerialId";
    static final String TAG_DATALIST = "DataList";
    static final String TAG_HOLDREQUEST = "HoldRequest";
    static final String TAG_REQUEST = "request";
    static final String TAG_RESULT = "result";
    static final String TAG_DATA = "Data";
    static final String TAG_DEVICE = "device";
    static final String TAG_LOCATION = "location";
    static final String TAG_REG_APP = "reg_app ";
    static final String TAG_CERTIFICATION = "certification";
    // XML属性
    static final String ATTR_ID = "id";
    /**
     * ATTR_KEY and ATTR_VALUE are the two attributes parseResponse reads from every Data element;
     * when either is absent the parser yields null and that null reaches setValue.
     */
    static final String ATTR_KEY = "key"; // キー名
    static final String ATTR_VALUE = "value"; // 値
    static final String ATTR_TYPE = "type";
    static final String ATTR_ID_FLAG = "id_flag";
    static final String ATTR_OS_VER = "os_ver";
    static final String ATTR_DEVICE_ID = "device_id";
    static final String ATTR_OS_TYPE = "os_type";
    static final String ATTR_PARAM_VER = "param_ver";
    static final String ATTR_LIB_VER = "lib_ver";
    static final String ATTR_APP_ID = "app_id";
    static final String ATTR_EXTERNAL_ID = "external_id";
    static final String ATTR_IF_VER = "if_ver";
    static final String ATTR_NETWORK_MODE_INFO = "network_mode_info";
    static final String ATTR_BACKLIGHT = "backlight";
    static final String ATTR_KLOP_TOKEN = "klop_token";
    static final String ATTR_MODEL = "model";
    static final String ATTR_REG_APP_ID_LIST = "reg_app_id_list";
    static final String ATTR_PRESSURE = "pressure";
    static final String ATTR_PRESSURE_TREND = "pressure_trend";
    static final String ATTR_LATITUDE = "latitude";
    static final String ATTR_LONGITUDE = "longitude";
    static final String ATTR_ACCURACY = "accuracy";
    static final String ATTR_BEARING = "bearing";
    static final String ATTR_SPEED = "speed";
    static final String ATTR_MEAS_TIME = "meas_time";
    static final String ATTR_MEAS_MODE = "meas_mode";
    static final String ATTR_GPS_NE_ALTITUDE = "gps_ne_altitude";
    static final String ATTR_CONDITION = "condition";
    static final String ATTR_AUID_TOKEN = "au_id_token";
    static final String ATTR_MDN = "mdn";
    static final String ATTR_NAME = "name";
    static final String ATTR_IPDB_TOKEN = "ipdb_token";
    static final String ATTR_MCC_CODE = "mcc_code";
    static final String ATTR_MNC_CODE = "mnc_code";
    static final String ATTR_SECTORID = "sectorid";
    static final String ATTR_ENBID = "enbid";
    static final String ATTR_PCI = "pci";
    static final String ATTR_RSRP = "rsrp";
    static final String ATTR_RSRQ = "rsrq";
    static final String ATTR_SINR = "sinr";
    static final String ATTR_APN = "apn";
    static final String ATTR_START_CA_NR = "start_ca_nr";
    static final String ATTR_START_5G_NCI = "start_5g_nci";
    static final String ATTR_START_5G_ARFCN = "start_5g_arfcn";
    static final String ATTR_START_5G_PCI = "start_5g_pci";
    static final String ATTR_SS_RSRQ_AVE = "ss_rsrq_ave";
    static final String ATTR_SS_RSRP_AVE = "ss_rsrp_ave";
    static final String ATTR_SS_SINR = "ss_sinr";
    static final String ATTR_START_SYSTEM = "start_system";
    static final String ATTR_START_EARFCN = "start_earfcn";
    static final String ATTR_END_EARFCN = "end_earfcn";

    // 処理結果
    static final int RESULT_SUCCESS = 0; // 正常レスポンス取得=0
    /**
     * These codes are what send, onConnectivityChanged and onResponseReceived return;
     * onConnectivityChanged also tests its incoming connectivity result against RESULT_SUCCESS, so
     * that callback uses 0 for success too.
     */
    static final int RESULT_ERROR = 1; // エラー
    static final int RESULT_PARSE_ERROR = 2; // 解析エラー
    static final int RESULT_TEMPORARY_RETRY = 3; // 一時的エラー（再試行中）
    static final int RESULT_CELLULAR_INCONNECTED = 4; // セルラー未接続
    static final int RESULT_UNEXPECTED_EVENT = 5; // 想定外イベント
    static final int RESULT_NETWORK_ERROR = 6; // レスポンス未取得
    static final int RESULT_SERVER_ERROR = 7; // レスポンス取得後のServer側エラー

    // リクエスト種別
    static final int TYPE_AUTHENTICATION = 1;
    static final int TYPE_SEND_LOCATION_IPDB_ENABLED = 2; // 位置情報送信（IPDB有効）
    static final int TYPE_SEND_LOCATION_IPDB_DISABLED = 3; // 位置情報送信（IPDB無効）

    final static int AUTHENTICATION_OK = 1;
    final static int AUTHENTICATION_NO_REGISTRATION = 10;
    final static int AUTHENTICATION_INTERNAL_ERROR = 30;

    // リクエスト結果
    final static int REQUEST_RESULT_OK = 1;
    final static int REQUEST_RESULT_SERVER_CONTROL_MODE = 10;
    final static int REQUEST_RESULT_INTERNAL_ERROR = 30;

    // au ID確認結果
    final static int AUID_RESULT_OK = 1;
    final static int AUID_RESULT_ERROR = 10;
    final static int AUID_RESULT_EXPIRED = 20;
    final static int AUID_RESULT_INTERNAL_ERROR = 30;

    // IPDB確認結果
    final static int IPDB_RESULT_OK = 1;
    final static int IPDB_RESULT_TOKEN_OK = 2;
    final static int IPDB_RESULT_ERROR = 10;
    final static int IPDB_RESULT_MDN_ERROR = 11;
    final static int IPDB_RESULT_TOKEN_ERROR = 20;
    final static int IPDB_RESULT_TOKEN_EXPIRED = 21;
    final static int IPDB_RESULT_INTERNAL_ERROR = 30;
    final static int IPDB_RESULT_SKIP_MODE = 12;

    // KLOPトークン確認結果
    final static int KLOP_TOKEN_RESULT_OK = 1;
    final static int KLOP_TOKEN_RESULT_EXPIRED = 10;
    final static int KLOP_TOKEN_RESULT_UNMATCH = 20;
    final static int KLOP_TOKEN_RESULT_INTERNAL_ERROR = 30;
    final static int KLOP_TOKEN_RESULT_NOT_RECEIVED = 40;

    // key="param_ver_check" の値
    final static int VER_CHECK_LATEST = 1; // 最新版
    final static int VER_CHECK_OLD = 2; // 旧版

    // レスポンスXMLのキー名
    static final String KEY_AUID_TOKEN_TERM = "auid_token_term";
    /**
     * These names arrive as the key attribute of Data elements; parseResponse does not check them
     * and passes every key unchanged to setValue.
     */
    static final String KEY_PARAM_VER_CHECK = "param_ver_check";
    static final String KEY_MESSAGE_INTERVAL = "message_interval";
    static final String KEY_MESSAGE_RETRY_INTERVAL = "message_retry_interval";
    static final String KEY_MESSAGE_RETRY = "message_retry";
    static final String KEY_POI_DB_VER = "poi_db_ver";
    static final String KEY_POI_DB_URL = "poi_db_url";
    static final String KEY_SEARCH_INTERVAL = "search_interval";
    static final String KEY_SEARCH_INTERVAL_LONG = "search_interval_long";
    static final String KEY_SEARCH_MOVING_CHECK = "search_moving_check";
    static final String KEY_PACKAGE_CRT = "package_crt";
    static final String KEY_RESULT_PROCESS_CHECK = "result_process_check";
    static final String KEY_RESULT_PROCESS_WAITING_TIME = "result_process_waiting_time";
    static final String KEY_PARAM_VER = "param_ver";
    static final String KEY_PARAM_ENV = "param_env";
    static final String KEY_REGISTED_PACKAGES = "registed_packages";
    static final String KEY_RESULT_APPLICATION_CHECK = "result_application_check";
    static final String KEY_RESULT_KLOP_TOKEN = "result_klop_token";
    static final String KEY_RESULT_KLOP_TOKENCHECK = "result_klop_token_check";
    static final String KEY_RESULT_AUID_CHECK = "result_auid_check";
    static final String KEY_RESULT_IPDB_CHECK = "result_ipdb_check";
    static final String KEY_RESULT_IPDB_TOKEN = "result_ipdb_token";
    static final String KEY_RESULT_IPDB_IDENTIFIER = "result_ipdb_identifier";

    static final String KEY_TYPE = "type";

    // サーバーの環境
    static final int SERVER_ENV_COMMERCIAL = 1; // 商用環境
    static final int SERVER_ENV_TEST = 2; // 試験環境

    enum ServerType { RELEASE, TEST }
    static final int REQUEST_IF_VERSION = 1;
    static final int REQUEST_IF_VERSION_2 = 2;

    /**
     * Stored on every response that gets past the unexpected-event check, before the -1 and
     * non-200 early returns, so it holds the last status even when the request failed.
     */
    protected int mStatusCode;
    protected Context mContext;
    /**
     * Passed as the tag argument of HttpClient.post; it is protected, so subclasses can replace
     * the default.
     */
    protected String mTag = "dummy";
    /**
     * onResponseReceived resends only when this is exactly 0 and then raises it to 1, so a second
     * incorrect response returns RESULT_SERVER_ERROR; at the starting value of -1 an incorrect
     * response is not resent.
     */
    protected int mRetryCount = -1;
    /**
     * Request timeout in seconds, handed to HttpClient.post.
     */
    protected int mTimeoutSec = 60;
    /**
     * Cleared in onConnectivityChanged when the cellular switch fails and the request goes out
     * over the default network instead.
     */
    protected boolean isCellular = true;
    /**
     * Non-null from a successful HttpClient.post until onResponseReceived clears it; while set,
     * send refuses to start another request.
     */
    protected HttpClient mClient;
    /**
     * Non-null while a network request is open; with mClient null it means the object is waiting
     * for onConnectivityChanged, and the response, failure and cancel paths close and null it.
     */
    private Connectivity mConnectivity;
    /**
     * When set, sendMain broadcasts it through DebugIntent on each call, before the request body
     * is checked.
     */
    String mDeviceId;

    /**
     * Closes any pending network request first, then shuts the HTTP client down; mClient is left
     * set, so send keeps returning RESULT_ERROR until onResponseReceived clears it.
     */
    protected void cancel() {
        Log.v(TAG, "cancel()");
        if (mConnectivity != null) {
            Log.d(TAG, "Connectivity キャンセル");
            mConnectivity.close();
            mConnectivity = null;
        }
        if (mClient == null) {
            Log.v(TAG, "mClient == null");
            return;
        }
        mClient.shutdown();
    }

    /**
     * Both guards turn away a second request while one is running, so at most one network request
     * and one HTTP exchange belong to an object at a time.
     */
    protected int send(Context context, boolean doForceCellular) {
        Log.v(TAG, "send() doForceCellular=" + doForceCellular);

        // 既に呼ばれていて mClient == null
        if ((mConnectivity != null) && (mClient == null)) {
            // Network requested but not yet granted: onConnectivityChanged will do the POST, so
            // sending now would post twice.
            Log.d(TAG, "セルラー切替え中（HTTP通信はまだ）");
            return RESULT_ERROR;
        }
        if (mClient != null) {
            Log.d(TAG, "HTTPレスポンス待ち");
            return RESULT_ERROR;
        }

        return sendConnectivity(context, doForceCellular);
    }

    /**
     * Keeps the application context in mContext before starting the network request, because
     * onConnectivityChanged later calls sendMain(mContext) with no context of its own.
     */
    private int sendConnectivity(Context context, boolean doForceCellular) {
        Log.v(TAG, "sendConnectivity() doForceCellular=" + doForceCellular);
        if (context == null) {
            Log.d(TAG, "context == null");
            return RESULT_ERROR;
        }

        // HTTPクライアントのContext
        mContext = context.getApplicationContext();

        // RESULT_SUCCESS here only means the network request has started; the POST happens later
        // in onConnectivityChanged, so the caller must wait for that callback.
        if (doForceCellular) {
            mConnectivity = new ConnectivityRequestNetwork(mContext, getUrl(), this);
            mConnectivity.start();
            return RESULT_SUCCESS;
        }

        return sendMain(context);
    }

    /**
     * Runs once the requested network is granted or refused and performs the deferred POST.
     * Example: result 0 posts normally; result 3 closes the request and returns
     * RESULT_NETWORK_ERROR without posting; any other nonzero value still posts, with
     * mConnectivity kept open until the response arrives.
     */
    public int onConnectivityChanged(int result) {
        Log.v(TAG, "onConnectivityChanged() result=" + result);

        if (mConnectivity == null) {
            Log.d(TAG, "想定外のonConnectivityChanged()なので無視");
            return RESULT_UNEXPECTED_EVENT;
        }

        // 既にHTTP通信を開始している
        if (mClient != null) {
            Log.d(TAG, "想定外のonConnectivityChanged()（既にHTTP通信を開始している）ので無視");
            return RESULT_UNEXPECTED_EVENT;
        }

        // 接続先が見つからない
        if (result == 3) {
            Log.d(TAG, "接続先が見つからない時にはWiFiでの通信は試行しない");
            mConnectivity.close();
            mConnectivity = null;
            return RESULT_NETWORK_ERROR;
        }

        // セルラー通信への切り替え失敗時にはWifiを試行
        if (result != RESULT_SUCCESS) {
            Log.d(TAG, "セルラー通信への切り替え失敗時にはWiFiでの通信を試行する");
            isCellular = false;
        }

        // A failure to build or post the request releases the requested network and is reported
        // to the caller.
        int sendResult = sendMain(mContext);
        if ((sendResult != RESULT_SUCCESS) && (mConnectivity != null)) {
            mConnectivity.close();
            mConnectivity = null;
        }
        return sendResult;
    }

    /**
     * The request body is built before the URL is read, and the device id broadcast goes out even
     * when createRequest returns null. A null from createRequest, getUrl or post gives
     * RESULT_ERROR with mClient still null, so send can be called again.
     */
    private int sendMain(Context context) {
        Log.v(TAG, "sendMain()");

        // HTTPクライアントのContext
        if (context == null) {
            Log.d(TAG, "context == null");
            return RESULT_ERROR;
        }
        mContext = context.getApplicationContext();

        // リクエストBody
        String xml = createRequest();
        if(mDeviceId != null) DebugIntent.sendDeviceIdBroadcast(context, mDeviceId);
        if (xml == null) {
            Log.d(TAG, "XML生成エラー");
            return RESULT_ERROR;
        }

        // URL
        String url = getUrl();
        if (url == null) {
            Log.d(TAG, "url == null");
            return RESULT_ERROR;
        }

        // HTTPヘッダ
        Map<String, String> headers = getRequestHeaders();
        // HttpClient.post receives this object as listener, so its reply comes back through
        // onResponseReceived; retry count and interval come from the overridable getRetryCount and
        // getRetryInterval, which default to 1 and 0.
        mClient = HttpClient.post(
                context,
                mTag,
                url,
                headers,
                xml,
                mTimeoutSec,
                true,
                getRetryCount(),
                getRetryInterval(),
                this);

        // HTTPリクエスト発行失敗
        if (mClient == null) {
            Log.d(TAG, "mClient == null");
            return RESULT_ERROR;
        }

        return RESULT_SUCCESS;
    }

    /**
     * Maps one HTTP reply to a result code. The network is released before any status check, so
     * each outcome leaves it freed. Examples: statusCode -1 gives RESULT_NETWORK_ERROR, 503 gives
     * RESULT_SERVER_ERROR, 200 with malformed XML gives RESULT_PARSE_ERROR, and 200 with parsable
     * XML that isResponceCorrect rejects gives a resend or RESULT_SERVER_ERROR.
     */
    public int onResponseReceived(Context context, String tag, int statusCode, String data) {
        Log.d(TAG, "送信完了 statusCode=" + statusCode);

        // 想定外のイベントの除外
        if (mClient == null) {
            Log.d(TAG, "想定外のonResponseReceived()");
            return RESULT_UNEXPECTED_EVENT;
        }
        // Cleared first, since the resend below waits in onConnectivityChanged, which ignores the
        // callback while mClient is set; a duplicate reply is also caught by the check above.
        mClient = null;

        // マルチネットワークのRelease
        if (mConnectivity != null) {
            mConnectivity.close();
            mConnectivity = null;
        }

        // 通信エラー
        mStatusCode = statusCode;
        if (statusCode == -1) {
            Log.d(TAG, "statusCode=" + statusCode);
            return RESULT_NETWORK_ERROR;
        }

        // サーバーエラー
        if (statusCode != HttpURLConnection.HTTP_OK) {
            Log.d(TAG, "statusCode=" + statusCode);
            return RESULT_SERVER_ERROR;
        }

        // レスポンス解析
        int result = parseResponse(data);
        if (result != RESULT_SUCCESS) {
            Log.d(TAG, "パースエラー");
            return RESULT_PARSE_ERROR;
        }

        // レスポンスの値が異常時に、1度だけ再送/再受信
        if (!isResponceCorrect()) {
            // The resend always forces a cellular network request whatever the first send chose,
            // and its reply arrives as another onResponseReceived call; RESULT_TEMPORARY_RETRY
            // tells the caller to wait for it.
            if (mRetryCount == 0) {
                Log.d(TAG, "レスポンスの値が想定外なので念の為リトライする");
                sendConnectivity(context, true);
                mRetryCount++;
                return RESULT_TEMPORARY_RETRY;
            }
            Log.d(TAG, "レスポンスの値が異常");
            return RESULT_SERVER_ERROR;
        }

        return result;
    }

    // レスポンスXML解析
    protected int parseResponse(String data) {
        // Walks the whole document, acting only on start tags: the DeviceInfoRsp root is passed
        // over, each Data element gives its key and value attributes to setValue, and a result
        // element gives its text under the key "result". Other elements are logged and skipped. A
        // RuntimeException from setValue is swallowed so one bad value does not fail the parse;
        // only XML or I/O errors return RESULT_ERROR.
        Log.v(TAG, "parseResponse()");

        // XML解析
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(data));

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text and document events, which need no handling and just
                // advance.
                String tag = parser.getName();
                if (tag == null) {
                    eventType = parser.next();
                    continue;
                }

                switch (parser.getEventType()) {
                    case XmlPullParser.START_TAG :
                        if (tag.equalsIgnoreCase(TAG_DEVICEINFORSP)) {
                            Log.d(TAG, "レスポンスルート:");
                            break;
                        }

                        // <Data> タグ
                        if (tag.equalsIgnoreCase(TAG_DATA)) {
                            String sKey = parser.getAttributeValue(null, ATTR_KEY);
                            String sValue = parser.getAttributeValue(null, ATTR_VALUE);
                            Log.v(TAG, "key=" + sKey + " value=" + sValue);
                            try {
                                setValue(sKey, sValue);
                            } catch(RuntimeException e) {
                                Log.d(TAG, "異常な値を検出したけど無視");
                            }
                            break;
                        }

                        // <result> タグ
                        if (tag.equalsIgnoreCase(TAG_RESULT)) {
                            try {
                                // Steps into the element body so getText reads its content; for
                                // <result>1</result> setValue receives "result" and "1".
                                parser.next();
                                String value = parser.getText();
                                Log.v(TAG, "key=result value=" + value);
                                setValue("result", value);
                            } catch(RuntimeException e) {
                                Log.d(TAG, "異常な値を検出したけど無視");
                            }
                            break;
                        }

                        Log.d(TAG, "不明なタグ tag=" + tag);

                        break;
                    default :
                        break;
                }

                eventType = parser.next();
            }

        } catch (XmlPullParserException e) {
            Log.d(TAG, e);
            return RESULT_ERROR;

        } catch (IOException e) {
            Log.d(TAG, e);
            return RESULT_ERROR;
        }

        return RESULT_SUCCESS;
    }

    /**
     * Called once per Data element and once per result element, in document order; key or value is
     * null when the attribute is missing, and a RuntimeException thrown here is ignored by
     * parseResponse.
     */
    protected abstract void setValue(String sKey, String sValue);

    /**
     * A null body makes sendMain return RESULT_ERROR; this is called on every sendMain, including
     * the one-time resend.
     */
    protected abstract String createRequest();
    /**
     * Read both for the network request in sendConnectivity and for the POST in sendMain; null
     * fails sendMain with RESULT_ERROR.
     */
    protected abstract String getUrl();
    /**
     * Checked only after a 200 reply parsed without error; false triggers the single resend or
     * RESULT_SERVER_ERROR.
     */
    protected abstract boolean isResponceCorrect();

    /**
     * Hooks whose values go straight into HttpClient.post.
     */
    protected int getRetryCount() { return 1; }
    protected int getRetryInterval() { return 0; }

    /**
     * The null default is passed unchanged to HttpClient.post.
     */
    protected Map<String, String> getRequestHeaders() { return null; }

    /**
     * Picks TEST purely on whether the marker file exists; its contents are not read.
     */
    protected ServerType getServerType() {
        ServerType serverType = ServerType.RELEASE;
        File file = new File(FILE_SERVER_TYPE_TEST);
        if (file.exists()) {
            serverType = ServerType.TEST;
        }
        Log.v(TAG, "getServerType() return=" + serverType.name());
        return serverType;
    }

    // テストサーバー判定用ファイル
    static final String FILE_SERVER_TYPE_TEST = Log.DIR + "1.txt";

    static String getDummyServerIP(Context context) {

        Log.d(TAG, "getDummyServerIP(): Start");

        // 設定ファイル格納場所指定
        String fileName = (Log.DIR + "IP.txt");

        File file = new File(fileName);
        if (!file.exists()) {
            return getDefaultDummyServerAddress(context);
        }

        try {
            BufferedReader br = new BufferedReader( new FileReader(fileName));

            String ip = "http://";
            String line;
            while( (line = br.readLine()) != null ){
                ip = ip + line;
            }

            br.close();

            Log.v(TAG, "Dummy Server IP =" + ip);

            return ip;
        } catch( Exception e ) {
            e.printStackTrace();

            // 読み込み失敗時はWiFiのIPアドレスから生成
            return getDefaultDummyServerAddress(context);
        }
    }

    private static String getDefaultDummyServerAddress(Context context) {

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ip = "http://";
        if (wifiManager == null ) {
            Log.d(TAG, "getDefaultDummyServerAddress() wifiManager = null");
            Log.d(TAG, "getDefaultDummyServerAddress()=" + ip);
            return ip;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ipString = null;
        if (ipAddress != 0) {
            // The lowest byte is printed first, so 0x04030201 gives the octets 1, 2, 3 and 4 in
            // that order.
            ipString =
                    (ipAddress & 0xff) + "." +
                            ((ipAddress >> 8) & 0xff) + "." +
                            ((ipAddress >> 16) & 0xff) + "." +
                            ((ipAddress >> 24) & 0xff);
        }

        if (ipString != null) {
            ip = ip + ipString + ":8080";
        }
        Log.d(TAG, "getDefaultDummyServerAddress()=" + ip);

        return (ip);
    }

    /**
     * True only when publicKey equals, as a case-sensitive string, the hex modulus taken from the
     * package's first signing certificate. An unknown package, a missing signature or an
     * unparsable certificate gives a null modulus, and equals(null) then returns false.
     */
    protected static boolean machPublicKey(Context context, String publicKey, String pName) {
        Log.v(TAG, "machPublicKey() pname=" + pName);

        if((null == publicKey) || (null == pName)) {
            Log.d(TAG, "machPublicKey() 公開鍵かパッケージ名がnull");
            return false;
        }

        byte[] signature = getSignature(context, pName);
        String modulus = getSignatureModulus(signature);

        boolean result = publicKey.equals(modulus);
        if (!result) {
            Log.d(TAG, "machPublicKey() 公開鍵が一致しない");
        } else {
            Log.d(TAG, "machPublicKey() 公開鍵が一致した");
        }

        return result;
    }

    /**
     * Parses the bytes as one X.509 certificate and takes the hex digits that follow "modulus=" or
     * "modulus: " in its public key's toString output, so the result depends on that text format;
     * a certificate error or no match returns null.
     */
    protected static String getSignatureModulus(byte[] signature) {
        Log.v(TAG, "getSignatureModulus()");
        if (null == signature) {
            Log.d(TAG, "signature == null");
            return null;
        }

        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            ByteArrayInputStream stream = new ByteArrayInputStream(signature);

            // Empty input skips parsing and falls through to the null return.
            if(stream.available() > 0) {
                Certificate certificate = factory.generateCertificate(stream);

                PublicKey publicKey = certificate.getPublicKey();
                if(null == publicKey) {
                    Log.d(TAG, "publicKey == null");
                    return null;
                }

                String publicKeyString = publicKey.toString();
                String patternString = "modulus(=|: )(\\p{XDigit}+)";
                Pattern pattern = Pattern.compile(patternString);
                Matcher matcher = pattern.matcher(publicKeyString);
                if (!matcher.find()) {
                    Log.d(TAG, "出力フォーマットが変わっている？ toString()=" + publicKeyString);
                    return null;
                }

                String modulus = matcher.group(2);
                Log.v(TAG, "modulus=" + modulus);
                return modulus;
            }
        } catch (CertificateException e) {
            Log.d(TAG, "証明書取得エラー");
            Log.d(TAG, e);
        }

        return null;
    }

    /**
     * Reads signing details with GET_SIGNING_CERTIFICATES, which needs API level 28 or later, and
     * returns the encoded bytes of the first APK content signer; an unknown package name returns
     * null.
     */
    protected static byte[] getSignature(Context context, String pName) {
        Log.v(TAG, "getSignature()");
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pInfo;
        try {
            pInfo = packageManager.getPackageInfo(pName, PackageManager.GET_SIGNING_CERTIFICATES);
            if(null == pInfo) {
                Log.d(TAG, "pInfo == null");
                return null;
            }

            Signature[] signatures = pInfo.signingInfo.getApkContentsSigners();
            if (null == signatures) {
                Log.d(TAG, "signature == null");
                return null;
            }
            Signature signature = signatures[0];
            return signature.toByteArray();

        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, e);
        }
        return null;
    }

    // セルラー強制切替えの要否
    protected static boolean getDoForceCellular(Context context) {
        // Returns true for every model except one; for that one model it forces cellular only
        // while Wi-Fi is connected or connecting, and falls back to true when the connectivity
        // service or its Wi-Fi info is unavailable.
        Log.v(TAG, "getDoForceCellular()");
        final String MODEL_IS04 = "IS04";
        boolean doForceCellular = true;
        if (!Build.MODEL.equals(MODEL_IS04)) {
            return doForceCellular;
        }

        // 「IS04」、かつ、Wifi接続中
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.d(TAG, "connectivityManager == null");
            return doForceCellular;
        }

        // Type number named for Wi-Fi, passed to the int-based getNetworkInfo lookup.
        final int INT_TYPE_WIFI = 1;
        NetworkInfo info = connectivityManager.getNetworkInfo(INT_TYPE_WIFI);
        if (info == null) {
            Log.d(TAG, "info == null");
            return doForceCellular;
        }

        if (info.isConnectedOrConnecting()) {
            Log.d(TAG, "IS04、かつ、WIFI接続中なのでセルラー切替えする");
            doForceCellular = true;
        } else {
            Log.d(TAG, "IS04、かつ、WIFI未接続中なのでセルラー切替えしない");
            doForceCellular = false;
        }

        return doForceCellular;
    }
}
