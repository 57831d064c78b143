/*
 * Holds one communication test's measurements as public fields that other code writes directly.
 * The constructor seeds many fields with sentinel values such as -1, Integer.MIN_VALUE and
 * Long.MIN_VALUE instead of zero, and clear() restores the same sentinels. clone() is the hand-off
 * point between measurements. It copies every instance field into a new object and gives that
 * object its own copies of the four access-point lists. It then clears this object so it can
 * collect the next measurement while the copy is passed on.
 */
package com.lanretix.android.cheis.log;

import android.net.wifi.WifiInfo;

import com.lanretix.android.cheis.battery.BatteryInfo;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 通信障害テスト 測定値格納クラス
 * % Clone 可能
 */
public class CMLogResult implements Cloneable{
    private static final String TAG = "CMLogResult";

    /** 劣化有無値 */
    public int mNetworkDeterioration;

    /** テスト開始日時文字列(yyyy/MM/dd HH:mm:ss) */
    public String mStartDateTime;
    /** テスト終了日時文字列(yyyy/MM/dd HH:mm:ss) */
    public String mEndDateTime;

    /** テスト開始日時文字列(yyyy/MM/dd HH:mm:ss::SSS) */
    public String enhanceStartDateTime;
    /** テスト終了日時文字列(yyyy/MM/dd HH:mm:ss::SSS) */
    public String enhanceEndDateTime;

    /** 接続されたWifi情報 */
    public WifiInfo wifiInfo;

    /** データサイズ */
    public long mTotalDataSize;
    /** 平均スループット（kbps ） */
    public double mTPave;
    /** 平均スループット（クレンジング無し ） */
    public double enhanceTPave;
    /** アップロードデータサイズ */
    public long mTxTotalDataSize;
    /** アップロード平均スループット（kbps） */
    public double mTxTPave;

    /** 端末に接続可能な通信方式 */
    public int mCommSystem;
    /** テスト開始時の選択通信方式 */
    public int mStartCommSystem;
    /** 個人ID */
    public String mOutputName;
    /** Mobile Country Code */
    public String mMCC;
    /** Mobile Network Code */
    public String mMNC;
    /** GPSの状態 */
    public boolean mGPSEnable;
    /** WiFi設定の有無（true：登録あり、false：登録なし） */
    public boolean mWiFiSetting;
    /** 検索されたWiFi APの数 */
    public int mAccessPointCount;
    /** 接続しているWiFiが切れた数 */
    public int mWiFiDisconnectedCount;
    /** ダウンロードの結果の列挙型 */
    public int mDownloadFailureResult;
    /** ダウンロードの結果の列挙型（クレンジング指定無し）**/
    public int enhanceDownloadFailureResult;
    /** 無線状態取得ステータス */
    public int mAntennaPict;
    /** 接続のタイムアウトの時間 */
    public int mConnectTime;
    /** ステータスコード */
    public int mStatusCode;
    /** データ通信のアクティビティー状態 */
    public int mDataActivity;
    /** 通話のアクティビティー状態 */
    public int mPhoneActivity;
    /** 気圧値 */
    public double mPressure;
    /** 気圧変化率 */
    public double mPressureTrend;
    /** APN */
    public String mAPN;
    /** WiFiApBSSID */
    public List<String> mWiFiApBSSID;
    /** WiFiApSSID */
    public List<String> mWiFiApSSID;
    /** WiFiApRSSI */
    public List<Integer> mWiFiApRSSI;
    /** WiFiApBAND */
    public List<Integer> mWiFiApBAND;
    /** 直近の発生イベント */
    public String recentOccurrenceEvent;
    /** 発生イベント経過時間 */
    public Double occurrenceEventElapsedTime;
    /** 圏外突入前のデータアクセス状態 */
    public int serviceStateBeforeOutOfService;
    /** 圏外突入後のデータアクセス状態 */
    public int serviceStateAfterOutOfService;
    /** 圏外突入前のネットワークモード */
    public int networkSystemBeforeOutOfService;
    /** 圏外突入後のネットワークモード */
    public int networkSystemAfterOutOfService;
    /** TLSセッション確立時間 */
    public long tlsSessionEstablishmentTime;
    /** 接続確立時間（HttpClientの通信にかかった時間） */
    public long connectionEstablishmentTime;
    /** Socket連続通信時のRTT（Round Trip Time）の平均値 */
    public long rtt;
    /** rtt 異常値(接続失敗) */
    public long rttErrorCode;
    /** 電池残量 */
    public BatteryInfo batteryInfo;
    /** CPU使用量 */
    public int cpuUsage;
    /** メモリ使用量 */
    public int memoryUsage;
    /** バックライトON/OFF状態を取得する */
    public int backlightState;
    /** ネットワーク接続モードを取得する */
    public int networkMode;
    /** テスト開始時のネットワークタイプを取得する */
    public int overrideNetworkTypeStart;
    /** テスト終了時のネットワークタイプを取得する */
    public int overrideNetworkTypeEnd;
    /** テスト開始時の最大推定ダウンリンク通信速度[kbps]を取得する */
    public int linkDownstreamBandwidthKbpsStart;
    /** テスト終了時の最大推定ダウンリンク通信速度[kbps]を取得する */

    public int linkDownstreamBandwidthKbpsEnd;
    /** 最大推定アップリンク通信速度[kbps]を取得する */
    public int linkUpstreamBandwidthKbps;
    /** 5Gに変わった/5Gじゃ無くなったかを取得する */
    public int nrModeSwitch;
    /** 送信時間 */
    public double sendUseTimeSec;
    /** 受信時間 */
    public double receiveUseTimeSec;
    /** ダウンロード時間 */
    public int downloadTimeMsec;
    /** ダウンロードデータ量 */
    public long downloadDataKb;
    /** 拡張TPの測定結果か（Wi-Fi体感ログを拡張TPとして出力する） */
    public boolean isEnhanceThroughput;

    /**
     * コンストラクタ
     */
    public CMLogResult() {
        // 変数の初期化start
        mAccessPointCount = -1;
        // Integer.MIN_VALUE, like the other sentinels set here, is also what clear() restores, so
        // code reading these fields sees the same marker on a new object and on a cleared one.
        mAntennaPict = Integer.MIN_VALUE;
        mPressure = -1;
        mPressureTrend = 90;
        // 0x8000000000000000L is Long.MIN_VALUE, the most negative long; the three timing fields
        // keep it until a measurement is written, and clear() puts it back.
        tlsSessionEstablishmentTime = 0x8000000000000000L;
        connectionEstablishmentTime = 0x8000000000000000L;
        rtt = 0x8000000000000000L;
        rttErrorCode = -1;
        backlightState = -1;
        networkMode = -1;
        overrideNetworkTypeStart = -1;
        overrideNetworkTypeEnd = -1;
        linkDownstreamBandwidthKbpsStart = -1;
        linkDownstreamBandwidthKbpsEnd = -1;
        linkUpstreamBandwidthKbps = -1;
        nrModeSwitch = -1;
        sendUseTimeSec = -1;
        receiveUseTimeSec = -1;
        downloadTimeMsec = -1;
        // cpuUsage and memoryUsage are not set in this constructor and start at 0, while clear()
        // sets them to -1, so these two fields read differently on a new instance and on a cleared
        // one.
        downloadDataKb = -1;
        // 変数の初期化end
    }

    /**
     * クローン処理（複製後、自身の値はクリアする）
     * @see java.lang.Object#clone()
     */
    @Override
    protected CMLogResult clone() {
        // The copy is built through the constructor rather than super.clone(), so Object's
        // field-by-field copying plays no part and each field must be listed below by hand; a new
        // field left out here is lost on every hand-off.
        Log.d(TAG, "clone()");
        // The constructor's sentinels are overwritten below for every field, except that a list
        // stays null when the source list is null.
        CMLogResult clone = new CMLogResult();
        clone.mNetworkDeterioration = this.mNetworkDeterioration;
        clone.mStartDateTime = this.mStartDateTime;
        clone.mEndDateTime = this.mEndDateTime;

        // When the source string is null, the copy's field is already null from construction, so
        // this guard gives the same result as copying unconditionally.
        if(this.enhanceStartDateTime != null){
            clone.enhanceStartDateTime = this.enhanceStartDateTime;
        }
        if(this.enhanceEndDateTime != null){
            clone.enhanceEndDateTime = this.enhanceEndDateTime;
        }

        // wifiInfo and batteryInfo are copied by reference; clear() later only nulls this object's
        // fields, so the copy still holds the same objects.
        clone.wifiInfo = this.wifiInfo;
        clone.mTotalDataSize = this.mTotalDataSize;
        clone.mTPave = this.mTPave;
        clone.enhanceTPave = this.enhanceTPave;
        clone.mTxTotalDataSize = this.mTxTotalDataSize;
        clone.mTxTPave = this.mTxTPave;
        clone.mCommSystem = this.mCommSystem;
        clone.mStartCommSystem = this.mStartCommSystem;
        clone.mOutputName = this.mOutputName;
        clone.mMCC = this.mMCC;
        clone.mMNC = this.mMNC;
        clone.mGPSEnable = this.mGPSEnable;
        clone.mWiFiSetting = this.mWiFiSetting;
        clone.mAccessPointCount = this.mAccessPointCount;
        clone.mWiFiDisconnectedCount = this.mWiFiDisconnectedCount;
        clone.mDownloadFailureResult = this.mDownloadFailureResult;
        clone.enhanceDownloadFailureResult = this.enhanceDownloadFailureResult;
        clone.mAntennaPict = this.mAntennaPict;
        clone.mConnectTime = this.mConnectTime;
        clone.mStatusCode = this.mStatusCode;
        clone.mDataActivity = this.mDataActivity;
        clone.mPhoneActivity = this.mPhoneActivity;
        clone.mPressure = this.mPressure;
        clone.mPressureTrend = this.mPressureTrend;
        clone.mAPN = this.mAPN;
        // Each list is copied into a new ArrayList because clear() below empties the source lists
        // in place, and a shared list would leave the copy empty too. Example: with a 3-entry
        // BSSID list, the copy gets its own 3-entry list, clear() then empties the original, and
        // the copy still has 3 entries.
        if (this.mWiFiApBSSID != null) {
            clone.mWiFiApBSSID = new ArrayList<String>(this.mWiFiApBSSID);
        }
        if (this.mWiFiApSSID != null) {
            clone.mWiFiApSSID = new ArrayList<String>(this.mWiFiApSSID);
        }
        if (this.mWiFiApRSSI != null) {
            clone.mWiFiApRSSI = new ArrayList<Integer>(this.mWiFiApRSSI);
        }
        if (this.mWiFiApBAND != null) {
            clone.mWiFiApBAND = new ArrayList<Integer>(this.mWiFiApBAND);
        }
        clone.recentOccurrenceEvent = this.recentOccurrenceEvent;
        clone.occurrenceEventElapsedTime = this.occurrenceEventElapsedTime;
        clone.serviceStateBeforeOutOfService = this.serviceStateBeforeOutOfService;
        clone.serviceStateAfterOutOfService = this.serviceStateAfterOutOfService;
        clone.networkSystemBeforeOutOfService = this.networkSystemBeforeOutOfService;
        clone.networkSystemAfterOutOfService = this.networkSystemAfterOutOfService;
        clone.tlsSessionEstablishmentTime = this.tlsSessionEstablishmentTime;
        clone.connectionEstablishmentTime = this.connectionEstablishmentTime;
        clone.rtt = this.rtt;
        clone.rttErrorCode = this.rttErrorCode;
        clone.batteryInfo = this.batteryInfo;
        clone.cpuUsage = this.cpuUsage;
        clone.memoryUsage = this.memoryUsage;
        clone.backlightState = this.backlightState;
        clone.networkMode = this.networkMode;
        clone.overrideNetworkTypeStart = this.overrideNetworkTypeStart;
        clone.overrideNetworkTypeEnd = this.overrideNetworkTypeEnd;
        clone.linkDownstreamBandwidthKbpsStart = this.linkDownstreamBandwidthKbpsStart;
        clone.linkDownstreamBandwidthKbpsEnd = this.linkDownstreamBandwidthKbpsEnd;
        clone.linkUpstreamBandwidthKbps = this.linkUpstreamBandwidthKbps;
        clone.nrModeSwitch = this.nrModeSwitch;
        clone.sendUseTimeSec = this.sendUseTimeSec;
        clone.receiveUseTimeSec = this.receiveUseTimeSec;
        clone.downloadTimeMsec = this.downloadTimeMsec;
        clone.downloadDataKb = this.downloadDataKb;
        clone.isEnhanceThroughput = this.isEnhanceThroughput;

        // clear() must come after every copy because it resets the fields read above. As a result,
        // two clone() calls in a row return a second object that holds only the cleared values.
        clear();
        return clone;
    }

    /**
     * クリア処理
     *
     */
    private void clear() {
        // Resets this object for the next measurement. mOutputName and isEnhanceThroughput are not
        // touched here, so they carry over unchanged into the next measurement and its copy.
        Log.d(TAG, "clear()");
        // 変数の初期化start
        this.mNetworkDeterioration = 0;
        this.mStartDateTime = null;
        this.mEndDateTime = null;
        this.enhanceStartDateTime = null;
        this.enhanceEndDateTime = null;
        this.wifiInfo = null;
        this.mTotalDataSize = 0;
        this.mTPave = 0;
        this.enhanceTPave = 0;
        this.mTxTotalDataSize = 0;
        this.mTxTPave = 0;
        this.mCommSystem = 0;
        this.mStartCommSystem = 0;
        this.mMCC = null;
        this.mMNC = null;
        this.mGPSEnable = false;
        this.mWiFiSetting = false;
        this.mAccessPointCount = -1;
        this.mWiFiDisconnectedCount = 0;
        this.mDownloadFailureResult = 0;
        this.enhanceDownloadFailureResult = 0;
        this.mAntennaPict = Integer.MIN_VALUE;
        this.mConnectTime = 0;
        this.mStatusCode = 0;
        this.mDataActivity = 0;
        this.mPhoneActivity = 0;
        this.mPressure = -1;
        this.mPressureTrend = 90;
        this.mAPN =null;
        // The lists are emptied rather than set to null, so the same list objects are reused for
        // the next measurement and anyone still holding them sees them empty; a null list stays
        // null.
        if(this.mWiFiApBSSID != null) {
            this.mWiFiApBSSID.clear();
        }
        if(this.mWiFiApSSID != null) {
            this.mWiFiApSSID.clear();
        }
        if(this.mWiFiApRSSI != null) {
            this.mWiFiApRSSI.clear();
        }
        if(this.mWiFiApBAND != null) {
            this.mWiFiApBAND.clear();
        }
        this.recentOccurrenceEvent = null;
        this.occurrenceEventElapsedTime = null;
        this.serviceStateBeforeOutOfService = 0;
        this.serviceStateAfterOutOfService = 0;
        this.networkSystemBeforeOutOfService = 0;
        this.networkSystemAfterOutOfService = 0;
        // Restores the same Long.MIN_VALUE markers that the constructor sets, so timing fields
        // left unmeasured in the next run read the same as in a fresh object.
        this.tlsSessionEstablishmentTime = 0x8000000000000000L;
        this.connectionEstablishmentTime = 0x8000000000000000L;
        this.rtt = 0x8000000000000000L;
        this.rttErrorCode = -1;
        this.batteryInfo = null;
        this.cpuUsage = -1;
        this.memoryUsage = -1;
        this.backlightState = -1;
        this.networkMode = -1;
        this.overrideNetworkTypeStart = -1;
        this.overrideNetworkTypeEnd = -1;
        this.linkDownstreamBandwidthKbpsStart = -1;
        this.linkDownstreamBandwidthKbpsEnd = -1;
        this.linkUpstreamBandwidthKbps = -1;
        this.nrModeSwitch = -1;
        this.sendUseTimeSec = -1;
        this.receiveUseTimeSec = -1;
        this.downloadTimeMsec = -1;
        this.downloadDataKb = -1;
        // 変数の初期化end
    }
}
