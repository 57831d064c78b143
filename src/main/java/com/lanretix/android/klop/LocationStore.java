/*
 * Builds an XML location notification from the agreed app list and stored locations, sends it
 * through the inherited HTTP class, and turns the key/value response into a result code for a
 * LocationStoreListener. send() checks the package name, the locations and server control state,
 * then sendSuper hands off to the base class, which this class serves through its overridden
 * createRequest, getUrl, getRequestHeaders, retry getters, setValue and isResponceCorrect.
 * Responses arrive in onResponseReceived. From there a single token refresh may start and resend
 * from its callback; otherwise processing ends in onResponseReceivedPost, whose finally block
 * calls callback. Both callback and a cancel through setListener(null) clear mContext and the
 * listener, so the listener hears at most one result unless it is set again.
 */
package com.lanretix.android.klop;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * 位置情報保存
 *
 */
class LocationStore extends HttpMessageBase {

    /**
     * Log tag shared by every message from this class, including the static parser.
     */
    private static final String TAG = "LocationStore";

    static final int RESULT_IPDB_ERROR = 13;

    /**
     * サーバ規制モード
     */
    static final int RESULT_SERVER_CONTROL_MODE = 14;

    static final String URL_DUMMY = "/KLoP/positioningNotification";

    /**
     * Production endpoint, which getUrl returns whenever getServerType() is not TEST.
     */
    static final String URL_V2 = "https://api.example/KLoP/positioningNotification";

    /**
     * Test endpoint, which getUrl returns only when getServerType() reports TEST.
     */
    static final String URL_TEST_V2 = "https://api-test.example/KLoP/positioningNotification";

    /**
     * KLoPトークンチェック結果
     * エラー
     */
    static final int RESULT_KLOP_TOKEN_ERROR = 20;

    /**
     * KLoPトークンチェック結果
     * 有効期限切れ
     */
    static final int RESULT_KLOP_TOKEN_EXPIRED = 21;

    /**
     * KLoPトークンチェック結果
     * 不一致
     */
    static final int RESULT_KLOP_TOKEN_DISAGREEMENT = 22;

    /**
     * トークンの再取得を開始した
     */
    static final int RESULT_TEMPORARY_TOKEN_UPDATE = 15;

    /**
     * Reported when a token refresh cannot be started, or when its client authentication ends with
     * a non-zero result from Core.
     */
    static final int RESULT_UPDATE_TOKEN_FALED = 11;

    /** インターフェースバージョン<br>
     * 送信:必須 */
    int mIfVer = 1;

    /** リクエスト種別 <br>
     * 送信:必須 */
    int mRequestType = 3;

    /** ライブラリバージョン<br>
     * 送信:必須 */
    String mLibVer = "02.20.47b";

    /** モデル情報<br>
     * 送信:必須 */
    String mModel;

    /** OS種別<br>
     * 送信:必須 */
    String mOsType = "1";

    /** OSバージョン<br>
     * 送信:必須 */
    String mOsVer;

    /** 電話番号 */
    String mMdn;

    /** パッケージ名 */
    String mPackageName;

    /** 登録アプリリスト<br>
     * 送信:必須 */
    List<String> mAgreedApps;

    /** パラメータバージョン<br>
     * 送信:必須 */
    String mParamVerReq;

    // ------------------------------------------------

    /** 外部アプリフラグ<br>
     * 送信:必須 */
    boolean mExternalAppFlag;

    /** 外部アプリID<br>
     * 送信:外部アプリフラグがtrueの場合必須 */
    String mExternalAppId;

    // ------------------------------------------------

    /** レスポンスのリクエスト種別 */
    int mResponseType;

    /**
     * Value of result_process_check; isResponceCorrect accepts only REQUEST_RESULT_OK,
     * REQUEST_RESULT_SERVER_CONTROL_MODE or REQUEST_RESULT_INTERNAL_ERROR, and
     * onResponseReceivedPost maps anything but OK to an error result.
     */
    int mRequestResult;

    /**
     * Value of result_process_waiting_time; a negative value fails isResponceCorrect, and under
     * server control mode it is passed to Parameter.setTimeNoServerSending.
     */
    int mResultProcessWaitingTime;

    /**
     * Value of result_ipdb_check; it is consulted only on the if_ver=1 path, where an expired or
     * erroneous token starts updateToken.
     */
    int mIpdbResult;

    /**
     * App ID to check result map built from result_application_check in response order; it becomes
     * null when any entry is not exactly one key=value pair.
     */
    Map<String, String> mResultApplicationChecks;

    int mParamVerCheck;

    /** IPDBトークン<br>
     * 送信:外部アプリフラグがfalseの場合必須<br>
     * 取得:mIpdbResultが2の場合必須 */
    String mIpdbTokenReq;
    /**
     * Token returned as result_ipdb_token; for if_ver=1, isResponceCorrect requires it when the
     * result is IPDB_RESULT_TOKEN_OK.
     */
    String mIpdbTokenRes;

    /**
     * Receives the parameter keys (param_ver, search_interval, message_retry and so on) as
     * setValue reads them; it is created up front so setValue can assign into it without a null
     * check.
     */
    Parameter mParamRes = new Parameter();

    // ----------------------------------------------------------------
    List<KlopLocation> mKlocs;

    /**
     * Counts started token refreshes; updateToken refuses once this is above zero, and
     * dummyResponse drops result_klop_token_check after a refresh has started.
     */
    private int mUpdateTokenCount = 0;
    /**
     * Client authentication running for a token refresh; it is non-null from updateToken until its
     * successful callback, and setListener(null) detaches and clears it to cancel the refresh.
     */
    private ClientAuthentication mAuthForUpdateToken;

    /**
     * Set by setListener(null) and checked first in onResponseReceived so a cancelled send drops
     * its response; sendSuper resets it before each send.
     */
    private boolean isCanceled = false;

    /**
     * Returned unchanged by getRetryCount.
     */
    int mRetryCount;
    /**
     * Returned unchanged by getRetryInterval.
     */
    int mRetryInterval;

    /** KLoPトークンチェック結果 */
    int mKlopTokenResult;

    /**
     * Receiver of the final result; callback notifies it and then nulls it together with mContext.
     */
    private LocationStoreListener mStoreListener;

    /** クライアントリストからパッケージ名のリストを作成
     *
     * @param clients クライアントリスト
     *
     * @return パッケージ名リスト */
    protected static List<String> agreedApps(List<Client> clients) {
        // Order is kept, so the reg_app CSV and the per-location flags from makeAppIdList line up
        // by index; duplicates are not removed.
        List<String> packageNames = new ArrayList<String>();
        for (Client client : clients) {
            packageNames.add(client.mPackageName);
        }
        return packageNames;
    }

    /** 送信して良い状態か
     *
     * @return false=送信しない true=送信する */
    private boolean canSend() {
        Log.v(TAG, "canSend()");
        // Each field that the protocol marks as required is checked here; if any is missing,
        // createRequest returns null instead of building XML.
        if (mAgreedApps == null || mAgreedApps.size() == 0) {
            Log.d(TAG, "mAgreedApps == null || mAgreedApps.size() == 0");
            return false;
        }
        if (mKlocs == null || mKlocs.size() == 0) {
            Log.d(TAG, "mKlocs == null || mKlocs.size() == 0");
            return false;
        }

        if (Util.isEmpty(mLibVer)) {
            Log.d(TAG, "isEmpty(mLibVer) == true");
            return false;
        }
        if (Util.isEmpty(mModel)) {
            Log.d(TAG, "isEmpty(mModel) == true");
            return false;
        }
        if (Util.isEmpty(mOsType)) {
            Log.d(TAG, "isEmpty(mOsType) == true");
            return false;
        }
        if (Util.isEmpty(mOsVer)) {
            Log.d(TAG, "isEmpty(mOsVer) == true");
            return false;
        }
        if (Util.isEmpty(mParamVerReq)) {
            Log.d(TAG, "isEmpty(mParamVerReq) == true");
            return false;
        }
        // 外部アプリフラグにより必須項目が変わる
        if (mExternalAppFlag) {
            if (Util.isEmpty(mExternalAppId)) {
                Log.d(TAG, "isEmpty(mExternalAppId) == true");
                return false;
            }
        } else {
            if (Util.isEmpty(mIpdbTokenReq)) {
                Log.d(TAG, "isEmpty(mIpdbTokenReq) == true");
                return false;
            }
        }

        return true;
    }

    /** device_idとして送信する端末識別タグを返す
     *
     * @return 端末識別タグ */
    private String getDeviceIDTag() {
        Log.d(TAG, "getDeviceIDTag()");

        // Six positions, one digit each when isStart is a single digit: the isStart preference,
        // two fixed 2s, the isLunchPH2 flag, a fixed 9 and the background-location flag. For
        // example, isStart=1, isLunchPH2 true and background location denied give "122191".
        StringBuilder deviceIDTag = new StringBuilder();
        // 初回通信フラグ
        deviceIDTag.append(String.valueOf(Preference.getInt(mContext, "isStart")));
        deviceIDTag.append("2");
        deviceIDTag.append("2");

        if (PackageManagerUtil.isLunchPH2(mContext)) {
            deviceIDTag.append("1");
        } else {
            deviceIDTag.append("0");
        }

        // 固定値（9）
        deviceIDTag.append("9");

        // 常時位置情報取得許可状態
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Granted is encoded as 0 and denied as 1, the reverse of the isLunchPH2 digit above.
            deviceIDTag.append("0");
        } else {
            deviceIDTag.append("1");
        }

        Log.d(TAG, "DeviceID Tag =" + deviceIDTag.toString());
        return deviceIDTag.toString();
    }

    /** リクエストボディ生成
     *
     * @return リクエストボディ 送信しない場合はnull */
    @Override
    protected String createRequest() {
        Log.v(TAG, "createRequest()");

        // Validation runs before any serializer work; null is this method's "do not send" result.
        if (!canSend()) {
            Log.d(TAG, "送信しようとしている情報に不備があるので送信しない");
            return null;
        }

        XmlSerializer xmlSerial;

        // Stored in the inherited mDeviceId before serializing, so that field always holds the tag
        // of the latest built request.
        mDeviceId = getDeviceIDTag();

        StringWriter writer = new StringWriter();

        try {
            xmlSerial = XmlPullParserFactory.newInstance().newSerializer();
            xmlSerial.setOutput(writer);
            xmlSerial.startDocument("UTF-8", null);

            xmlSerial.startTag(null, "DeviceInfoReq");
            xmlSerial.startTag(null, "SerialId");
            // SerialId is always written as 1.
            xmlSerial.text(String.valueOf(1));
            xmlSerial.endTag(null, "SerialId");

            xmlSerial.startTag(null, "request");
            // if_ver is set to 2 here, overwriting the field. Every if_ver=2 branch below, and in
            // the response handlers, therefore runs for any request this method builds.
            mIfVer = 2;
            xmlSerial.attribute(null, "if_ver", String.valueOf(mIfVer));
            xmlSerial.startTag(null, "device");
            xmlSerial.attribute(null, "device_id", mDeviceId);
            xmlSerial.attribute(null, "lib_ver", mLibVer);
            // model keeps only ASCII letters, digits and spaces; "AB-12C(x)" becomes "AB12Cx", and
            // a value stripped to nothing is sent as a single space.
            mModel = arrangeStringForServerSending(mModel, "[^a-zA-Z0-9 ]");
            xmlSerial.attribute(null, "model", mModel);
            xmlSerial.attribute(null, "os_type", mOsType);
            // os_ver keeps only printable ASCII from ! to ~, so spaces and non-ASCII characters
            // go; "14 beta" becomes "14beta".
            mOsVer = arrangeStringForServerSending(mOsVer, "[^!-~]");
            xmlSerial.attribute(null, "os_ver", mOsVer);
            xmlSerial.attribute(null, "param_ver", mParamVerReq);

            // 外部アプリフラグ
            if (mExternalAppFlag) {
                // External apps send their app ID with id_flag 0, and own-app requests omit app_id
                // and send id_flag 1; external_id is empty in both cases.
                xmlSerial.attribute(null, "app_id", mExternalAppId);
                xmlSerial.attribute(null, "external_id", "");
                xmlSerial.attribute(null, "id_flag", "0");
            } else {
                xmlSerial.attribute(null, "external_id", "");
                xmlSerial.attribute(null, "id_flag", "1");
            }

            // トークンが無いと未送信になる
            if (!Util.isEmpty(mIpdbTokenReq)) {
                // The same token goes under ipdb_token for if_ver 1 and under klop_token
                // otherwise; because mIfVer was just set to 2, klop_token is the one written.
                if (mIfVer == 1) {
                    xmlSerial.attribute(null, "ipdb_token", mIpdbTokenReq);
                } else {
                    xmlSerial.attribute(null, "klop_token", mIpdbTokenReq);
                }
            }

            xmlSerial.endTag(null, "device");
            xmlSerial.startTag(null, "certification");
            xmlSerial.startTag(null, "reg_app ");
            // All agreed package names go as one CSV in the name attribute; makeAppIdList later
            // emits per-location flags in this same order.
            xmlSerial.attribute(null, "name", ConvertUtil.listToCsv(mAgreedApps));
            xmlSerial.endTag(null, "reg_app ");
            xmlSerial.endTag(null, "certification");

            // Counts the location elements actually written, because null entries and entries
            // without agreed apps are skipped.
            int locationTagCount = 0;
            for (int i = 0; i < mKlocs.size(); i++) {
                KlopLocation kloc = mKlocs.get(i);

                if (kloc == null) {
                    Log.d(TAG, "kloc == null");
                    continue;
                }

                // 位置情報取得アプリが無い場合は除外
                if (kloc.mAgreedApps == null || kloc.mAgreedApps.size() == 0) {
                    Log.d(TAG, "kloc.mAgreedApps == null || kloc.mAgreedApps.size() == 0");
                    continue;
                }

                xmlSerial.startTag(null, "location");
                // The id is the position in mKlocs plus one, not the count of written tags, so
                // skipped entries leave gaps: if the second entry is null, the ids are 1 and 3.
                xmlSerial.attribute(null, "id", String.valueOf(i + 1));
                // kloc.time is read as epoch milliseconds by Date and formatted with
                // ConvertUtil.fDate.
                xmlSerial.attribute(null, "meas_time", ConvertUtil.fDate.format(new Date(kloc.time)));

                xmlSerial.attribute(null, "latitude", ConvertUtil.formatLatLng(kloc.latitude));
                xmlSerial.attribute(null, "longitude", ConvertUtil.formatLatLng(kloc.longitude));

                xmlSerial.attribute(null, "accuracy", ConvertUtil.formatValue(kloc.accuracy));

                if (mIfVer == 2) {
                    // if_ver=2では拡張データを付与する
                    if (kloc.mExtData.get("speed").isEmpty()) {
                        // speed and bearing are written empty when the stored string is empty;
                        // otherwise they are parsed to double and reformatted. A missing key or an
                        // unparsable value throws a RuntimeException, which the handler below
                        // turns into a null request.
                        xmlSerial.attribute(null, "speed", "");
                    } else {
                        xmlSerial.attribute(null, "speed", ConvertUtil.formatValue(Double.valueOf(kloc.mExtData.get("speed"))));
                    }

                    if (kloc.mExtData.get("bearing").isEmpty()) {
                        xmlSerial.attribute(null, "bearing", "");
                    } else {
                        xmlSerial.attribute(null, "bearing", ConvertUtil.formatValue(Double.valueOf(kloc.mExtData.get("bearing"))));
                    }

                    // The pressure attributes are always sent empty.
                    xmlSerial.attribute(null, "pressure", "");
                    xmlSerial.attribute(null, "pressure_trend", "");

                    // The remaining extension values are copied verbatim from mExtData under
                    // attribute names equal to their keys.
                    xmlSerial.attribute(null, "meas_mode", kloc.mExtData.get("meas_mode"));
                    xmlSerial.attribute(null, "rsrp", kloc.mExtData.get("rsrp"));
                    xmlSerial.attribute(null, "rsrq", kloc.mExtData.get("rsrq"));
                    xmlSerial.attribute(null, "sinr", kloc.mExtData.get("sinr"));
                    xmlSerial.attribute(null, "enbid", kloc.mExtData.get("enbid"));
                    xmlSerial.attribute(null, "sectorid", kloc.mExtData.get("sectorid"));
                    xmlSerial.attribute(null, "pci", kloc.mExtData.get("pci"));
                    xmlSerial.attribute(null, "backlight", kloc.mExtData.get("backlight"));
                    xmlSerial.attribute(null, "start_system", kloc.mExtData.get("start_system"));
                    xmlSerial.attribute(null, "mcc_code", kloc.mExtData.get("mcc_code"));
                    xmlSerial.attribute(null, "mnc_code", kloc.mExtData.get("mnc_code"));
                    xmlSerial.attribute(null, "apn", kloc.mExtData.get("apn"));
                    xmlSerial.attribute(null, "start_earfcn", kloc.mExtData.get("start_earfcn"));
                    xmlSerial.attribute(null, "end_earfcn", kloc.mExtData.get("end_earfcn"));
                    xmlSerial.attribute(null, "ss_rsrp_ave", kloc.mExtData.get("ss_rsrp_ave"));
                    xmlSerial.attribute(null, "ss_rsrq_ave", kloc.mExtData.get("ss_rsrq_ave"));
                    xmlSerial.attribute(null, "ss_sinr", kloc.mExtData.get("ss_sinr"));
                    xmlSerial.attribute(null, "network_mode_info", kloc.mExtData.get("network_mode_info"));
                    xmlSerial.attribute(null, "start_5g_nci", kloc.mExtData.get("start_5g_nci"));
                    xmlSerial.attribute(null, "start_5g_pci", kloc.mExtData.get("start_5g_pci"));
                    xmlSerial.attribute(null, "start_5g_arfcn", kloc.mExtData.get("start_5g_arfcn"));
                    xmlSerial.attribute(null, "start_ca_nr", kloc.mExtData.get("start_ca_nr"));
                    xmlSerial.attribute(null, "gps_ne_altitude", kloc.mExtData.get("gps_ne_altitude"));

                }

                // condition is written after the extension attributes.
                xmlSerial.attribute(null, "condition", String.valueOf(kloc.mCondition));
                // アプリIDリスト
                xmlSerial.attribute(null, "reg_app_id_list", makeAppIdList(kloc.mAgreedApps));

                xmlSerial.endTag(null, "location");

                locationTagCount++;
            }

            // location タグが無い場合は送信しない
            if (locationTagCount == 0) {
                Log.d(TAG, "locationタグが0個なので送信しない");
                // The partly written XML in writer is discarded, so nothing is sent.
                return null;
            }

            xmlSerial.endTag(null, "request");
            xmlSerial.endTag(null, "DeviceInfoReq");
            xmlSerial.endDocument();
        } catch (XmlPullParserException e) {
            // Serializer creation failures, write errors and runtime errors all produce null, the
            // same result as an incomplete request.
            Log.d(TAG, e);
            return null;

        } catch (IOException e) {
            Log.d(TAG, e);
            return null;

        } catch (RuntimeException e) {
            Log.d(TAG, e);
            return null;
        }

        String xml = writer.toString();
        // Converts any single-quoted output, such as the XML declaration, to double quotes;
        // dummyResponse applies the same conversion.
        xml = xml.replace('\'', '"');

        return xml;
    }

    /** 送信用文字列整形
     *
     * @param source
     * @param pregeg 除去する文字の正規表現
     *
     * @return 整形後の文字列 */
    private String arrangeStringForServerSending(String source, String pregeg) {
        // null is returned as is; only a non-null value that is stripped to nothing is replaced by
        // a space.
        if (source == null) {
            return null;
        }

        String changedSource = source.replaceAll(pregeg, "");

        // 空になった場合は半角スペースを返す
        if (TextUtils.isEmpty(changedSource)) {
            return " ";
        }

        return changedSource;
    }

    /** アプリIDリスト作成
     *
     * @param locAppList 位置情報取得アプリリスト
     *
     * @return 登録アプリごとの取得有無のCSV */
    private String makeAppIdList(List<String> locAppList) {
        // Emits one flag per agreed app in mAgreedApps order: 1 if this location's list contains
        // that app, else 0. With agreed [a,b,c] and location [c,a], the builder holds ",1,0,1" and
        // substring(1) gives "1,0,1". canSend guarantees a non-empty mAgreedApps, so there is
        // always a leading comma to drop.
        StringBuilder sbAppIdList = new StringBuilder();

        for (String agreedApp : mAgreedApps) {
            if (locAppList.contains(agreedApp)) {
                sbAppIdList.append(",1");
            } else {
                sbAppIdList.append(",0");
            }
        }

        Log.v(TAG, "makeAppIdList() csv=" + sbAppIdList.substring(1));
        return sbAppIdList.substring(1);
    }

    /** 位置情報保存メッセージ送信
     *
     * @return 処理結果 */
    protected int send(Context context) {
        Log.v(TAG, "send()");

        // A missing package name returns 1 before the location and server control checks.
        if (mPackageName == null) {
            Log.d(TAG, "値がセットされていない");
            return 1;
        }

        // 送信する位置情報がない
        if (mKlocs == null || mKlocs.size() == 0) {
            Log.d(TAG, "位置情報がセットされてない");
            return 1;
        }

        // サーバ規制中は送らない
        if (!Parameter.canSendServer(context)) {
            Log.d(TAG, "サーバ規制モード中");
            return RESULT_SERVER_CONTROL_MODE;
        }

        return sendSuper(context);
    }

    /** 親のsend()
     *
     * @return 処理結果 */
    private int sendSuper(Context context) {
        Log.v(TAG, "sendSuper()");

        // Clears any earlier cancel so responses to this send are processed, including the resend
        // after a token refresh.
        isCanceled = false;

        // Request type 2 sends the base class's hold-request flag as true; the default type 3
        // sends false.
        boolean forHoldRequest = mRequestType == 2;
        return super.send(context, forHoldRequest);
    }

    @Override
    public int onConnectivityChanged(int result) {
        Log.v(TAG, "onConnectivityChanged() result=" + result);

        // エラーの場合は呼び元に通知する
        int resultOcc = super.onConnectivityChanged(result);

        // A result of 5 is returned without notifying the listener, since it arrives after HTTP
        // has already started.
        if (resultOcc == 5) {
            Log.d(TAG, "想定外のonConnectivityChanged()（既にHTTP通信を開始している）ので無視");
            return resultOcc;
        }

        // Any other non-zero result reports 4 to the listener, which also releases mContext and
        // the listener.
        if (resultOcc != 0) {
            Log.d(TAG, "セルラー通信への切り替え失敗");
            callback(mTag, 4);
        }

        return resultOcc;
    }

    protected String dummyResponse(Context context) {
        String dummyRes;
        // Canned response in the same key/value form that setValue reads. Both variants report OK
        // process, token and app results; they differ only in whether result_klop_token_check=1 is
        // included, which happens only before a token refresh.
        if(mUpdateTokenCount>0){
            // トークン再取得後はresult_klop_token_checkを含めない
            dummyRes = "<?xml version='1.0' encoding='UTF-8' ?>"
                    + "<DeviceInfoRsp>"
                    + "<SerialId>1</SerialId>"
                    + "<HoldRequest>false</HoldRequest>"
                    + "<DataList>"
                    + "<Data key='type' value='3' />"
                    + "<Data key='result_process_check' value='1' />"
                    + "<Data key='result_process_waiting_time' value='0' />"
                    + "<Data key='result_ipdb_check' value='2' />"
                    + "<Data key='result_ipdb_token' value='6ac46fcc267007bebf22112b9b02bf32f4d0371456fa3d699d1b2e2438595cc4' />"
                    + "<Data key='result_application_check' value='com.example.klop_sampleapp=1,com.lge.isaimotion=1' />"
                    + "<Data key='param_ver' value='2014022101' />"
                    + "<Data key='param_env' value='1' />"
                    + "<Data key='param_ver_check' value='1' />"
                    + "<Data key='search_interval' />"
                    + "<Data key='search_interval_long' />"
                    + "<Data key='search_moving_check' />"
                    + "<Data key='message_interval' />"
                    + "<Data key='message_retry' />"
                    + "<Data key='message_retry_interval' />"
                    + "<Data key='poi_db_ver' />"
                    + "<Data key='poi_db_url' />"
                    + "</DataList>"
                    + "</DeviceInfoRsp>";
        }else {
            dummyRes = "<?xml version='1.0' encoding='UTF-8' ?>"
                    + "<DeviceInfoRsp>"
                    + "<SerialId>1</SerialId>"
                    + "<HoldRequest>false</HoldRequest>"
                    + "<DataList>"
                    + "<Data key='type' value='3' />"
                    + "<Data key='result_process_check' value='1' />"
                    + "<Data key='result_process_waiting_time' value='0' />"
                    + "<Data key='result_ipdb_check' value='2' />"
                    + "<Data key='result_ipdb_token' value='6ac46fcc267007bebf22112b9b02bf32f4d0371456fa3d699d1b2e2438595cc4' />"
                    + "<Data key='result_application_check' value='com.example.klop_sampleapp=1,com.lge.isaimotion=1' />"
                    + "<Data key='param_ver' value='2014022101' />"
                    + "<Data key='param_env' value='1' />"
                    + "<Data key='param_ver_check' value='1' />"
                    + "<Data key='search_interval' />"
                    + "<Data key='search_interval_long' />"
                    + "<Data key='search_moving_check' />"
                    + "<Data key='message_interval' />"
                    + "<Data key='message_retry' />"
                    + "<Data key='message_retry_interval' />"
                    + "<Data key='poi_db_ver' />"
                    + "<Data key='poi_db_url' />"
                    + "<Data key='result_klop_token_check' value='1' />"
                    + "</DataList>"
                    + "</DeviceInfoRsp>";
        }

        // Same single-to-double quote conversion that createRequest applies to its output.
        dummyRes = dummyRes.replace('\'', '"');
        Log.v(TAG, "dummyRes=" + dummyRes);
        return dummyRes;
    }

    /** サーバレスポンス受信<br>
     * if_ver=1でトークン切れ（か不一致）の場合はトークンを再取得する
     *
     * @param tag アプリIDから生成したタグ
     * @param statusCode HTTPステータスコード
     * @param response HTTPレスポンスボディ
     *
     * @return 処理結果 RESULT_*** */
    @Override
    public int onResponseReceived(Context context, String tag, int statusCode, String response) {
        Log.v(TAG, "onResponseReceived() tag=" + tag + " statusCode=" + statusCode);

        // A cancel overrides everything else: the response is dropped, 99 is broadcast and 0
        // returned without a callback, and isCanceled has already released the listener.
        if (isCanceled()) {
            Log.d(TAG, "キャンセルされているので終了");

            DebugIntent.sendLocationResultBroadcast(context, 99);
            return 0;
        }

        int resultParent = super.onResponseReceived(context, tag, statusCode, response);

        // Results 3 and 5 stop here with a 99 broadcast and no callback; any other base result
        // moves on to the token handling or the post step.
        if (resultParent == 3) {
            Log.d(TAG, "リトライするので呼び元に通知しない");

            DebugIntent.sendLocationResultBroadcast(context, 99);
            return resultParent;
        }

        if (resultParent == 5) {
            Log.d(TAG, "想定外のonResponseReceived()なので無視");

            DebugIntent.sendLocationResultBroadcast(context, 99);
            return resultParent;
        }
        // With if_ver 2, token problems are handled through mKlopTokenResult in the post step, so
        // the refresh below applies only to if_ver 1.
        if(mIfVer == 2){
            return onResponseReceivedPost(context, tag, resultParent);
        }

        // トークン切れはトークンの更新とセットでやる
        if (mIpdbResult == IPDB_RESULT_TOKEN_EXPIRED || mIpdbResult == IPDB_RESULT_TOKEN_ERROR) {
            Log.d(TAG, "トークン切れ（か不一致）なので最新トークンを取得する mIpdbResult=" + mIpdbResult);
            DebugIntent.sendLocationResultBroadcast(context, RESULT_KLOP_TOKEN_ERROR);

            // トークン切れの場合のみステータス設定
            if (mIpdbResult == IPDB_RESULT_TOKEN_EXPIRED) {
                Parameter.setTokenExpiredStatus(context, true);
            }

            // When a refresh starts, the listener is not called now; the refresh callback resends,
            // and that response reports later. If the refresh cannot start, the listener receives
            // RESULT_UPDATE_TOKEN_FALED.
            if (updateToken(context)) {
                Log.d(TAG, "トークン再取得の開始ができたのでコールバックしない");
                return RESULT_TEMPORARY_TOKEN_UPDATE;
            } else {
                Log.d(TAG, "トークンを更新できないのでエラーを返す");

                updateTokenError(tag, RESULT_UPDATE_TOKEN_FALED);
                return RESULT_UPDATE_TOKEN_FALED;
            }
        }

        return onResponseReceivedPost(context, tag, resultParent);
    }

    protected int onResponseReceivedPost(Context context, String tag, int resultParent) {
        Log.v(TAG, "onResponseReceivedPost() tag=" + tag + " resultParent" + resultParent);

        // 呼び元へ返す結果
        int result = resultParent;
        // The finally block reports to the listener on every return path. result is updated before
        // each return so the callback sees the mapped code, for example 14 for server control mode
        // or 7 for a server error.
        try {
            // A non-zero base result is forwarded unchanged as the listener result.
            if (resultParent != 0) {
                Log.d(TAG, "レスポンス処理中にエラー発生 resultParent=" + resultParent);

                DebugIntent.sendLocationResultBroadcast(context, 10);
                return resultParent;
            }

            if (mRequestResult == REQUEST_RESULT_SERVER_CONTROL_MODE) {
                Log.d(TAG, "規制モードなので送信待機時間を保存する mRequestResult=" + mRequestResult + " mResultProcessWaitingTime=" + mResultProcessWaitingTime);

                DebugIntent.sendLocationResultBroadcast(context, 10);
                Parameter.setTimeNoServerSending(context, mResultProcessWaitingTime);
                // 規制中の送信成功なので RESULT_SERVER_CONTROL_MODE を返す
                result = RESULT_SERVER_CONTROL_MODE;
                return result;

            } else if (mRequestResult != REQUEST_RESULT_OK) {
                Log.d(TAG, "サーバがエラーを返却 mRequestResult=" + mRequestResult);
                DebugIntent.sendLocationResultBroadcast(context, 10);
                // Any other non-OK process result, such as REQUEST_RESULT_INTERNAL_ERROR, which
                // isResponceCorrect lets through, becomes 7.
                result = 7;
                return result;
            }
            // Token results are checked only after the process result is OK; KLOP_TOKEN_RESULT_OK
            // and KLOP_TOKEN_RESULT_NOT_RECEIVED fall through to the success path.
            if(mIfVer == 2){
                if(mKlopTokenResult == KLOP_TOKEN_RESULT_EXPIRED){
                    // KLoPトークンの有効期限切れ
                    Log.d(TAG, "トークン有効期限切れ mKlopTokenResult=" + mKlopTokenResult);
                    DebugIntent.sendLocationResultBroadcast(context, RESULT_KLOP_TOKEN_ERROR);

                    // Only own-app requests mark the token as expired; external apps just get
                    // RESULT_KLOP_TOKEN_EXPIRED.
                    if (!mExternalAppFlag){
                        Parameter.setTokenExpiredStatus(context, true);
                    }
                    result = RESULT_KLOP_TOKEN_EXPIRED;
                    return result;
                } else if(mKlopTokenResult == KLOP_TOKEN_RESULT_UNMATCH){
                    // KLoPトークン不一致
                    Log.d(TAG, "トークン不一致 mKlopTokenResult=" + mKlopTokenResult);
                    DebugIntent.sendLocationResultBroadcast(context, RESULT_KLOP_TOKEN_ERROR);
                    if(mExternalAppFlag){
                        // 外部アプリの場合はKLoPトークンを削除
                        Log.d(TAG, "トークン不一致 KLoPトークン削除");
                        // External apps lose both the au_id_token preference and the client's KLoP
                        // token. For either kind of app, refresh-token access is then disabled
                        // before RESULT_KLOP_TOKEN_DISAGREEMENT is returned.
                        Preference.putString(mContext, "au_id_token", "");
                        Client.deleteKlopToken(mContext);
                    } else {
                        Parameter.setTokenExpiredStatus(context, true);
                    }
                    KLoPLib.setCanAccessRefreshTokenState(false);
                    result = RESULT_KLOP_TOKEN_DISAGREEMENT;
                    return result;
                } else if(mKlopTokenResult == KLOP_TOKEN_RESULT_INTERNAL_ERROR){
                    // KLoPトークンの認証に失敗
                    Log.d(TAG, "トークンエラー mKlopTokenResult=" + mKlopTokenResult);
                    DebugIntent.sendLocationResultBroadcast(context, RESULT_KLOP_TOKEN_ERROR);
                    result = RESULT_KLOP_TOKEN_ERROR;
                    return result;
                }
            }
            /** 送信が成功したので初回通信フラグを落としておく */
            Log.d(TAG, "送信が成功したら初回通信フラグを落としておく");
            // Reached only on full success; the next getDeviceIDTag then writes 0 as its first
            // digit.
            Preference.putInt(context, "isStart", 0);

            Log.d(TAG, "送信完了なので履歴を送信済みにする");
            DebugIntent.sendLocationResultBroadcast(context, 1);
            // Marks every entry in mKlocs as sent, including those createRequest skipped for
            // lacking agreed apps.
            updateSendStatus(context);
            // resultParent is 0 here, so success reports 0 to the listener.
            return resultParent;

        } finally {
            callback(tag, result);
        }
    }

    /** 送信ステータスを保存する
     *
     * @param context */
    private void updateSendStatus(Context context) {
        Log.v(TAG, "updateSendStatus()");

        for (KlopLocation kloc : mKlocs) {
            // Each entry is marked before its update. A RuntimeException from KlopLocation.update
            // stops the loop, so earlier entries are stored and later ones are not.
            kloc.mServerSend = 1;
            try {
                KlopLocation.update(context, kloc);

            } catch (RuntimeException e) {
                Log.d(TAG, e);
                break;
            }
        }
    }

    /** トークン再取得<br>
     * 位置情報通知時にトークンが切れていた場合に呼ばれる<br>
     * クライアント認証開始
     *
     * @return true=再取得を開始した */
    protected boolean updateToken(Context context) {
        Log.v(TAG, "updateToken()");
        // At most one started refresh per instance; after that, a second expiry makes the caller
        // fall back to RESULT_UPDATE_TOKEN_FALED.
        if (mUpdateTokenCount > 0) {
            Log.d(TAG, "トークン再取得は既に1回失敗しているので繰り返さない");
            return false;
        }

        mAuthForUpdateToken = new ClientAuthentication();
        mAuthForUpdateToken.mPackageName = mPackageName;
        mAuthForUpdateToken.mTag = "upToken_LS";

        ClientAuthenticationListener listener = new ClientAuthenticationListener() {
            @Override
            public void onAuthenticated(String tag, int resultCode, ClientAuthentication ca) {
                Log.v(TAG, "onAuthenticated() 位置情報通知の際のトークン再取得時");
                // A null field means the refresh was cancelled by setListener(null) or has already
                // completed, so the late result is ignored.
                if (mAuthForUpdateToken == null) {
                    Log.d(TAG, "想定外のonAuthenticated()なので無視");
                    return;
                }

                // Core processes the authentication result first, and only a zero result lets the
                // new token be used.
                int resultOaj = Core.getInstance().onAuthenticated(tag, resultCode, ca);
                if (resultOaj != 0) {
                    Log.d(TAG, "トークン再取得エラー");
                    updateTokenError(tag, RESULT_UPDATE_TOKEN_FALED);
                    return;
                }

                // The new token replaces mIpdbTokenReq before the resend so the rebuilt request
                // carries it, and the field is cleared first so a repeated callback is ignored.
                // The resend uses mContext, not the context passed to updateToken.
                mIpdbTokenReq = ca.mIpdbToken;
                mAuthForUpdateToken = null;
                sendSuper(mContext);
            }
        };
        mAuthForUpdateToken.setListener(listener);

        // If the authentication request cannot be sent, the count is not increased, so a later
        // expiry may try the refresh again.
        int resultSend = mAuthForUpdateToken.send(context);
        if (resultSend != 0) {
            Log.d(TAG, "トークン再取得の際のクライアントアプリ認証を開始できない");
            return false;
        }

        mUpdateTokenCount++;
        return true;
    }

    /** トークンを更新できなかったことを呼び元へ返す
     *
     * @param resultCode 返す結果 */
    protected void updateTokenError(String tag, int resultCode) {
        Log.v(TAG, "updateTokenError()");

        // Goes through callback, so the listener and mContext are released here as well.
        callback(tag, resultCode);
    }

    /** キャンセルされていたかどうかを返す（メモリ解放も行う）
     *
     * @return true=キャンセルされている */
    private boolean isCanceled() {
        // Besides answering, a cancelled state also drops mContext and the listener, so nothing
        // after a true result may use them.
        if (!isCanceled) {
            Log.d(TAG, "isCanceled() キャンセルされていない");
            return false;
        }

        Log.d(TAG, "isCanceled() キャンセルされているので後始末");

        mContext = null;
        mStoreListener = null;
        return isCanceled;
    }

    /** コールバック設定
     *
     * @param listener */
    void setListener(LocationStoreListener listener) {
        Log.v(TAG, "setListener()");

        // Passing null is how a send is cancelled: an in-flight token refresh is detached, and
        // isCanceled makes the next response be dropped.
        mStoreListener = listener;
        if (mStoreListener == null) {
            Log.d(TAG, "位置情報通知 キャンセル");

            if (mAuthForUpdateToken != null) {
                Log.d(TAG, "トークン再取得中なのでキャンセル");

                mAuthForUpdateToken.setListener(null);
                mAuthForUpdateToken = null;
            }

            isCanceled = true;
        }
    }

    /** 呼び元へ結果を返す<br>
     * ここで全てのリソースを解放する
     *
     * @param tag アプリIDから生成したタグ
     * @param result 処理結果 */
    protected void callback(String tag, int result) {
        Log.v(TAG, "callBack() tag=" + tag + " result=" + result);

        // Both references are nulled afterwards, so the listener is invoked at most once; a
        // NullPointerException thrown inside onStored is logged and not rethrown.
        if (mStoreListener != null) {
            Log.d(TAG, "呼び元へ通知");
            try {
                mStoreListener.onStored(tag, result, this);
            } catch (NullPointerException e) {
                Log.e(TAG, "callBack() " + e);
            }
        }

        // Cleared whether or not a listener was set.
        mContext = null;
        mStoreListener = null;
    }

    @Override
    protected String getUrl() {
        Log.d(TAG, "新KLOPサーバの接続先設定");

        String url;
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

        Map<String, String> header = new HashMap<String, String>();
        // Fixed headers, rebuilt on each call, describe the UTF-8 XML body that createRequest
        // produces.
        header.put("Content-Type", "application/xml; charset=UTF-8");
        header.put("Connection", "close");
        header.put("x-messagetype", "getParameterReq");

        return header;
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

    /** 親の値セット */
    @Override
    protected void setValue(String key, String value) {
        // A null key or value is only logged. Keys match case-insensitively, and numeric keys go
        // through Integer.valueOf, so a non-numeric value throws NumberFormatException to the
        // caller.
        if (key == null || value == null) {
            Log.d(TAG, "setValue() key=" + key + " value=" + value);

        } else if (key.equalsIgnoreCase("type")) {
            mResponseType = Integer.valueOf(value);

        } else if (key.equalsIgnoreCase("result_process_check")) {
            mRequestResult = Integer.valueOf(value);

        } else if (key.equalsIgnoreCase("result_process_waiting_time")) {
            mResultProcessWaitingTime = Integer.valueOf(value);

        } else if (key.equalsIgnoreCase("result_ipdb_check")) {
            mIpdbResult = Integer.valueOf(value);

        } else if (key.equalsIgnoreCase("result_ipdb_token")) {
            mIpdbTokenRes = value;

        } else if (key.equalsIgnoreCase("result_application_check")) {
            // A malformed application list sets the map to null, which isResponceCorrect rejects
            // whenever the token result requires the list.
            mResultApplicationChecks = parseApplicationCheckResult(value);

        } else if (key.equalsIgnoreCase("param_ver_check")) {
            mParamVerCheck = Integer.valueOf(value);

    } else if (key.equalsIgnoreCase("param_ver")) {
        // From param_ver onward, keys fill mParamRes rather than fields of this class.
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

    } else if (key.equalsIgnoreCase("result_klop_token_check")) {
        mKlopTokenResult = Integer.valueOf(value);

    } else if (key.equalsIgnoreCase("auid_token_term")) {
        mParamRes.mAuidTokenTerm = Integer.valueOf(value);
        }
    }

    /** 位置情報取得アプリのチェック結果を解析する({アプリID}={アプリチェック結果}[,{アプリID}={アプリチェック結果}])
     *
     * @param resultsStr チェック結果の文字列
     *
     * @return アプリIDとチェック結果のマップ フォーマット異常の場合はnull */
    private static Map<String, String> parseApplicationCheckResult(String resultsStr) {
        Log.d(TAG, "parseApplicationCheckResult() resultsStr=" + resultsStr);

        // "a=1,b=0" gives {a=1, b=0} in that order; "a=1,b" returns null because "b" splits into
        // one part, and "a=1=2" also returns null because it splits into three.
        List<String> listAppIdResults = ConvertUtil.csvToList(resultsStr);
        Map<String, String> result = new LinkedHashMap<String, String>(listAppIdResults.size());
        for (String appIdResult : listAppIdResults) {
            String[] appIdAndRes = appIdResult.split("=");
            if (appIdAndRes.length != 2) {
                Log.d(TAG, "フォーマットが異常なのでnullを返す");
                return null;
            }
            // A repeated app ID keeps the later value.
            result.put(appIdAndRes[0], appIdAndRes[1]);
        }
        return result;
    }

    /**
     * Checks only that each parsed result code is one this class knows and that required companion
     * values are present; what the codes mean is handled in onResponseReceived and
     * onResponseReceivedPost.
     */
    @Override
    protected boolean isResponceCorrect() {
        // リクエスト結果
        if (mRequestResult != REQUEST_RESULT_OK && mRequestResult != REQUEST_RESULT_SERVER_CONTROL_MODE && mRequestResult != REQUEST_RESULT_INTERNAL_ERROR) {
            Log.e(TAG, "isResponceCorrect() false: mRequestResult=" + mRequestResult);
            return false;
        }

        // 結果送信待機時間
        if (mResultProcessWaitingTime < 0) {
            Log.e(TAG, "isResponceCorrect() false: mResultProcessWaitingTime=" + mResultProcessWaitingTime);
            return false;
        }
        // mIfVer decides which token result is validated, and it is 2 for any request built by
        // createRequest.
        if(mIfVer == 2){
            // KLoPトークンステータス
            if (mKlopTokenResult != KLOP_TOKEN_RESULT_OK
                    && mKlopTokenResult != KLOP_TOKEN_RESULT_EXPIRED
                    && mKlopTokenResult != KLOP_TOKEN_RESULT_UNMATCH
                    && mKlopTokenResult != KLOP_TOKEN_RESULT_INTERNAL_ERROR
                    && mKlopTokenResult != KLOP_TOKEN_RESULT_NOT_RECEIVED) {
                Log.e(TAG, "isResponceCorrect() false: mKlopTokenResult=" + mKlopTokenResult);
                return false;
            }

            // On the if_ver=2 path, the application list is required only when the token result is
            // OK.
            if (mKlopTokenResult == KLOP_TOKEN_RESULT_OK && mResultApplicationChecks == null) {
                Log.e(TAG, "isResponceCorrect() false: mResultApplicationCheck=" + mResultApplicationChecks);
                return false;
            }
        } else {
            // トークンステータス
            if (mIpdbResult != IPDB_RESULT_OK && mIpdbResult != IPDB_RESULT_ERROR && mIpdbResult != IPDB_RESULT_MDN_ERROR
                    && mIpdbResult != IPDB_RESULT_SKIP_MODE && mIpdbResult != IPDB_RESULT_INTERNAL_ERROR && mIpdbResult != IPDB_RESULT_TOKEN_OK
                    && mIpdbResult != IPDB_RESULT_TOKEN_ERROR && mIpdbResult != IPDB_RESULT_TOKEN_EXPIRED) {
                Log.e(TAG, "isResponceCorrect() false: mIpdbResult=" + mIpdbResult);
                return false;
            }

            // On the if_ver=1 path, a token OK result must carry a token, and either OK result
            // must carry the application list.
            if (mIpdbResult == IPDB_RESULT_TOKEN_OK && mIpdbTokenRes == null) {
                Log.e(TAG, "isResponceCorrect() false: mIpdbToken=" + mIpdbTokenRes);
                return false;
            }

            if ((mIpdbResult == IPDB_RESULT_OK || mIpdbResult == IPDB_RESULT_TOKEN_OK) && mResultApplicationChecks == null) {
                Log.e(TAG, "isResponceCorrect() false: mResultApplicationCheck=" + mResultApplicationChecks);
                return false;
            }
        }

        Log.v(TAG, "isResponceCorrect() success");
        return true;
    }
}
