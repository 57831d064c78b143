/*
 * Runs one per-app communication logging session on Android and builds its result. startLog or
 * startAutoLog resets all state, takes the app's byte and packet counters from the PackageInfo as
 * the baseline and writes the first detail row. In startLog a repeat timer posts a message to a
 * main-looper handler each second; each tick refreshes the counters through getDataSize, writes a
 * detail row into a 121-slot ring buffer every mGap ticks, and while the study function is active
 * adds one-second traffic values that are checked against stored percentiles with QualityChecker.
 * stopLog fills CMLogResult with end time, throughput averages and a deterioration code, after
 * which getLogDetail, getTrafficBehaviorData and clearLog read or reset the results. mStatus moves
 * BEFORE_START → BEFORE_STOP → STOP_DONE, and most public calls check it.
 */
package com.lanretix.android.cheis.log;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.battery.BatteryInfo;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.data.TrafficBehaviorCtrlData;
import com.lanretix.android.cheis.data.TrafficBehaviorData;
import com.lanretix.android.cheis.data.TrafficBehaviorOperation;
import com.lanretix.android.cheis.data.TrafficBehaviorPercentileData;
import com.lanretix.android.cheis.data.TrafficBehaviorTrdatData;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.service.PackageInfo;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.nortara.lib.java.qualitychecker.QualityChecker;

/**
 * Not thread-safe apart from makeLogDetail; the timer thread only posts handler messages, and the
 * per-second work runs on the main looper.
 */
public class CMLog {
    private static final String TAG = CMLog.class.getSimpleName();

    /** 成功時のエラーコード */
    public static final int SUCCESS = 0;
    /** 失敗時のエラーコード 状態不正 */
    public static final int EBADSTATE = 2;
    /** 失敗時のエラーコード 処理失敗 */
    public static final int EFAILED = 3;
    /** データサイズ異常値 */
    public static final int DATA_SIZE_INVALID = -3;
    /** スループット異常値 */
    public static final int TP_INVALID = -2;

    /** 正常終了 */
    public static final int AUTO_LOG_NORMAL_END = 0;
    /** 回線障害 */
    public static final int AUTO_LOG_NETWORK_ERR = 1;
    /** 接続障害 */
    public static final int AUTO_LOG_CONNECT_ERR = 3;
    /** Serverパラメータのカタログ項目が不正 */
    public static final int AUTO_LOG_PROTOCOL_INVALID_CATALOG_PARAMS = 99;
    /** 回線喪失 正常終了 */
    public static final int AUTO_LOG_NORMAL_END_LINK_LOST = 10;
    /** 回線喪失 回線障害 */
    public static final int AUTO_LOG_NETWORK_ERR_LINK_LOST = 11;
    /** 回線喪失 接続障害 */
    public static final int AUTO_LOG_CONNECT_ERR_LINK_LOST = 13;

    /** ネットワーク劣化 正常終了 */
    public static final int NETWORK_DETERIORATION_NORMAL_END = 0;
    /** ネットワーク劣化 回線障害 */
    public static final int NETWORK_DETERIORATION_NETWORK_ERR = 1;
    /** ネットワーク劣化 トラフィック挙動劣化 */
    public static final int NETWORK_DETERIORATION_TRAFFIC_BEHAVIOR = 2;
    /** ネットワーク劣化 学習フェーズ中 */
    public static final int NETWORK_DETERIORATION_STUDY_PHASE = 9;
    /** ネットワーク劣化 回線喪失 */
    public static final int NETWORK_DETERIORATION_LINK_LOST = 10;

    /**
     * Throughput is computed as bytes / mGap * 8 / 1024, which gives kilobits per second.
     */
    public static final int BYTE_BIT_MULTIPLIER = 8;
    public static final int KBYTE_DIVISION = 1024;
    /**
     * 1024 * 1024 = 1,048,576.
     */
    public static final int MBYTE_DIVISION = KBYTE_DIVISION * KBYTE_DIVISION;

    /** 収集ステータス:収集前 */
    private static final int BEFORE_START = 0;
    /** 収集ステータス:収集中 */
    private static final int BEFORE_STOP = 1;
    /** 収集ステータス:収集終了 */
    private static final int STOP_DONE = 2;

    public static final int NETWORK_MODE_OTHERS = 99;

    public static final int NETWORK_MODE_LTE_GSM_WCDMA = 1;

    public static final int NETWORK_MODE_NR_LTE_GSM_WCDMA = 2;

    public static final int NETWORK_MODE_WCDMA_PREF = 3;

    /**
     * ログを保持する範囲の最大値
     */
    private static final int LOG_RANGE_MAX = 121;

    /** THROUGHPUT配列最大数 */
    private static final int TP_ARRAY_MAX = 3720;

    /** 変動量配列最大数 */
    private static final int TR_ARRAY_MAX = 60*60;

    /** 運用フェーズへ移行する蓄積回数 */
    private static final int TR_OPERATION_PHASE_COUNT = 30;

    /** トラフィック変動量算出区間 */
    private static final int TR_TIME_WINDOW_GAP = 1;

    /** トラフィック変動量算出区間(変動量配列管理カウンタ準備中状態) */
    private static final int TR_STATE_STOP = 0;

    /** トラフィック変動量算出区間(変動量配列管理カウンタ動作中状態) */
    private static final int TR_STATE_DATA_COLLECTION = 1;

    /** トラフィック変動量算出区間(変動量配列管理カウンタ停止判定中状態) */
    private static final int TR_STATE_END_DECISION = 2;

    /** トラフィック変動量算出区間(変動量配列管理カウンタ停止完了状態) */
    private static final int TR_STATE_CYCLE_STOP = 3;

    /**
     * Set by getTrafficBehaviorData once it hands out the session data, so a second call fails its
     * state check and clearTrafficStudyData refuses until the next start resets the state.
     */
    private static final int TR_STATE_SAVE = 4;

    /**
     * Selectors for getTp: RX averages mTpArray, TX averages mTxTpArray, and INVALID writes
     * TP_INVALID into both results without averaging.
     */
    private static final int TP_KIND_RX = 0;
    private static final int TP_KIND_TX = 1;
    private static final int TP_KIND_INVALID = 2;

    /** トラフィック変動量データ種別：受信 */
    private static final int TRAFFIC_AMOUNT_KIND_RX = 1;
    /** トラフィック変動量データ種別：送信 */
    private static final int TRAFFIC_AMOUNT_KIND_TX = 2;

    /**
     * Used for system lookups, Toasts and the broadcast sent when the counters go backwards.
     */
    private final Context mContext;
    private MgrService mService = null;
    /**
     * startLog replaces this with the caller's object, so the caller's instance is shared, not
     * copied; startAutoLog leaves whatever object was last assigned in place (a zero-filled
     * default before any startLog).
     */
    private CMLogTrafficStudyParam mTrParam = new CMLogTrafficStudyParam();
    /**
     * Read by nearly every method; it is null until a start call gets past its first null check.
     */
    private PackageInfo mAppPackage;

    /** パッケージのネットワーク設定 */
    private int mNetworkRoaming = 2;
    /**
     * Taken from the service on each start; the start fails if it is null.
     */
    private TelephonyManager mTelephonyManager;
    /**
     * Also used by stopLog for the end-of-session downstream bandwidth.
     */
    private ConnectivityManager mConnectivityManager;
    /**
     * Reset to null on each start and copied into the result by stopLog.
     */
    private WifiInfo mWifiInfo;

    /**
     * One of BEFORE_START, BEFORE_STOP or STOP_DONE; makeLogDetail writes nothing unless it is
     * BEFORE_STOP.
     */
    private int mStatus;
    /**
     * Next slot of mDetailArray to write; it wraps from 120 back to 0, so the newest row is at
     * mCurDetailIdx - 1, or at 120 when this is 0.
     */
    private int mCurDetailIdx;
    /**
     * Rows written since the start, never wrapped; 0 means the next row is the start row with size
     * -1.
     */
    private int mMakeLogNum;
    /**
     * mCurTpIdx and mRecTpNum (and their Tx twins) always advance together and stop at
     * TP_ARRAY_MAX.
     */
    private int mCurTpIdx;
    private int mCurTxTpIdx;
    private int mRecTpNum;
    private int mRecTxTpNum;

    /** log 詳細収集ログ配列 */
    private final CMLogDetail [] mDetailArray = new CMLogDetail[LOG_RANGE_MAX];
    /** log トラフィック挙動学習機能算出区間用ログ配列 */
    private final CMLogDetail [] mDetailArrayTraffic = new CMLogDetail[LOG_RANGE_MAX];
    /**
     * Stays 0 until makeLogDetail takes its one snapshot of recent rows once mSCycleNum reaches
     * the traffic stop time.
     */
    private int mDetailArrayTrafficSize;

    /**
     * One throughput sample per detail row in kbit/s: -1 before the start delay, TP_INVALID for
     * the three special package names.
     */
    private final double [] mTpArray = new double[TP_ARRAY_MAX];
    private final double [] mTxTpArray = new double[TP_ARRAY_MAX];
    /**
     * Seconds between detail rows; it is also a divisor in throughput, row-count and tick
     * arithmetic, so it must not be 0.
     */
    private final int mGap;
    /**
     * Seconds of history that getLogDetail returns: range / gap + 1 rows, e.g. 60 / 10 + 1 = 7.
     */
    private final int mRange;
    /**
     * Seconds; throughput stays -1 until mGap * mMakeLogNum exceeds this value.
     */
    private int mTpDelay;

    /**
     * Cumulative RX KB of the newest row (-1 at start, DATA_SIZE_INVALID after a voice counter
     * failure); the Tx twin works the same way.
     */
    private long mTotalDataSize;
    private long mTxTotalDataSize;
    /**
     * Counter readings at session start; each detail row's size is the current reading minus these
     * values.
     */
    private long mTotalDataSizeBase;
    private long mTxTotalDataSizeBase;
    /**
     * Latest counter readings, raised only by getDataSize and never allowed to go down.
     */
    private long mRxTotalDataSizeShare;
    private long mTxTotalDataSizeShare;
    private long mRxTotalPacketsShare;
    private long mTxTotalPacketsShare;

    /**
     * Null while no timer runs; created lazily in startLog and nulled on release or when the
     * throughput array fills.
     */
    private RepeatTimer mRepeatTimer;

    /**
     * Reused across sessions; stopLog hands out a clone so later sessions do not change the
     * returned result.
     */
    private final CMLogResult mResultData;

    /** repeat timer fired then call logRepeatTimerFired */
    private final Handler mHandler;
    /**
     * Only one such message is kept queued at a time; see the timer task in startLog.
     */
    private static final int HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED = 1;

    /** 現在のタイムウインドウ番号 (RX/TX共通) */
    private int mCurWinNr;
    /** 現在のインデックス */
    private int mCurTrIdx;
    /** 算出回数毎(RxTraffic用)のパケット数 */
    private long mRxTotalPacketsBase;
    /** 算出回数毎(TxTraffic用)のパケット数 */
    private long mTxTotalPacketsBase;
    /** 算出回数毎のデータバイト数 */
    private long mRxTotalDataSizeBaseTraffic;
    /**
     * Counter values at the end of the last completed one-second window; chkTrafficBehavior
     * measures each new window from these.
     */
    private long mTxTotalDataSizeBaseTraffic;
    /** トラフィック変動量計算開始時間 */
    private long mMakeLogStartTime;
    /** 繰り返しタイマーの発火回数 */
    private int mSCycleNum;
    /**
     * Cumulative per-window traffic values: index k holds the sum of windows 0..k.
     */
    private final long[] mRxTrArray = new long[TR_ARRAY_MAX];
    private final long[] mTxTrArray = new long[TR_ARRAY_MAX];
    /**
     * Per-window QualityChecker verdicts; true means that window was judged degraded.
     */
    private final boolean[] mQualityCheckerRetArray = new boolean[TR_ARRAY_MAX];
    /**
     * Traffic study state: STOP → DATA_COLLECTION → END_DECISION → CYCLE_STOP → SAVE.
     */
    private int mTrState;
    /**
     * Set only in chkTrafficBehaviorCycleStop, once the count of flagged windows reaches
     * mDegradationCount.
     */
    private boolean mIsDegradationFlg;/*劣化フラグ*/
    /**
     * Running count of flagged windows; in the code shown it only triggers a log line.
     */
    private int mDeteriorationCnt;
    /**
     * Number of leading windows treated as valid; set at cycle stop and used by the degradation
     * count and by getTrafficBehaviorData.
     */
    private int mTrafficChkDataSaveEnableCnt;
    /**
     * True when the stored history holds at least TR_OPERATION_PHASE_COUNT sessions; otherwise the
     * session counts as the study phase.
     */
    private boolean mTrafficChkOperationFlg;
    /**
     * Enables the per-window QualityChecker call; cleared when any study parameter needed for it
     * is 0.
     */
    private boolean mTrafficChkQualityCheckFlg;
    /**
     * Gates whether timer ticks run chkTrafficBehavior at all.
     */
    private boolean mTrafficChkStudyFlg;

    /**
     * Number of stored sessions, read from the control data when the study starts.
     */
    private int mTrafficChkDataStoreCnt;
    /**
     * Whether RX or TX values are compared against the percentiles, taken from the stored control
     * data.
     */
    private int mTrafficAmountKind;

    /**
     * Non-null only between openChkTrafficDataBase and closeChkTrafficDataBase; chkTrafficBehavior
     * does nothing while it is null.
     */
    private TrafficBehaviorOperation mTrafficOperation;

    /**
     * Timestamp string of the first row whose KB total passed mBrowserDatasize; when set, stopLog
     * uses it as the end time.
     */
    private String mBrowserOverTime = null;  //!< ﾌﾞﾗｳｻﾞ通信のﾌﾞﾗｳｻﾞﾃﾞｰﾀ量以上になった時点の時間

    /**
     * -1 until the first detail row sets it; mStartCommSystem keeps the value from that first row.
     */
    private int mCommSystem;
    private int mStartCommSystem;
    /**
     * Seconds to subtract from the end time and from the cycle count; in the code shown it is only
     * ever set to 0.
     */
    private int mEndLogDecisionTime;
    private boolean mIsLinkLostFlg;
    /**
     * Cleared only after a counter failure for the two voice package names; from then on rows and
     * totals carry DATA_SIZE_INVALID.
     */
    private boolean mIsOutputTotalDataSize = true;

    /**
     * Read at startLog, settable through setApn, and copied into the result at stop.
     */
    private String mApn = null;

    /**
     * Plain mutable holder for the study and throughput parameters passed to startLog.
     */
    public static class CMLogTrafficStudyParam {

        /**
         * Number of flagged windows that marks a session as degraded; 0 disables the quality
         * check.
         */
        public int mDegradationCount;
        /**
         * Length in seconds (ticks) of the traffic study interval; 0 disables the study.
         */
        public int mTrafficStopTime;
        /**
         * 0 disables both the study and the quality check.
         */
        public int mStudyMaxCount;
        public int mPercent;
        /**
         * Throughput thresholds in kbit/s; getTp drops trailing samples below these before
         * averaging.
         */
        public int mLogCollectRxThroughput;
        public int mLogCollectTxThroughput;
        /**
         * KB limit for the browser end-time rule; a value of 0 or less disables that rule.
         */
        public int mBrowserDatasize;
    }

    /**
     * CMLogを生成する。
     *
     * @param context アプリケーションコンテキスト
     * @param service サービス
     * @param gap 処理間隔
     * @param range log保持期間(秒)
     */
    public CMLog(Context context, MgrService service, int gap, int range) {
        // The constructor does not start collection; a start call must come first.
        Log.d(TAG, "createInstance()");
        mService = service;
        mContext = context;
        mResultData = new CMLogResult();
        // mHandlerCallback is declared lower down, but every field initializer runs before the
        // constructor body, so it is already set here.
        mHandler = new Handler(Looper.getMainLooper(), mHandlerCallback);

        // Every slot is allocated once here, so clearDetailArray and makeLogDetail can write
        // fields without null checks.
        for (int i = 0; i < LOG_RANGE_MAX; i++) {
            if ( mDetailArray[i] == null) {
                mDetailArray[i] = new CMLogDetail();
            }
            if ( mDetailArrayTraffic[i] == null) {
                mDetailArrayTraffic[i] = new CMLogDetail();
            }
        }

        mDetailArrayTrafficSize = 0;

        mGap = gap;
        mRange = range;

        mTelephonyManager = null;

        mStatus = BEFORE_START;
        mCurDetailIdx = 0;
        mMakeLogNum = 0;
        mCurTpIdx = 0;
        mRecTpNum = 0;
        mCurTxTpIdx = 0;
        mRecTxTpNum = 0;
        mCommSystem = -1;
        mStartCommSystem = -1;

        mTotalDataSize = 0;
        mTxTotalDataSize = 0;
    }

    /**
     * ログ収集を開始する。
     * @param appPackage パッケージ情報
     * @param tpDelay THROUGHPUT開始遅延
     * @param trafficStudyParam  トラフィック挙動学習用パラメータ
     * @return result
     */
    public int startLog(
            final PackageInfo appPackage,
            int tpDelay,
            CMLogTrafficStudyParam trafficStudyParam,
            CatalogParameter param) {
        // The returns are SUCCESS, EFAILED for missing input or services, and EBADSTATE when a
        // session is already collecting.
        Log.d(TAG, "startLog()");
        Log.d(TAG, "@@@ 無線情報収集開始");
        if(appPackage == null) {
            return EFAILED;
        }

        // mAppPackage and mTpDelay are stored before the later null checks, so a failed start can
        // still leave them replaced.
        mAppPackage = appPackage;

        mNetworkRoaming = mAppPackage.mNetworkRoaming;

        Log.d(TAG, "============= startLog appName=" + appPackage.mPackageName + " =============");
        mTpDelay = tpDelay;

        if(appPackage.mPackageName == null) {
            return EFAILED;
        }

        if (appPackage.mOutPutName == null){
            return EFAILED;
        }

        // Only a running session blocks a restart; BEFORE_START and STOP_DONE both allow a new
        // start.
        if (BEFORE_STOP == mStatus) {
            Log.d(TAG, "startLog(): BAD STATE");
            return EBADSTATE;
        }

        // Closes any study database left open by the previous session before its state is reset.
        closeChkTrafficDataBase();
        mTrafficChkOperationFlg = false;
        mTrafficChkDataSaveEnableCnt = 0;
        mDeteriorationCnt = 0;

        mIsLinkLostFlg = false;
        mIsDegradationFlg = false;
        mEndLogDecisionTime = 0;

        // Setting STOP here ensures clearTrafficStudyData below succeeds and that
        // startChkTrafficBehavior passes its state check.
        mTrState = TR_STATE_STOP;
        mTrParam = trafficStudyParam;
        mTrafficChkStudyFlg = true;
        mTrafficChkQualityCheckFlg = true;

        mTrafficOperation = null;

        // A zero study count or stop time turns off both the study and the check; a zero
        // degradation count turns off only the check.
        if(mTrParam.mStudyMaxCount == 0)
        {
            mTrafficChkStudyFlg = false;
            mTrafficChkQualityCheckFlg = false;
        }
        if(mTrParam.mTrafficStopTime == 0)
        {
            mTrafficChkStudyFlg = false;
            mTrafficChkQualityCheckFlg = false;
        }
        if(mTrParam.mDegradationCount == 0)
        {
            mTrafficChkQualityCheckFlg = false;
        }

        clearDetailArray(mDetailArray);
        clearDetailArray(mDetailArrayTraffic);
        mDetailArrayTrafficSize = 0;
        // Zeroes every slot, not only those used last time, because getTp reads the array by count
        // from index 0.
        for (int i = 0; i < TP_ARRAY_MAX; i++) {
            mTpArray[i] = 0;
            mTxTpArray[i] = 0;
        }

        mCurDetailIdx = 0;
        mMakeLogNum = 0;
        mCurTpIdx = 0;
        mRecTpNum = 0;
        mCurTxTpIdx = 0;
        mRecTxTpNum = 0;

        // Window numbers start at 1, so the first window closes once 1000 ms have passed since
        // mMakeLogStartTime.
        mCurWinNr = 1;
        mSCycleNum = 0;
        clearTrafficStudyData();
        mCurTrIdx = 0;
        mRxTotalPacketsBase = 0;
        mTxTotalPacketsBase = 0;
        mRxTotalDataSizeBaseTraffic = 0;
        mTxTotalDataSizeBaseTraffic = 0;
        mDeteriorationCnt = 0;
        // Time origin for the one-second windows in chkTrafficBehavior.
        mMakeLogStartTime = System.currentTimeMillis();

        mCommSystem = -1;
        mStartCommSystem = -1;
        mWifiInfo = null;

        mTotalDataSize = 0;
        mTxTotalDataSize = 0;
        mIsOutputTotalDataSize = true;

        mBrowserOverTime = null;

        // Because the reset above has already run, a failure from here on leaves the session
        // cleared but still in its previous status.
        if(mService == null) {
            Log.d(TAG, "startLog(): EFAILED. mService null");
            return EFAILED;
        }

        // Catches an NPE from the service lookup and reports it as EFAILED.
        try {
            mTelephonyManager =
                    (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
            if(mTelephonyManager == null) {
                return EFAILED;
            }
            mConnectivityManager =
                    (ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == mConnectivityManager) {
                Log.d(TAG, "startLog(): EFAILED. ConnectivityManager null");
                return EFAILED;
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "startLog(): EFAILED. Err = " + e);
            return EFAILED;
        }

        // The baselines come from PackageInfo, not from TrafficStats, so the first getDataSize
        // delta is measured against these values.
        mRxTotalDataSizeShare = mAppPackage.mRxBytes;
        mTxTotalDataSizeShare = mAppPackage.mTxbytes;
        mRxTotalPacketsShare = mAppPackage.mRxPackets;
        mTxTotalPacketsShare = mAppPackage.mTxPackets;
        mTotalDataSizeBase = mRxTotalDataSizeShare;
        mTxTotalDataSizeBase = mTxTotalDataSizeShare;

        // These overwrite the zeros set above, so the first traffic window starts from the same
        // baseline as the size totals.
        mRxTotalDataSizeBaseTraffic = mRxTotalDataSizeShare;
        mTxTotalDataSizeBaseTraffic = mTxTotalDataSizeShare;

        mRxTotalPacketsBase = mRxTotalPacketsShare;
        mTxTotalPacketsBase = mTxTotalPacketsShare;

        mResultData.mMCC = mAppPackage.mMCC;
        mResultData.mMNC = mAppPackage.mMNC;
        mResultData.mWiFiSetting = SystemServices.getWiFiSetting(mContext);

        // Must come before makeLogDetail, which writes nothing unless the status is BEFORE_STOP.
        mStatus = BEFORE_STOP;

        mApn = CommonUtils.getActiveApn(mContext);

        // 開始時ログの作成
        makeLogDetail();

        // 各コンテナの初期化
        mResultData.mStartDateTime = mDetailArray[0].mDateTime;
        // The start time above is read from slot 0, which makeLogDetail has just filled, because
        // mCurDetailIdx was reset to 0.
        mResultData.networkMode = TelephonyUtils.getPreferredNetworkMode(mContext);
        mResultData.nrModeSwitch = CommonUtils.getNrModeSwitch(mContext);

        // An NPE here returns EFAILED after mStatus is already BEFORE_STOP and the first row is
        // written.
        try {
            mResultData.overrideNetworkTypeStart = mService.getOverrideNetworkType();
        } catch (NullPointerException e) {
            Log.d(TAG, "startLog(): EFAILED. Err = " + e);
            return EFAILED;
        }

        mResultData.linkDownstreamBandwidthKbpsStart =
                CommonUtils.getLinkDownstreamBandwidthKbps(mConnectivityManager);

        mResultData.linkUpstreamBandwidthKbps =
                CommonUtils.getLinkUpstreamBandwidthKbps(mConnectivityManager);

        mResultData.backlightState = CommonUtils.getBacklightState(mContext);

        // 最初にトラフィック変動量記録テーブルを開く
        if(mTrafficChkStudyFlg)
        {
            // mStartCommSystem was set by the first makeLogDetail call; a value of -1, a special
            // package name or an earlier state makes this fail, which turns the study off.
            if(0 != startChkTrafficBehavior(mStartCommSystem))
            {
                mTrafficChkStudyFlg = false;
                mTrafficChkQualityCheckFlg = false;
                Log.d(TAG, "startLog(): trafficChkOperationFlg = false"
                        + ", TrafficChkQualityCheckFlg = false");
            }
        }
        else
        {
            mTrafficChkStudyFlg = false;
            mTrafficChkQualityCheckFlg = false;
            Log.d(TAG, "startLog(): trafficChkOperationFlg = false"
                    + ", TrafficChkQualityCheckFlg = false");
        }

        // A single timer object is kept across sessions; a new one is created only after it was
        // released.
        Log.d(TAG, "startLog(): Start repeat timer.");

        if(mRepeatTimer == null) {
            mRepeatTimer = new RepeatTimer(true);
        }

        // The first tick comes 1000 ms after start and then every 1000 ms; the last argument
        // passes the catalog's end-judge time converted to milliseconds.
        mRepeatTimer.scheduleAtFixedRate(
                new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startLog(): Repeat timer fired.");

                // Runs on the timer thread; if the previous tick is still queued, this tick is
                // dropped, so mSCycleNum counts only the ticks that were handled.
                if(!mHandler.hasMessages(HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED)) {
                    mHandler.sendEmptyMessage(HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED);
                } else {
                    Log.d(TAG, "startLog(): Skip to send handler message.");
                }
            }
        }, 1000L, 1000L, param.paramLogEndJudgeTime * 1000L);

        return SUCCESS;
    }

    /**
     * 自動測定ログ収集を開始する。
     * @param appPackage パッケージ情報
     * @return result
     */
    public int startAutoLog(final PackageInfo appPackage) {
        // Same reset as startLog, with these differences: services are checked before the reset,
        // no delay or study parameters are taken, the traffic baselines stay 0, and no repeat
        // timer is started.
        Log.d(TAG, "startAutoLog()");
        Log.d(TAG, "@@@ 自動測定 無線情報収集開始");
        if(appPackage == null) {
            return EFAILED;
        }

        mAppPackage = appPackage;

        mNetworkRoaming = mAppPackage.mNetworkRoaming;

        Log.d(TAG, "============= startAutoLog appName=" + appPackage.mPackageName);

        if(appPackage.mPackageName == null) {
            Log.d(TAG, "startAutoLog(): PackageName is null");
            return EFAILED;
        }

        if (appPackage.mOutPutName == null){
            Log.d(TAG, "startAutoLog(): OutPutName is null");
            return EFAILED;
        }

        // As in startLog, only a session that is still collecting is refused.
        if (BEFORE_STOP == mStatus) {
            Log.d(TAG, "startAutoLog(): BAD STATE");
            return EBADSTATE;
        }

        if(mService == null) {
            Log.d(TAG, "startAutoLog(): EFAILED. mService null");
            return EFAILED;
        }

        // The services are checked before any state is changed, so a failure here leaves the
        // previous session data intact.
        try {
            mTelephonyManager =
                    (TelephonyManager) mService.getSystemService(Context.TELEPHONY_SERVICE);
            if(mTelephonyManager == null) {
                Log.d(TAG, "startAutoLog(): TelephonyManager is null");
                return EFAILED;
            }
            mConnectivityManager =
                    (ConnectivityManager) mService.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == mConnectivityManager) {
                Log.d(TAG, "startAutoLog(): EFAILED. ConnectivityManager null");
                return EFAILED;
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "startAutoLog(): EFAILED. Err = " + e);
            return EFAILED;
        }

        closeChkTrafficDataBase();
        mTrafficChkOperationFlg = false;
        mTrafficChkDataSaveEnableCnt = 0;
        mDeteriorationCnt = 0;

        mIsLinkLostFlg = false;
        mIsDegradationFlg = false;
        mEndLogDecisionTime = 0;

        // The study flags set here are overridden to false before returning, so no study data is
        // collected in this mode.
        mTrState = TR_STATE_STOP;
        mTrafficChkStudyFlg = true;
        mTrafficChkQualityCheckFlg = true;

        clearDetailArray(mDetailArray);
        clearDetailArray(mDetailArrayTraffic);
        mDetailArrayTrafficSize = 0;
        for (int i = 0; i < TP_ARRAY_MAX; i++) {
            mTpArray[i] = 0;
            mTxTpArray[i] = 0;
        }

        mCurDetailIdx = 0;
        mMakeLogNum = 0;
        mCurTpIdx = 0;
        mRecTpNum = 0;
        mCurTxTpIdx = 0;
        mRecTxTpNum = 0;

        mCurWinNr = 1;
        mSCycleNum = 0;
        clearTrafficStudyData();
        mCurTrIdx = 0;
        // The traffic baselines are left at 0 here, unlike in startLog, because the study never
        // runs in this mode.
        mRxTotalPacketsBase = 0;
        mTxTotalPacketsBase = 0;
        mRxTotalDataSizeBaseTraffic = 0;
        mTxTotalDataSizeBaseTraffic = 0;
        mDeteriorationCnt = 0;
        mMakeLogStartTime = System.currentTimeMillis();

        mCommSystem = -1;
        mStartCommSystem = -1;
        mWifiInfo = null;

        mTotalDataSize = 0;
        mTxTotalDataSize = 0;
        mIsOutputTotalDataSize = true;

        mBrowserOverTime = null;

        // Only the size baselines are taken from PackageInfo; mTpDelay keeps its previous value.
        mRxTotalDataSizeShare = mAppPackage.mRxBytes;
        mTxTotalDataSizeShare = mAppPackage.mTxbytes;
        mRxTotalPacketsShare = mAppPackage.mRxPackets;
        mTxTotalPacketsShare = mAppPackage.mTxPackets;
        mTotalDataSizeBase = mRxTotalDataSizeShare;
        mTxTotalDataSizeBase = mTxTotalDataSizeShare;

        mResultData.mMCC = mAppPackage.mMCC;
        mResultData.mMNC = mAppPackage.mMNC;
        mResultData.mWiFiSetting = SystemServices.getWiFiSetting(mContext);

        // Set before makeLogDetail so that the start row is written.
        mStatus = BEFORE_STOP;

        // 開始時ログの作成
        makeLogDetail();

        // 各コンテナの初期化
        mResultData.mStartDateTime = mDetailArray[0].mDateTime;
        // No timer is started, so later rows must come from calls to makeLogDetailOneLine or
        // makeLogDetail.
        mResultData.networkMode = TelephonyUtils.getPreferredNetworkMode(mContext);
        mResultData.nrModeSwitch = CommonUtils.getNrModeSwitch(mContext);
        try {
            mResultData.overrideNetworkTypeStart = mService.getOverrideNetworkType();
        } catch (NullPointerException e) {
            Log.d(TAG, "startAutoLog(): EFAILED. Err = " + e);
            return EFAILED;
        }

        mResultData.linkDownstreamBandwidthKbpsStart =
                CommonUtils.getLinkDownstreamBandwidthKbps(mConnectivityManager);

        mResultData.linkUpstreamBandwidthKbps =
                CommonUtils.getLinkUpstreamBandwidthKbps(mConnectivityManager);

        mResultData.backlightState = CommonUtils.getBacklightState(mContext);

        // 自動通信ログ収集の場合はトラフィック変動量算出機能未対応
        mTrafficChkStudyFlg = false;
        mTrafficChkQualityCheckFlg = false;

        return SUCCESS;
    }

    /**
     * ログ収集を停止する。
     *
     * @param ld ログデータ
     * @return result
     */
    public int stopLog(final CMLogData ld) {
        // Expects BEFORE_STOP; on success the result is copied into ld and the status becomes
        // STOP_DONE.
        Log.d(TAG, "stopLog(): ld = "+ ld);
        Log.d(TAG, "@@@ 無線情報収集停止");
        if(ld == null) {
            Log.d(TAG, "stopLog(): log data is null");
            return EFAILED;
        }

        // Calling this twice, or before a start, returns EBADSTATE without touching ld.
        if (BEFORE_STOP  != mStatus) {
            Log.d(TAG, "stopLog(): bad status");
            return EBADSTATE;
        }

        // The timer is cancelled first so that no further ticks start during finalisation; an
        // already queued tick finds STOP_DONE later and writes nothing.
        releaseMakeLogResource();

        // Must run before getErrorCode below, because it sets mIsDegradationFlg and the count of
        // valid windows.
        chkTrafficBehaviorCycleStop();

        mResultData.wifiInfo = mWifiInfo;
        mResultData.mOutputName = mAppPackage.mOutPutName;
        // End-time priority: the browser over-limit time first, then the newest row's time,
        // otherwise the current time minus mEndLogDecisionTime seconds.
        if(mBrowserOverTime != null)
        {
            mResultData.mEndDateTime = mBrowserOverTime;
        }
        else if(mEndLogDecisionTime == 0)
        {
            // The newest row sits just before mCurDetailIdx; at index 0 the buffer has wrapped, so
            // it is slot 120.
            if(mCurDetailIdx == 0)
            {
                mResultData.mEndDateTime =
                        mDetailArray[LOG_RANGE_MAX-1].mDateTime;
            }
            else
            {
                mResultData.mEndDateTime =
                        mDetailArray[mCurDetailIdx - 1].mDateTime;
            }
        }
        else
        {
            // For example, with mEndLogDecisionTime 10, the end time is ten seconds before now,
            // formatted by getTimeString.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.SECOND, -mEndLogDecisionTime);/* ログ終了判定の遡り分を引き算 */
            long decisionTime = calendar.getTimeInMillis();
            mResultData.mEndDateTime = getTimeString(decisionTime);/*formatしてセットする*/
        }

        // 各コンテナの完了処理
        mResultData.batteryInfo = BatteryInfo.getBatteryInfo(mContext);
        mResultData.cpuUsage = CommonUtils.getCpuUsage();
        mResultData.memoryUsage = CommonUtils.getMemoryUsage(mContext);

        mResultData.mNetworkDeterioration = getErrorCode();

        // After a voice counter failure, both totals are reported as DATA_SIZE_INVALID instead of
        // the last KB values.
        if(mIsOutputTotalDataSize)
        {
            mResultData.mTotalDataSize = mTotalDataSize;
            mResultData.mTxTotalDataSize = mTxTotalDataSize;
        }
        else
        {
            mResultData.mTotalDataSize = DATA_SIZE_INVALID;
            mResultData.mTxTotalDataSize = DATA_SIZE_INVALID;
        }

        // The three special package names get TP_INVALID for both averages; every other package
        // averages its RX and TX samples separately.
        if(mAppPackage.mPackageName.equals("音声発信") ||
                mAppPackage.mPackageName.equals("音声着信") ||
                mAppPackage.mPackageName.equals("自動通信")) {
            getTp(TP_KIND_INVALID);
        } else {
            getTp(TP_KIND_RX);
            getTp(TP_KIND_TX);
        }
        mResultData.mCommSystem = mCommSystem;
        mResultData.mStartCommSystem = mStartCommSystem;
        mResultData.mAPN = mApn;

        // A missing service or an NPE only skips the end network type; the stop still completes.
        if(mService != null){
            try {
                mResultData.overrideNetworkTypeEnd = mService.getOverrideNetworkType();
            } catch (NullPointerException e) {
                Log.d(TAG, "stopLog(): Err = " + e);
            }
        } else {
            Log.d(TAG, "stopLog(): mService null");
        }

        mResultData.linkDownstreamBandwidthKbpsEnd =
                CommonUtils.getLinkDownstreamBandwidthKbps(mConnectivityManager);

        // 返却用の情報を設定する
        ld.result = mResultData.clone();

        // Only after this can getLogDetail and clearLog run.
        mStatus = STOP_DONE;

        Log.d(TAG, "ログ収集終了");
        return SUCCESS;
    }

    /**
     * 詳細ログを 1 ライン作成する。
     * 
     * @return  処理の成否
     */
    public int makeLogDetailOneLine() {
        // This also cancels the repeat timer, so after one call every further row must be
        // requested explicitly.
        Log.d(TAG, "makeLogDetailOneLine()");

        if (BEFORE_STOP != mStatus) {
            Log.d(TAG, "makeLogDetailOneLine(): Bad status.");
            return EBADSTATE;
        }

        releaseMakeLogResource();

        makeLogDetail();

        return SUCCESS;
    }

    /**
     * トラフィック変動量計算停止処理を行う。
     */
    public void chkTrafficBehaviorCycleStop()
    {
        // Closes the study database every time; the window bookkeeping below runs only if the
        // study was still collecting or deciding.
        Log.d(TAG, "chkTrafficBehaviorCycleStop(): mTrState = " + mTrState);
        closeChkTrafficDataBase();
        // From any other state this does nothing more, so repeated calls after the first leave the
        // results as they were.
        if(TR_STATE_DATA_COLLECTION == mTrState || TR_STATE_END_DECISION == mTrState)
        {
            mTrState = TR_STATE_CYCLE_STOP;

            //ログ終了判定の遡り分を除いた分の比較を行う

            if((mSCycleNum - mEndLogDecisionTime) >= mTrParam.mTrafficStopTime)
            {
                mTrafficChkDataSaveEnableCnt = mTrParam.mTrafficStopTime;
            }
            else
            {

                mTrafficChkDataSaveEnableCnt = mSCycleNum - mEndLogDecisionTime;

                if(mTrafficChkDataSaveEnableCnt < 0)
                {
                    mTrafficChkDataSaveEnableCnt = 0;
                }

            }

            Log.d(TAG, "mSCycleNum = "+mSCycleNum + " mEndLogDecisionTime = " + mEndLogDecisionTime
                    + " mCurTrIdx = " + mCurTrIdx);

            // Only in the operation phase: count the flagged windows among the valid ones; e.g.
            // with mDegradationCount 3 and flags at windows 2, 5 and 9, the flag is set at window
            // 9.
            if(mTrafficChkOperationFlg)
            {
                int DegradationCount = 0;

                for(int i = 0 ; i < mTrafficChkDataSaveEnableCnt; i++)
                {
                    if(mQualityCheckerRetArray[i])
                    {
                        DegradationCount += 1;

                        if(DegradationCount >= mTrParam.mDegradationCount)
                        {
                            Log.d(TAG, "劣化検知");
                            mIsDegradationFlg = true;
                        }
                    }
                }

                // The array's string form covers all 3600 entries, so only its first 40 characters
                // are logged.
                Log.d(TAG, "mQualityCheckerRetArray:" +
                            Arrays.toString(mQualityCheckerRetArray).substring(0, 40));
            }
        }

        Log.d(TAG, "chkTrafficBehaviorCycleStop(): TrafficChkDataSaveEnableCnt = "
                + mTrafficChkDataSaveEnableCnt);
    }

    /**  APN設定
     *
     * @param apn
     *
     */
    public void setApn(String apn) {
        // Overrides the APN read at startLog; stopLog copies whatever value is held at that time.
        mApn = apn;
    }

    /**
     * setNetworkRoaming
     * @param networkRoaming
     */
    public void setNetworkRoaming(int networkRoaming){
        Log.d(TAG, "setNetworkRoaming(): networkRoaming = " + networkRoaming);
        // Used by later getCommSystem lookups in makeLogDetail and getCommSystem.
        mNetworkRoaming = networkRoaming;
    }

    /**
     * ログ終了要因設定
     * @param  logEndKind ログ終了要因(5:回線喪失)
     */
    public int setLogEndKind(int logEndKind){/* ログ終了要因記録用 */
        // Only while collecting; kind 5 marks link loss, which makes getErrorCode return
        // NETWORK_DETERIORATION_LINK_LOST; any other kind is accepted and ignored.
        Log.d(TAG, "setLogEndKind(): logEndKind = " + logEndKind);
        if (BEFORE_STOP != mStatus) {
            Log.d(TAG, "setLogEndKind(): BAD STATE. mStatus = " + mStatus);
            return EBADSTATE;
        }

        switch (logEndKind) {
        case 5:
            mIsLinkLostFlg = true;/* 回線喪失 */
            break;
        default:
            break;
        }
        return SUCCESS;
    }

    /**
     * ログ収集詳細を取得する。
     * 
     * @param ld  ログデータ
     * @return  処理の成否
     */
    public int getLogDetail(final CMLogData ld) {
        // Requires STOP_DONE; fills ld.detail with clones so the caller's list is not affected
        // when the buffers are reused.
        Log.d(TAG, "getLogDetail()");
        if(ld == null) {
            Log.d(TAG, "getLogDetail(): log data is null");
            return EFAILED;
        }

        if (STOP_DONE != mStatus) {
            Log.d(TAG, "getLogDetail(): BAD STATE");
            return EBADSTATE;
        }

        List<CMLogDetail> list = new ArrayList<CMLogDetail>();
        // Link loss, or a session too short for the snapshot, returns the newest rows of the ring
        // buffer; otherwise the frozen snapshot taken at the traffic stop time is returned.
        if (NETWORK_DETERIORATION_LINK_LOST == getErrorCode()
                || mDetailArrayTrafficSize <= 0) {
            int returnDetailDataNum;
            int detailTopIdx;

            // 最新のログ格納配列情報から取得する件数を算出する
            returnDetailDataNum = getReturnDetailDataNum(mRange);

            // 取得する詳細ログの配列インデックス算出
            detailTopIdx = getDetailTopIdx(returnDetailDataNum);

            // 結果格納領域にデータをコピーする。
            for (int i = 0 ; i < returnDetailDataNum; i++) {
                // The top index may point past slot 120, and the copy wraps to 0 to continue in
                // ring order.
                if (detailTopIdx >= LOG_RANGE_MAX) {
                    detailTopIdx = 0;
                }
                list.add(mDetailArray[detailTopIdx++].clone());
            }
        } else {
            // トラフィック変動量算出区間エリアに格納されている
            // 詳細ログから詳細ログを取得する
            for (int i = 0 ; i < mDetailArrayTrafficSize; i++) {
                // The snapshot is already in time order from index 0.
                list.add(mDetailArrayTraffic[i].clone());
            }
            Log.d(TAG, "トラフィック変動量算出区間用エリアを出力");
            Log.d(TAG, "output mDetailArrayTraffic");
        }

        ld.detail = list;

        return SUCCESS;
    }

    /**
     * 詳細ログを保持する配列を初期化する。
     * 
     * @return  成否
     */
    public int clearLog() {
        // Only after stop; the slot objects are kept and only their fields are reset, and the
        // study arrays are not touched here.
        Log.d(TAG, "clearLog()");
        if (STOP_DONE != mStatus) {
            Log.d(TAG, "clearLog(): BAD STATE");
            return EBADSTATE;
        }

        clearDetailArray(mDetailArray);
        clearDetailArray(mDetailArrayTraffic);
        mDetailArrayTrafficSize = 0;
        for (int i = 0; i < TP_ARRAY_MAX; i++) {
            mTpArray[i] = 0;
            mTxTpArray[i] = 0;
        }

        return SUCCESS;
    }

    /**
     * トラフィック変動量算出区間算出済みデータを取得する。
     *
     * @return トラフィック変動量算出区間算出済みデータ
     */
    public TrafficBehaviorData getTrafficBehaviorData() {
        Log.d(TAG, "getTrafficBehaviorData()");
        // Returns null unless the cycle stopped with at least one valid window; on success the
        // state moves to SAVE, so this data is handed out only once per session.
        if(mTrafficChkDataSaveEnableCnt <= 0)
        {
            Log.d(TAG, "getTrafficBehaviorData(): mTrafficChkDataSaveEnableCnt under 0");
            return null;
        }

        if(mTrState != TR_STATE_CYCLE_STOP)
        {
            Log.d(TAG, "getTrafficBehaviorData(): mTrState is not TR_STATE_CYCLE_STOP");
            return null;
        }

        mTrState = TR_STATE_SAVE;

        // Closed first so that the database is opened freshly with isReadOnly false.
        closeChkTrafficDataBase();

        if(0 != openChkTrafficDataBase(false))
        {
            Log.d(TAG, "getTrafficBehaviorData(): DB open failed");
            return null;
        }

        if(null == mTrafficOperation)
        {
            Log.d(TAG, "getTrafficBehaviorData(): mTrafficOperation is null");
            return null;
        }

        /////////////////////// Ctrlを先に追加 ///////////////////////

        TrafficBehaviorData trafficBehaviorData;
        long rx_sum;
        long tx_sum;
        rx_sum = 0;
        tx_sum = 0;

        // The control part, keyed by uid and the first row's communication system, carries the
        // shared parameter object and the stored session count.
        trafficBehaviorData = new
                TrafficBehaviorData(mAppPackage.mUID, mStartCommSystem);

        trafficBehaviorData.mCMLogTrafficStudyParam = mTrParam;

        trafficBehaviorData.mCtrl.mStoreCnt = mTrafficChkDataStoreCnt;
        if(0 < mTrafficChkDataStoreCnt)
        {
            // Sums the stored RX and TX values at the last valid window across the stored
            // sessions.
            ArrayList<TrafficBehaviorTrdatData> trdatDataList = mTrafficOperation.
                    getTrafficBehaviorTrdatData(mTrafficChkDataSaveEnableCnt - 1);

            if (0 < trdatDataList.size()) {
                for (TrafficBehaviorTrdatData trdatData: trdatDataList) {
                    rx_sum += trdatData.mRx;
                    tx_sum += trdatData.mTx;
                }
            }
        }
        // The index must lie inside the arrays; otherwise the database is closed and null is
        // returned.
        if(((mTrafficChkDataSaveEnableCnt-1) >= mRxTrArray.length)
                || ((mTrafficChkDataSaveEnableCnt-1) >= mTxTrArray.length)) {
            closeChkTrafficDataBase();
            Log.e(TAG, "getTrafficBehaviorData(): 最終タイムウインドウ範囲外");
            return null;
        }

        // The direction with the larger total wins, with ties going to RX; e.g. stored 500/300
        // plus current 50/80 gives 550 vs 380, so RX.
        if((rx_sum + mRxTrArray[(mTrafficChkDataSaveEnableCnt-1)])
                >= (tx_sum + mTxTrArray[(mTrafficChkDataSaveEnableCnt-1)])) {
            trafficBehaviorData.mCtrl.mTrafficAmountKind =
                    TRAFFIC_AMOUNT_KIND_RX;
        } else {
            trafficBehaviorData.mCtrl.mTrafficAmountKind =
                    TRAFFIC_AMOUNT_KIND_TX;
        }

        /////////////////////// Trdat追加 ///////////////////////

        for(int i = 0; i < mTrafficChkDataSaveEnableCnt; i++)
        {
            // Adds one row per valid window with the cumulative values from this session.
            trafficBehaviorData.addTrdatData(i ,
                    mTrafficChkDataStoreCnt ,
                    mRxTrArray[i],
                    mTxTrArray[i]);
        }

        // Closed before returning; the returned object does not depend on the database staying
        // open.
        closeChkTrafficDataBase();/// トラフィック変動量算出区間算出済みデータ返却



        return(trafficBehaviorData);
    }

    /**
     * トラフィック変動量算出区間算出済みデータを削除する。
     */
    public int clearTrafficStudyData()
    {
        // Refused while collecting, deciding or in SAVE; otherwise all 3600 slots are cleared and
        // the state goes back to STOP.
        Log.d(TAG, "clearTrafficStudyData()");
        if(mTrState == TR_STATE_CYCLE_STOP || mTrState == TR_STATE_STOP)
        {
            int i;

            for(i = 0; i < TR_ARRAY_MAX; i++)
            {
                mRxTrArray[i] = 0;
                mTxTrArray[i] = 0;
                mQualityCheckerRetArray[i] = false;
            }

            mTrState = TR_STATE_STOP;/*初期化集ステート*/
        }
        else
        {
            Log.d(TAG, "clearTrafficStudyData(): BAD STATE");
            return EBADSTATE;
        }

        return SUCCESS;
    }

    /**
     * 秒単位の時間文字列を取得する。
     * @param time システム時計
     * @return 時間文字列
     */
    public static String getTimeString(long time) {
        // Produces a 15-character yyyyMMddHHmmss string followed by the tenths-of-a-second digit.
        Date date = new Date(time);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        int ms = cal.get(Calendar.MILLISECOND);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String mtime;
        // Below 100 ms the tenths digit is 0; otherwise the first digit of the 3-digit millisecond
        // value is the tenths digit, e.g. 357 ms gives "3".
        if(ms < 100){
            mtime = sdf.format(date) + "0";
        }else{
            String sms = Integer.toString(ms);
            mtime = sdf.format(date) + sms.charAt(0);
        }
        Log.d(TAG, "getTimeString(): time:" + time + "->" + mtime);
        return mtime;
    }

    /**
     * 秒単位の時間オブジェクトを取得する。
     *
     * @param time  時間文字列
     * @return  時間オブジェクト
     */
    public static long getStringTime(String time) {
        // Parses a yyyyMMddHHmmssSSS string into epoch milliseconds, padding shorter strings on
        // the right with zeros.
        Log.d(TAG, "getStringTime(): time = " + time);
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyyMMddHHmmssSSS", Locale.JAPAN);
        long retTime = 0; // 取得したlongの値

        try {
            // A 15-character value from getTimeString gets two zeros added, so its tenths digit
            // becomes hundreds of ms, e.g. "…3" → "…300".
            if (("yyyyMMddHHmmssSSS").length() > time.length()) {
                int loop = ("yyyyMMddHHmmssSSS").length() - time.length();
                StringBuilder sb = new StringBuilder(time);
                for (int i = 0; i < loop; i++) {
                    sb.append("0");
                }
                time = sb.toString();
            }
            Date date = sdf.parse(time);
            Calendar cal = Calendar.getInstance();

            if (null != date) {
                cal.setTime(date);
                retTime = cal.getTimeInMillis();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getStringTime(): retTime = " + retTime);
        return retTime;
    }

    /**
     * 詳細ログの作成処理を行う。
     * テレフォニーサービス接続異常から、RuntimeException例外が発生した場合対応
     */
    public synchronized void makeLogDetail() {
        // Synchronized because both the handler tick and direct public calls write the ring buffer
        // and the throughput arrays.
        Log.d(TAG, "makeLogDetail(): Thread name = " + Thread.currentThread().getName());
        Log.d(TAG, "@@@ 詳細ログ生成");

        // With no service or outside collection, nothing is written.
        if (mService != null && BEFORE_STOP == mStatus) {

            long time = System.currentTimeMillis();

            // The timestamp is written before the communication system lookup, so if that lookup
            // fails the slot keeps the new time but the index does not advance and the next row
            // overwrites it.
            mDetailArray[mCurDetailIdx].mDateTime = getTimeString(time);

            // 1回目の取得ログの作成
            int[] commSystem;
            // The first row takes the network type stored in PackageInfo and fixes
            // mStartCommSystem; later rows ask SystemServices.
            if (0 == mMakeLogNum) {
                mCommSystem = mAppPackage.mBaseNetworkType;
                mStartCommSystem = mCommSystem;
            } else {
                try {
                    commSystem = SystemServices.getCommSystem(
                            mService, mAppPackage.mPackageName, mNetworkRoaming, false);
                    mCommSystem = commSystem[1];
                } catch (NullPointerException e) {
                    Log.d(TAG, "makeLogDetail(): Err = " + e);
                    return;
                }
            }

            // 2回目以降のときはFirstBytesからのバイト数を表示
            if (0 == mMakeLogNum) {
                // 初期値は-1
                mDetailArray[mCurDetailIdx].mUnalteredDataSize = -1;
                // The start row has size -1 in every field and also sets mTotalDataSize to -1.
                mDetailArray[mCurDetailIdx].mDataSize = -1;
                mTotalDataSize = mDetailArray[mCurDetailIdx].mDataSize;
                mDetailArray[mCurDetailIdx].mUnalteredTxDataSize = -1;
                mDetailArray[mCurDetailIdx].mTxDataSize = -1;
            } else {
                // Sizes are cumulative since start; the KB value is truncated, e.g. 5000 bytes → 4
                // KB.
                if (mIsOutputTotalDataSize) {
                    mDetailArray[mCurDetailIdx].mUnalteredDataSize =
                            mRxTotalDataSizeShare - mTotalDataSizeBase;
                    mDetailArray[mCurDetailIdx].mDataSize =
                            mDetailArray[mCurDetailIdx].mUnalteredDataSize / KBYTE_DIVISION;
                    Log.d(TAG, "makeLogDetail(): mRxDataSize(" + mCurDetailIdx + "s), "
                            + mDetailArray[mCurDetailIdx].mDataSize
                            + "KB, (+" + (mDetailArray[mCurDetailIdx].mDataSize - mTotalDataSize)
                            + "KB)");
                    mTotalDataSize = mDetailArray[mCurDetailIdx].mDataSize;

                    mDetailArray[mCurDetailIdx].mUnalteredTxDataSize =
                            mTxTotalDataSizeShare - mTxTotalDataSizeBase;
                    mDetailArray[mCurDetailIdx].mTxDataSize =
                            mDetailArray[mCurDetailIdx].mUnalteredTxDataSize / KBYTE_DIVISION;
                    Log.d(TAG, "makeLogDetail(): mTxDataSize(" + mCurDetailIdx + "s), "
                            + mDetailArray[mCurDetailIdx].mTxDataSize
                            + "KB, (+" + (mDetailArray[mCurDetailIdx].mTxDataSize - mTxTotalDataSize)
                            + "KB)");
                } else {
                    mDetailArray[mCurDetailIdx].mUnalteredDataSize = DATA_SIZE_INVALID;
                    mDetailArray[mCurDetailIdx].mDataSize = DATA_SIZE_INVALID;
                    mTotalDataSize = mDetailArray[mCurDetailIdx].mDataSize;

                    mDetailArray[mCurDetailIdx].mUnalteredTxDataSize = DATA_SIZE_INVALID;
                    mDetailArray[mCurDetailIdx].mTxDataSize = DATA_SIZE_INVALID;
                }
            }
            // This covers all three branches, so mTxTotalDataSize always matches the row just
            // written.
            mTxTotalDataSize = mDetailArray[mCurDetailIdx].mTxDataSize;

            // ﾌﾞﾗｳｻﾞ通信でﾌﾞﾗｳｻﾞﾃﾞｰﾀ量を超えた時点の時間を記録
            if (mAppPackage.mOutPutName.equals("ﾌﾞﾗｳｻﾞ通信")
                    && ((mTotalDataSize > mTrParam.mBrowserDatasize)
                            || (mTxTotalDataSize > mTrParam.mBrowserDatasize))
                    && (mTrParam.mBrowserDatasize > 0)
                    && (mBrowserOverTime == null)) {

                // Recorded only once: the KB total in either direction must exceed the positive
                // limit, and later rows do not move it.
                mBrowserOverTime = mDetailArray[mCurDetailIdx].mDateTime;
            }

            // スループット算出
            double tp = -1;
            double txTp = -1;
            // Throughput uses the raw byte counts of this row and the previous slot, so the KB
            // truncation does not affect it.
            if (mAppPackage.mPackageName.equals("音声発信") ||
                    mAppPackage.mPackageName.equals("音声着信") ||
                mAppPackage.mPackageName.equals("自動通信")) {
                tp = TP_INVALID;
                txTp = TP_INVALID;
            } else {
                // With gap 1 and delay 3, rows 1–3 keep -1 and row 4 is the first real sample; the
                // start row is always -1.
                if (mGap * mMakeLogNum > mTpDelay && 0 != mMakeLogNum) {
                    long dataSize;
                    long txDataSize;
                    // At index 0 the previous row is in slot 120 because the buffer wraps.
                    if (mMakeLogNum > 0 && 0 == mCurDetailIdx) {
                        dataSize = mDetailArray[mCurDetailIdx].mUnalteredDataSize
                                - mDetailArray[LOG_RANGE_MAX-1].mUnalteredDataSize;
                        txDataSize = mDetailArray[mCurDetailIdx].mUnalteredTxDataSize
                                - mDetailArray[LOG_RANGE_MAX-1].mUnalteredTxDataSize;
                    } else if (1 == mMakeLogNum) {
                        // The previous row is the start row, whose raw size is -1, so the current
                        // cumulative value is used as the delta.
                        dataSize = mDetailArray[mCurDetailIdx].mUnalteredDataSize;
                        txDataSize = mDetailArray[mCurDetailIdx].mUnalteredTxDataSize;
                    } else {
                        dataSize = mDetailArray[mCurDetailIdx].mUnalteredDataSize
                                - mDetailArray[mCurDetailIdx - 1].mUnalteredDataSize;
                        txDataSize = mDetailArray[mCurDetailIdx].mUnalteredTxDataSize
                                - mDetailArray[mCurDetailIdx - 1].mUnalteredTxDataSize;
                    }
                    // For example, 12,800 bytes over a gap of 1 s gives 12800 * 8 / 1024 = 100
                    // kbit/s.
                    tp = dataSize / (double)mGap * BYTE_BIT_MULTIPLIER / KBYTE_DIVISION;
                    txTp = txDataSize / (double)mGap * BYTE_BIT_MULTIPLIER / KBYTE_DIVISION;
                }
            }

            // Samples past TP_ARRAY_MAX are dropped; both directions share the same count.
            if (mCurTpIdx < TP_ARRAY_MAX) {
                mTpArray[mCurTpIdx++] = tp;
                mRecTpNum++;
                mTxTpArray[mCurTxTpIdx++] = txTp;
                mRecTxTpNum++;
            }

            // Once the array is full, the timer stops and the study is closed, so no further
            // automatic ticks happen.
            if(mCurTpIdx >= TP_ARRAY_MAX) {
                if (null != mRepeatTimer) {
                    mRepeatTimer.cancel();
                }

                mRepeatTimer = null;
                chkTrafficBehaviorCycleStop();
            }

            // Wraps after slot 120, overwriting the oldest row.
            if (mCurDetailIdx + 1 >= LOG_RANGE_MAX) {
                mCurDetailIdx = 0;
            } else {
                mCurDetailIdx++;
            }

            // Counted after the throughput step, so the checks above still see the pre-increment
            // value.
            mMakeLogNum++;

            // 音声発信・音声着信・自動通信以外の場合
            if (!(mAppPackage.mPackageName.equals("音声発信") ||
                    mAppPackage.mPackageName.equals("音声着信") ||
                    mAppPackage.mPackageName.equals("自動通信"))) {

                // トラフィック変動量学習フェーズ時に詳細ログを
                // トラフィック変動量算出区間用エリアにコピーする。
                if (mSCycleNum >= mTrParam.mTrafficStopTime &&
                        0 < mTrParam.mTrafficStopTime &&
                        0 == mDetailArrayTrafficSize) {

                    // The snapshot is taken once per session, since mDetailArrayTrafficSize is
                    // then non-zero; it holds the same window getLogDetail would return at that
                    // moment.
                    int returnDetailDataNum;
                    int detailTopIdx;
                    // 最新のログ格納配列情報から取得する件数を算出する
                    returnDetailDataNum = getReturnDetailDataNum(mRange);
                    // 取得する詳細ログの配列インデックス算出
                    detailTopIdx = getDetailTopIdx(returnDetailDataNum);

                    // トラフィック変動量算出区間用エリアに
                    // 詳細ログを取得する
                    for (int i = 0 ; i < returnDetailDataNum; i++) {
                        if (detailTopIdx >= LOG_RANGE_MAX) {
                            detailTopIdx = 0;
                        }
                        mDetailArrayTraffic[i] = mDetailArray[detailTopIdx++].clone();
                    }
                    // From now on getLogDetail returns this frozen copy unless the session ends
                    // with link loss.
                    mDetailArrayTrafficSize = returnDetailDataNum;
                    Log.d(TAG, "makeLogDetail(): " +
                            "トラフィック変動量算出区間用エリアへコピー完了");
                    Log.d(TAG, "makeLogDetail(): copy mDetailArray to mDetailArrayTraffic finish.");
                }
            }

            // The stored MCC/MNC is replaced by the SIM's values unless the stored MCC passes
            // isJpCode and the SIM's does not.
            String[] mccMnc = TelephonyUtils.getSimOperator(mContext);
            if(mResultData != null) {
                if(mResultData.mMCC == null
                        || !TelephonyUtils.isJpCode(mResultData.mMCC)
                        || TelephonyUtils.isJpCode(mccMnc[0])) {
                    mResultData.mMCC = mccMnc[0];
                    mResultData.mMNC = mccMnc[1];
                }
            }

            Log.d(TAG, "makeLogDetail(): Done.");
        } else {
            Log.d(TAG, "makeLogDetail(): Service does not exist.");
            return;
        }
    }

    /**
     * 詳細ログの返却するデータ数を算出する
     *
     * @param range 保持する時間幅（秒単位）
     * @return 必要なデータ件数
     */
    private int getReturnDetailDataNum(int range) {

        // Rows to return: range / mGap + 1, capped by the rows written; e.g. range 60, gap 10
        // gives 7, or 4 if only 4 rows exist.
        Log.d(TAG, "getReturnDetailDataNum()");

        int returnDetailDataNum = 0; // 取得するログ存在数
        int num; // 設定された保持範囲からの取得するログ存在数

        // num算出
        num = (range / mGap) + 1;

        // 取得するログ存在数算出
        returnDetailDataNum = (mMakeLogNum < num) ? mMakeLogNum : num;

        return returnDetailDataNum;
    }
    /**
     * 取得する詳細ログの配列インデックス算出を行う
     * @param num 取得するログ存在数
     * @return 取得する詳細ログの配列インデックス
     */
    private int getDetailTopIdx(int num) {
        Log.d(TAG, "getDetailTopIdx(): num = " + num);
        int latestIdx; // 最新の詳細ログインデックス
        int detailLogRangeIdx; // 取得する詳細ログ範囲インデックス

        // The newest row sits just before mCurDetailIdx, at 120 when the buffer has wrapped to 0,
        // and at 0 before any row exists.
        if (0 == mMakeLogNum) {
            latestIdx = 0;
        } else {
            if (0 == mCurDetailIdx) {
                latestIdx = LOG_RANGE_MAX-1;
            } else {
                latestIdx = mCurDetailIdx-1;
            }
        }

        // 配列がまだ一周していない場合
        if (LOG_RANGE_MAX > mMakeLogNum) {
            // 配列超過しないので num 分の配列上の先頭インデックスが取り出す
            // 範囲の先頭
            if (num < mMakeLogNum) {
                // Before wrapping: with 10 rows (latest 9) and num 7, the range starts at 3 and
                // covers slots 3–9.
                detailLogRangeIdx = (latestIdx - num) + 1;
            } else {
                // 配列の先頭から取得
                detailLogRangeIdx = 0;
            }
        } else {
            // 配列が一周している場合
            // 最新の詳細ログの位置よりも取得件数の方が大きい場合は配列末尾から巻き戻す
            if (num > latestIdx + 1) {
                // After wrapping, when the range crosses slot 0: latest 2 and num 7 give 117, and
                // callers reset to 0 at 121, giving 117–120 then 0–2.
                detailLogRangeIdx = LOG_RANGE_MAX+1 - (num - latestIdx);
            } else {
                detailLogRangeIdx = (latestIdx - num) + 1;
            }
        }

        Log.d(TAG, "getDetailTopIdx(): " + detailLogRangeIdx);
        return detailLogRangeIdx;
    }

    /**
     * エラーコードを返す<br>
     * @return  エラーコード
     *           @li 0 : SUCCESS
     *           @li 2 : トラフィック挙動劣化
     *           @li 9 : 基準値決定中
     *          @li 10 : 回線喪失
     */
    private int getErrorCode() {
        // Link loss wins; otherwise a non-special package still in the study phase reports 9, and
        // the rest report 2 if degraded, else 0.
        int errorCode;
        if(mIsLinkLostFlg) {
            errorCode = NETWORK_DETERIORATION_LINK_LOST;
        } else {
            errorCode = ((!mTrafficChkOperationFlg)
                    && (!(mAppPackage.mPackageName.equals("音声発信") ||
                          mAppPackage.mPackageName.equals("音声着信") ||
                          mAppPackage.mPackageName.equals("自動通信"))))
                  ?NETWORK_DETERIORATION_STUDY_PHASE
                  : (mIsDegradationFlg?
                          NETWORK_DETERIORATION_TRAFFIC_BEHAVIOR
                          : NETWORK_DETERIORATION_NORMAL_END);
        }
        Log.d(TAG, "getErrorCode(): " + errorCode);
        return errorCode;
    }

    /**
     * スループット計算を行う。
     * @param tpKind 上下区分
     */
    private void getTp(int tpKind) {

        Log.d(TAG, "getTp()");

        // Averages one direction's samples, skipping the leading samples before the first positive
        // one and the trailing samples below the threshold.
        double sum = 0;
        int recTpNum = 0;
        int i, j;
        double[] array = null;
        boolean checkAll = true;
        int calcNum;
        double ret;
        int tpThreshold = 0;

        // Each direction first resets its own average to 0, so an early return leaves 0; INVALID
        // sets both to TP_INVALID and returns at the count check.
        switch (tpKind) {
        case TP_KIND_RX:
            array = mTpArray;
            recTpNum = mRecTpNum;
            tpThreshold = mTrParam.mLogCollectRxThroughput;
            mResultData.mTPave = 0;
            break;
        case TP_KIND_TX:
            array = mTxTpArray;
            recTpNum = mRecTxTpNum;
            tpThreshold = mTrParam.mLogCollectTxThroughput;
            mResultData.mTxTPave = 0;
            break;
        case TP_KIND_INVALID:
            mResultData.mTPave = TP_INVALID;
            mResultData.mTxTPave = TP_INVALID;
            break;
        default:
            mResultData.mTPave = 0;
            mResultData.mTxTPave = 0;
            break;
        }

        // Reached for TP_KIND_INVALID as well, because recTpNum stays 0 for it.
        if (0 == recTpNum) {
            Log.d(TAG, "getTp(): recNum is 0");
            return;
        }

        // i stops at the first positive sample; checkAll stays true only if no sample is 0 or
        // more.
        for (i = 0; i < recTpNum; i++) {

            if(array[i] >= 0){
                // 0以上のデータが格納されていることを記録する。
                checkAll = false;
            }

            if (array[i] > 0) {
                // 最初に0より大きい値が格納されているインデックスで止める。
                break;
            }
        }

        // All-negative samples give the fixed marker value; samples of only zeros and negatives
        // fall through to calcNum 0 and leave the average at 0.
        if((i == recTpNum) && (checkAll)){
            // 格納データがすべて負の値の場合
            ret = 989898.9;
        } else {
            // 算出用配列から、平均値の算出件数を設定する。
            calcNum = recTpNum - i;

            // 末尾から閾値未満のデータを算出件数から除く
            for (j = recTpNum - 1; j >= i; j--) {
                // For example, [-1,-1,0,50,80,5] with threshold 10: i=3 and calcNum=3, the
                // trailing 5 is dropped, and the average is (50+80)/2 = 65.
                if (array[j] >= tpThreshold) {
                    break;
                }
                calcNum--;
            }

            // Everything was trimmed, so the average stays at the 0 set above.
            if (0 >= calcNum) {
                Log.d(TAG, "getTp(): calcNum under 0");
                return;
            }

            // Adds calcNum samples starting at i.
            for (j = 0; j < TP_ARRAY_MAX; j++) {
                if (j >= calcNum) {
                    continue;
                }
                sum += array[j + i];
            }
            ret = sum / calcNum;
        }

        switch (tpKind) {
        case TP_KIND_RX:
            mResultData.mTPave = ret;
            break;
        case TP_KIND_TX:
            mResultData.mTxTPave = ret;
            break;
        case TP_KIND_INVALID:
            break;
        default:
            break;
        }
    }

    /**
     * トラフィック変動量算出区間開始処理を行う。
     */
    private int startChkTrafficBehavior(int currentSystem)
    {
        // Requires STOP and a known communication system; it opens the stored history read-only
        // and chooses study or operation phase.
        Log.d(TAG, "startChkTrafficBehavior(): currentSystem = " + currentSystem);
        if(mTrState != TR_STATE_STOP)
        {
            Log.d(TAG, "startChkTrafficBehavior(): mTrState is not TR_STATE_STOP");
            return EBADSTATE;
        }

        if(currentSystem == -1)
        {
            Log.d(TAG, "startChkTrafficBehavior(): currentSystem is NO_COMM");
            return EFAILED;
        }

        /* トラフィック変動量算出機能未対応アプリの場合、開始を行わない */
        if(mAppPackage.mPackageName.equals("音声発信") ||
                mAppPackage.mPackageName.equals("音声着信") ||
            mAppPackage.mPackageName.equals("自動通信")) {

            Log.d(TAG, "startChkTrafficBehavior(): phone or auto logging");
            return EFAILED;
        }

        if(0 != openChkTrafficDataBase(true))
        {
            Log.d(TAG, "startChkTrafficBehavior(): DB open failed");
            return EFAILED;
        }
        mTrafficChkDataStoreCnt = 0;
        TrafficBehaviorCtrlData trdatCtrl;
        // Without control data, the count stays 0 and the phase flag keeps the false set at start,
        // so the session counts as study phase.
        trdatCtrl = mTrafficOperation.getTrafficBehaviorCtrlData();
        String trafficChkDataTable;
        int trafficTimeWindowMax;
        if(null != trdatCtrl)
        {
            trafficChkDataTable = trdatCtrl.mTableName;
            mTrafficChkDataStoreCnt = trdatCtrl.mStoreCnt;
            mTrafficAmountKind = trdatCtrl.mTrafficAmountKind;

            // At 30 or more stored sessions the operation phase begins, and the quality check can
            // run.
            if(TR_OPERATION_PHASE_COUNT <= mTrafficChkDataStoreCnt)
            {
                mTrafficChkOperationFlg = true;
                Log.d(TAG, "startChkTrafficBehavior(): 運用フェーズ");
            }else{
                mTrafficChkOperationFlg = false;
                Log.d(TAG, "startChkTrafficBehavior(): 学習フェーズ");
            }

        }else{
            // The table name is only logged in the code shown.
            trafficChkDataTable = "trdat" + mAppPackage.mUID + "_"
                                    + currentSystem;
            Log.d(TAG, "startChkTrafficBehavior(): no ctrl tble."
                            + " trad = " + trafficChkDataTable);
        }

        trafficTimeWindowMax = mTrParam.mTrafficStopTime;

        Log.d(TAG, "startChkTrafficBehavior(): trafficChkDataTable:" + trafficChkDataTable
                + " trafficChkDataStoreCnt:" + mTrafficChkDataStoreCnt
                + " trafficTimeWindowMax:" + trafficTimeWindowMax
                + " trafficAmountKind:" + mTrafficAmountKind);

        // Each later tick now adds one-second windows through chkTrafficBehavior.
        mTrState = TR_STATE_DATA_COLLECTION;
        Log.d(TAG, "startChkTrafficBehavior(): トラフィック学習機能開始成功");

        return SUCCESS;
    }

    private int openChkTrafficDataBase(boolean isReadOnly)
    {
        Log.d(TAG, "openChkTrafficDataBase(): ReadOnly = " + isReadOnly);

        // Creates a fresh accessor keyed by uid and start system; callers close the previous one
        // first.
        mTrafficOperation = new TrafficBehaviorOperation(mContext,
                mAppPackage.mUID, mStartCommSystem);

        mTrafficOperation.openDataBase(isReadOnly);

        return SUCCESS;
    }

    private void closeChkTrafficDataBase()
    {
        Log.d(TAG, "closeChkTrafficDataBase()");
        // Nulling the field makes chkTrafficBehavior a no-op and lets repeated closes do nothing.
        if(mTrafficOperation != null)
        {
            mTrafficOperation.closeDataBase();
            mTrafficOperation = null;
        }
    }

    private void chkTrafficBehavior()
    {
        Log.d(TAG, "chkTrafficBehavior()");
        Log.d(TAG, "trState = " + mTrState);
        // After a cycle stop has closed the database, later ticks return here.
        if(mTrafficOperation == null)
        {
            Log.d(TAG, "chkTrafficBehavior(): mTrafficOperation is null");
            return;
        }

        boolean complete = false;
        long rx_traffic;
        long tx_traffic;

        // Reads a snapshot of the shared counters so that the window values and the new bases use
        // the same readings.
        long tempRxTotalDataSizeShare = mRxTotalDataSizeShare;
        long tempTxTotalDataSizeShare = mTxTotalDataSizeShare;
        long tempRxTotalPacketsShare = mRxTotalPacketsShare;
        long tempTxTotalPacketsShare = mTxTotalPacketsShare;

        long nowTime = System.currentTimeMillis();
        long diffTime = nowTime - mMakeLogStartTime;

        // Window n closes once n * 1000 ms have passed since start; e.g. window 5 needs 5000 ms.
        // Only DATA_COLLECTION records a value.
        if (diffTime >= ((long) mCurWinNr) * 1000 * TR_TIME_WINDOW_GAP) {
            if(mTrState == TR_STATE_DATA_COLLECTION) {
                mCurWinNr++;
                complete = true;
                // RX value = RX packet delta × RX byte delta / TX packet delta; e.g. 10 × 4000 / 5
                // = 8000. With no TX packets the division is skipped.
                if(0L < (tempTxTotalPacketsShare - mTxTotalPacketsBase)) {
                    rx_traffic = (tempRxTotalPacketsShare - mRxTotalPacketsBase)
                            * (tempRxTotalDataSizeShare - mRxTotalDataSizeBaseTraffic)
                            / (tempTxTotalPacketsShare - mTxTotalPacketsBase);
                } else {
                    rx_traffic = (tempRxTotalPacketsShare - mRxTotalPacketsBase)
                            * (tempRxTotalDataSizeShare - mRxTotalDataSizeBaseTraffic);
                }
                // TX value = TX byte delta × TX packet delta / RX packet delta, with the same rule
                // when there are no RX packets.
                if(0L < (tempRxTotalPacketsShare - mRxTotalPacketsBase)) {
                    tx_traffic = (tempTxTotalDataSizeShare - mTxTotalDataSizeBaseTraffic)
                            * (tempTxTotalPacketsShare - mTxTotalPacketsBase)
                            / (tempRxTotalPacketsShare - mRxTotalPacketsBase);
                } else {
                    tx_traffic = (tempTxTotalDataSizeShare - mTxTotalDataSizeBaseTraffic)
                            * (tempTxTotalPacketsShare - mTxTotalPacketsBase);
                }

                // Past the array end the cycle is stopped instead of writing.
                if((mCurTrIdx >= mRxTrArray.length) || (mCurTrIdx >= mTxTrArray.length)) {
                    chkTrafficBehaviorCycleStop();
                    Log.e(TAG, "chkTrafficBehavior(): トラフィック変動量 保持エリア超過");
                } else {

                    // Values are stored cumulatively, so index k is the sum of windows 0..k.
                    if(1 <= mCurTrIdx) {
                        mRxTrArray[mCurTrIdx] = mRxTrArray[mCurTrIdx - 1] + rx_traffic;
                        mTxTrArray[mCurTrIdx] = mTxTrArray[mCurTrIdx - 1] + tx_traffic;
                    } else {
                        mRxTrArray[mCurTrIdx] = rx_traffic;
                        mTxTrArray[mCurTrIdx] = tx_traffic;
                    }

                    Log.d(TAG, "RxTraffic(" + (mCurTrIdx + 1) + "s), " + mRxTrArray[mCurTrIdx]
                            + ", (+" + rx_traffic + ")");
                    Log.d(TAG, "TxTraffic(" + (mCurTrIdx + 1) + "s), " + mTxTrArray[mCurTrIdx]
                            + ", (+" + tx_traffic + ")");

                    // Only sessions in the operation phase with the quality check enabled compare
                    // the window against the stored percentile.
                    if(mTrafficChkOperationFlg && mTrafficChkQualityCheckFlg)
                    {
                        TrafficBehaviorPercentileData trpercentileData = mTrafficOperation.
                                    getTrafficBehaviorPercentileData(mCurTrIdx);

                        if(null != trpercentileData)
                        {
                            long currentTraffic;
                            double percentileData;

                            if(TRAFFIC_AMOUNT_KIND_RX == mTrafficAmountKind) {
                                currentTraffic = mRxTrArray[mCurTrIdx];
                                percentileData = trpercentileData.mRx;
                            } else {
                                currentTraffic = mTxTrArray[mCurTrIdx];
                                percentileData = trpercentileData.mTx;
                            }

                            // QualityChecker runs only when the current cumulative value falls
                            // below the percentile; otherwise the window flag stays false.
                            if(currentTraffic < percentileData)
                            {
                                ArrayList<TrafficBehaviorTrdatData> trdatDataList = mTrafficOperation.
                                        getTrafficBehaviorTrdatData(mCurTrIdx);

                                if(null != trdatDataList)
                                {
                                    int listcount= 0;
                                    int trdatDataListSize = trdatDataList.size();
                                    if(0 < trdatDataListSize)
                                    {
                                        // The stored sessions' values at this window, plus the
                                        // current value as the last element, form QualityChecker's
                                        // input.
                                        double[] trArray = new double[trdatDataListSize+1];
                                        for (TrafficBehaviorTrdatData trdatData: trdatDataList) {
                                            if(TRAFFIC_AMOUNT_KIND_RX == mTrafficAmountKind) {
                                                trArray[listcount] = trdatData.mRx;
                                            } else {
                                                trArray[listcount] = trdatData.mTx;
                                            }
                                            listcount++;
                                        }
                                        trArray[trdatDataListSize] = currentTraffic;

                                        // Any exception is logged and the window flag stays false.
                                        try{
                                            mQualityCheckerRetArray[mCurTrIdx]
                                                = QualityChecker.work(trArray);

                                            Log.d(TAG, "QualityChecker.work()-ret: "
                                                        + mQualityCheckerRetArray[mCurTrIdx]);

                                            Log.d(TAG, "trArray:" + Arrays.toString(trArray));

                                            if(mQualityCheckerRetArray[mCurTrIdx])
                                            {
                                                mDeteriorationCnt += 1;
                                                if(mDeteriorationCnt >= mTrParam.mDegradationCount)
                                                {
                                                    Log.d(TAG,
                                                            "chkTrafficBehavior():"
                                                                    + " 劣化検知：暫定");
                                                }
                                            }
                                        }catch(Exception exception) {

                                            Log.w(TAG,"Exception1", exception);

                                            Log.w(TAG, "QualityChecker.work()-Exception");

                                            Log.w(TAG, "trArray:" + Arrays.toString(trArray));
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
        }else{
            // Ticks that come before the next window is due only show a debug Toast and record
            // nothing.
            if(AppOption.isDebug()){
                Toast.makeText(mContext,
                        "ﾄﾗﾌｨｯｸ変動量ﾁｪｯｸにおいて、算出回数に対して"
                                +"経過時間が不足しています",
                Toast.LENGTH_SHORT).show();
            }
            Log.w(TAG, "chkTrafficBehavior(): count unmatched");
        }

        // Once the tick count reaches the stop time, collection moves to END_DECISION; ticks keep
        // calling in, but no further windows are recorded.
        if((mTrState == TR_STATE_DATA_COLLECTION) &&
            (mSCycleNum >= mTrParam.mTrafficStopTime)) {
            Log.d(TAG, "chkTrafficBehavior(): 算出停止時間経過");
            mTrState = TR_STATE_END_DECISION;
        }

        // The bases move only when a window completed, so each window measures exactly the traffic
        // since the previous one.
        if(complete) {
            mRxTotalPacketsBase = tempRxTotalPacketsShare;
            mTxTotalPacketsBase = tempTxTotalPacketsShare;
            mRxTotalDataSizeBaseTraffic = tempRxTotalDataSizeShare;
            mTxTotalDataSizeBaseTraffic = tempTxTotalDataSizeShare;

            // The index is capped at TR_ARRAY_MAX - 1; reaching the cap stops the cycle.
            if(mCurTrIdx < (TR_ARRAY_MAX - 1)) {
                mCurTrIdx++;
            } else {
                Log.e(TAG, "chkTrafficBehavior(): トラフィック変動量 経過時間 最大値超過");
                chkTrafficBehaviorCycleStop();
            }
        }
    }

    /**
     * 通信数取得
     *         EFAILED = エラー発生<br>
     *           SUCCESS = バイト、パケット取得(正常)
     */
    public int getDataSize() {
        // Counters must not go down: a reading lower than the stored value returns EFAILED at once
        // and leaves the later counters unchanged.
        int ret = SUCCESS;

        long rx = getRxDataSize();

        if (rx >= mRxTotalDataSizeShare) {
            mRxTotalDataSizeShare = rx;
        } else {
            Log.d(TAG, "getDataSize(): Error mRxTotalDataSizeShare : " + rx);
            ret = EFAILED;
            return ret;
        }

        long tx = getTxDataSize();
        if (tx >= mTxTotalDataSizeShare) {
            mTxTotalDataSizeShare = tx;
        } else {
            Log.d(TAG, "getDataSize(): Error mTxTotalDataSizeShare : " + tx);
            ret = EFAILED;
            return ret;
        }

        // Packet counts always come from the device-wide totals, even when bytes come from the
        // mobile counters.
        long packetsRx = TrafficStats.getTotalRxPackets();
        if(packetsRx >= mRxTotalPacketsShare) {
            mRxTotalPacketsShare = packetsRx;
        } else {
            Log.d(TAG, "getDataSize(): Error mRxTotalPacketsShare : " + packetsRx);
            ret = EFAILED;
            return ret;
        }
        long packetsTx = TrafficStats.getTotalTxPackets();
        if(packetsTx >= mTxTotalPacketsShare) {
            mTxTotalPacketsShare = packetsTx;
        } else {
            Log.d(TAG, "getDataSize(): Error mTxTotalPacketsShare : " + packetsTx);
            ret = EFAILED;
            return ret;
        }

        Log.d(TAG, "getDataSize(): Size:RxDataSize = " + mRxTotalDataSizeShare
                            + "(byte)"
                            + " txDataSize = " + mTxTotalDataSizeShare
                            + "(byte)"
                            + " RxPackets = " + mRxTotalPacketsShare
                            + " txPackets = " + mTxTotalPacketsShare);

        return ret;
    }

    /**
     * Only the two voice package names read mobile-only bytes; every other name, 自動通信 included,
     * reads device-wide totals.
     */
    private long getRxDataSize() {
        long dataSize;
        if(mAppPackage.mPackageName.equals("音声着信") ||
            mAppPackage.mPackageName.equals("音声発信")) {
            dataSize = TrafficStats.getMobileRxBytes();
        } else {
            dataSize = TrafficStats.getTotalRxBytes();
        }
        return dataSize;
    }

    private long getTxDataSize() {
        long dataSize;
        if(mAppPackage.mPackageName.equals("音声着信") ||
            mAppPackage.mPackageName.equals("音声発信")) {
            dataSize = TrafficStats.getMobileTxBytes();
        } else {
            dataSize = TrafficStats.getTotalTxBytes();
        }
        return dataSize;
    }

    /**
     * ログ情報配列コンテントを初期化する。
     *
     * @param detailArray コンテント
     */
    private void clearDetailArray(final CMLogDetail[] detailArray) {
        // Resets the fields and keeps the slot objects, so no reallocation is needed.
        Log.d(TAG, "clearDetailArray()");
        for(int i = 0; i < LOG_RANGE_MAX; i++) {
            detailArray[i].mDateTime = null;
            detailArray[i].mUnalteredDataSize = 0;
            detailArray[i].mDataSize = 0;
            detailArray[i].mUnalteredTxDataSize = 0;
            detailArray[i].mTxDataSize = 0;
        }
    }

    /** 現在の通信状況を取得する。
     * @return 通信システム
     */
    public int getCommSystem() {
        // Returns -1 with no service or on an NPE, the same value used for an unknown system.
        if(mService != null){
            int[] commSystem;
            try {
                commSystem = SystemServices.getCommSystem(
                        mService, mAppPackage.mPackageName, mNetworkRoaming, false);
                return commSystem[1];
            } catch (NullPointerException e) {
                Log.d(TAG, "getCommSystem(): Err = " + e);
                return -1;
            }
        } else {
            Log.d(TAG, "getCommSystem(): mService null");
            return -1;
        }

    }

    public void clear() {
        // Without a service, makeLogDetail writes nothing and the start calls return EFAILED.
        mService = null;
    }

    /**
     * 通信ログ収集の解放処理<br>
     */
    public void releaseMakeLogResource() {
        Log.d(TAG, "releaseMakeLogResource()");
        // Safe to call repeatedly: once the timer is nulled, later calls do nothing.
        if (null != mRepeatTimer) {
            mRepeatTimer.cancel();
            Log.d(TAG, "releaseMakeLogResource(): Timer count " + mRepeatTimer.purge());
            mRepeatTimer = null;
        }
    }

    /**
     * ログ収集を定期的に実行する。
     */
    private void logRepeatTimerFired() {
        Log.d(TAG, "logRepeatTimerFired()");

        // Counts every handled tick, including failed ones; the study stop time and cycle stop
        // compare against this count.
        mSCycleNum++;/* 終了判定用変動量算出では加算する:0スタート */

        // While totals are still valid and the counters read correctly: write a row every mGap
        // ticks and advance the study.
        if ((mIsOutputTotalDataSize) && (0 == getDataSize())) {
            // With gap 10, rows are written on ticks 10, 20, 30 and so on.
            if (0 == (mSCycleNum % mGap)) {
                /* mGap＝gap=10の場合、1:0 2：0 3：0 4：0 5：0 6：0 7：0 8：0 9：0 10：１ */
                makeLogDetail();
            }

            if (mTrafficChkStudyFlg) {
                if ((TR_STATE_DATA_COLLECTION == mTrState)
                    || (TR_STATE_END_DECISION == mTrState)) {
                    chkTrafficBehavior();
                }
            }
        } else {
            Log.e(TAG, "logRepeatTimerFired(): Data size error.");

            // On a counter failure, other packages send a package-scoped log-destruction broadcast
            // and write no row, repeating on each later failing tick.
            if ((!(mAppPackage.mPackageName.equals("音声発信") ||
                    mAppPackage.mPackageName.equals("音声着信")))) {
                Intent intent = new Intent(
                        "com.lanretix.android.checker_android.MgrService.action_log_destruction");
                intent.setPackage(mContext.getPackageName());
                SendBroadcastWrapper.sendBroadcast(mContext, intent);
            } else {
                // Voice packages switch permanently to invalid totals; later ticks then always
                // take this branch and keep writing rows with DATA_SIZE_INVALID.
                mIsOutputTotalDataSize = false;

                if (0 == (mSCycleNum % mGap)) {
                    makeLogDetail();
                }
            }
            return;
        }
    }

    /**
     * 繰り返しタイマーのカウントアップを行う
     *
     */
    public void incrementRepeatTimerCount() {
        // Advances the tick count without reading counters or writing rows.
        mSCycleNum += 1;
    }

    private Handler.Callback mHandlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Log.d(TAG, "handleMessage(): " + msg);

            // Every message is reported as handled; message codes other than the timer's are
            // ignored.
            if (HANDLER_MESSAGE_LOG_REPEAT_TIMER_FIRED == msg.what) {
                logRepeatTimerFired();
            }

            return true;
        }
    };
}
