package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmTPMonitoring;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.catalog.TrafficBehaviorService;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.tp.TPData;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.nr.NrUtils;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.IgnoreExceptionThreadFactory;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData5G;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import java.util.concurrent.Executors;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,MgrServiceReceiver.FmsEventListener {

    private RepeatTimer mAutoLogRepeatTimer;
    private CatalogParameter mCatalogParam = new CatalogParameter();

    private WiFiQuality m_WifiQuality = null;

    CMLog mCmlogAutoLog;
    private boolean	mAutoSendTimeLoadCatalogResult = true;
    CMLogData		mCmlogData;

    private CommonLog mCommonLog;
    private MgrSendLog m_MgrSendLog;

    /**
     * Runs on the main looper, so autoLogRepeatTimerFired() always executes on the main thread,
     * whichever thread the repeat timer fires on.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d("MgrService", "handleMessage(): " + msg);
            switch (msg.what) {
                // 自動ログのリピートタイマー発火
                case 1:
                    autoLogRepeatTimerFired();
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * The timer is created once and reused; later calls schedule again on the same instance. The
     * period argument is passed straight through to RepeatTimer.
     */
    void setAutoLogRepeatTimer(long period) {
        Log.d("MgrService", "setAutoLogRepeatTimer()");
        if (null == mAutoLogRepeatTimer) {
            mAutoLogRepeatTimer = new RepeatTimer(true);
        }
        mAutoLogRepeatTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "AutoLogRepeatTimer.run(): Repeat timer fired.");
                // At most one message 1 is ever queued. If the main thread is still busy with an
                // earlier tick, the new tick is dropped rather than piling up.
                if (!mHandler.hasMessages(1)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    Log.d("MgrService", "AutoLogRepeatTimer.run(): Skip to send handler message.");
                }
            }
        }, 1000L, 1000L, period);
    }

    /**
     * The repeat count is raised on every tick, even when no detail is made. A detail is only made
     * when the log holds no data yet; any leftover data triggers the log destruction broadcast
     * instead.
     */
    private void autoLogRepeatTimerFired() {
        Log.d("MgrService", "autoLogRepeatTimerFired()");
        if (mCmlogAutoLog != null) {
            try {
                mCmlogAutoLog.incrementRepeatTimerCount();
                int logDetailCount = mCmlogAutoLog.getDataSize();
                if (logDetailCount == 0) {
                    mCmlogAutoLog.makeLogDetail();
                } else {
                    Log.e("MgrService", "autoLogRepeatTimerFired(): Data size error.");
                    Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
                    intent.setPackage(getPackageName());
                    SendBroadcastWrapper.sendBroadcast(this, intent);
                }
            } catch (NullPointerException exception){
                Log.d("MgrService", "autoLogRepeatTimerFired(): Err = " + exception);
            }
        }
    }

    /**
     * Without a catalog file this returns quietly, with no cfg_loaded or cfg_error broadcast. The
     * current mCatalogParam is replaced only when the new load reports catalogLoaded. Any other
     * outcome keeps the previous parameters and reaches the parse error handling below.
     */
    private void loadCatalogFile(boolean isSendAction) {
        Log.d("MgrService", "loadCatalogFile(): isSendAction = " + isSendAction);
        if (CatalogUtils.existCatalog(this) == false) {
            Log.d("MgrService", "loadCatalogFile(): do not have CatalogFile");
            return;
        }
        try {
            CatalogParameter catalogParam = CatalogUtils.loadCatalogFile(getApplicationContext());
            if (catalogParam.catalogLoaded) {
                mCatalogParam = catalogParam;

                startTrafficService();
                // The catalog save time is set only when no keep-log count exists, so an existing
                // count keeps its earlier save time.
                if (!LogFileUtil.existsKeepLogCount(this)){
                    CatalogUtils.setCatalogSaveTime(this);
                }
                // MM動作設定
                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                intent.putExtra("event", "cfg_loaded");
                intent.setPackage(getPackageName());
                SendBroadcastWrapper.sendBroadcast(this, intent);
                return;
            }
        } catch (ExceptionInInitializerError | NoClassDefFoundError e) {
            Log.e("MgrService", "loadCatalogFile()", e);
            initializeDataAndStopService(this);
            SharedPreferencesUtils.clearPreferenceCatalogError(this);
            AlarmRebootChecker.cancelRebootAlarm(this);
            return;
        } catch (KSLException e) {
            int errorCode = e.getErrorCode();
            Log.e("MgrService", "loadCatalogFile(): KSLException " + errorCode, e);
            // Only error code 5 wipes the local directory and the catalog error state. Every other
            // code just falls through to the parse error handling.
            if (5 == errorCode) {
                FileUtils.removeAll(FileUtils.getLocalDir(this));
                SharedPreferencesUtils.clearPreferenceCatalogError(this);
                AlarmRebootChecker.cancelRebootAlarm(this);
            }
        } catch (Exception e) {
            Log.e("MgrService", "loadCatalogFile()", e);
        }
        // When called ahead of the send-log alarm, a failure is only recorded in
        // mAutoSendTimeLoadCatalogResult and no cfg_error broadcast is sent.
        if (!isSendAction) {
            // パースエラー
            // MM動作設定
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intent.putExtra("event", "cfg_error");
            intent.setPackage(getPackageName());
            SendBroadcastWrapper.sendBroadcast(this, intent);
            Log.d("MgrService", "loadCatalogFile(): parse error");
        } else {
            mAutoSendTimeLoadCatalogResult = false;
            Log.d("MgrService", "loadCatalogFile(): parse error before sendlog alarm");
        }
    }

    /**
     * Returns true only when every feature is enabled. In that case the reboot alarm time is reset
     * to -1 and the alarm is cancelled. Otherwise the catalog reboot day is stored before the
     * reboot time is set, and cfg_checker_off is broadcast.
     */
    private boolean updateCheckerOnOff(Context context) {
        SharedPreferencesUtils.setCheckerEnable(context, mCatalogParam.isAllFeatureEnabled());
        if (!mCatalogParam.isAllFeatureEnabled()) {
            SharedPreferencesUtils.setCheckerRebootDay(context, mCatalogParam.paramCheckerRebootDay);
            AlarmRebootChecker.setRebootTime(context);
            // Checker ON/OFF設定
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intent.putExtra("event", "cfg_checker_off");
            intent.setPackage(context.getPackageName());
            SendBroadcastWrapper.sendBroadcast(context, intent);
            Log.d("MgrService", "updateCheckerOnOff(): false");
        } else {
            SharedPreferencesUtils.setCheckerRebootAlarmTime(context, -1);
            AlarmRebootChecker.cancelRebootAlarm(context);
            Log.d("MgrService", "updateCheckerOnOff(): true");
            return true;
        }
        return false;
    }

    /**
     * Each preference is forced to a fixed value: record count 200, deterioration percentage 20,
     * end judge time 5. Its skip flag becomes true only when the stored value differed and was
     * just overwritten. The same three numbers are passed to TrafficBehaviorService below, so
     * change them in both places together.
     */
    private void startTrafficService() {
        boolean skipGetTrafficRecordCount = false;
        if (200 != SharedPreferencesUtils.getTrafficRecordCount(this)) {
            SharedPreferencesUtils.setTrafficRecordCount(this, 200);
            skipGetTrafficRecordCount = true;
        }
        boolean skipGetDeteriorationJudgePercentage = false;
        if (20 != SharedPreferencesUtils.getDeteriorationJudgePercentage(this)) {
            SharedPreferencesUtils.setDeteriorationJudgePercentage(this, 20);
            skipGetDeteriorationJudgePercentage = true;
        }
        boolean skipGetLeaningEndJudgeTime = false;
        if (5 != SharedPreferencesUtils.getLeaningEndJudgeTime(this)) {
            SharedPreferencesUtils.setLeaningEndJudgeTime(this, 5);
            skipGetLeaningEndJudgeTime = true;
        }
        TrafficBehaviorService trafficBehaviorService = new TrafficBehaviorService(
                this,
                skipGetLeaningEndJudgeTime,
                skipGetTrafficRecordCount,
                skipGetDeteriorationJudgePercentage,
                new PackageInfo[0],
                200,
                5,
                20);
        // Runs as an AsyncTask on the shared cached pool, so the caller does not wait for it.
        trafficBehaviorService.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[0]);
    }

    private TelephonyDisplayInfo mTelephonyDisplayInfo;

    /**
     * サービス状態を取得する
     * Android 11以降有効
     * @return サービス状態, 未取得時は-1
     */
    public int getOverrideNetworkType() {
        // The API check is needed because getOverrideNetworkType() on TelephonyDisplayInfo exists
        // only from Android 11. Below that, or before any display info has arrived, -1 is
        // returned.
        if (null != mTelephonyDisplayInfo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int curConnectType = mTelephonyDisplayInfo.getOverrideNetworkType();
            Log.d("MgrService", "getOverrideNetworkType(): " + curConnectType);
            return curConnectType;
        }
        // サービス状態が通知されていない場合
        Log.d("MgrService", "getOverrideNetworkType(): no TelephonyDisplayInfo");
        return -1;
    }

    /**
     * Only state 1 re-arms the alarm, using the saved unrestricted span time. Any other state
     * leaves it unset.
     */
    public static void restoreRestrictSpanTimeAlarm(Context context) {
        int restoreState = SharedPreferencesUtils.getRestrictSpanTimeAlarmState(context);
        if(restoreState == 1) {
            MgrService.setRestrictSpanTimeAlarm(context, SharedPreferencesUtils.getUnrestrictSpanTime(context));
        }
    }

    private class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            Log.d("MgrService", "ConnectivityNetworkCallback.onAvailable()");
            // Reacts only to mobile networks. On those it records the APN, which getExtraInfo()
            // may return as null, and forces Wi-Fi quality measurement to stop.
            ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cMgr.getNetworkInfo(network);
            if (null != networkInfo) {
                if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                    // モバイルが接続されたタイミングで APN を保持しておく
                    String apn = networkInfo.getExtraInfo();
                    // APN取得時の状態を確認できるログを出力
                    Log.d("MgrService", "ConnectivityNetworkCallback.onAvailable(): APN = " + apn);
                    VolatilePreferences.setLastConnectedApn(apn);
                    if (null != m_WifiQuality) {
                        try {
                            m_WifiQuality.forceStopWiFiQualityForNotWifi();
                        } catch (NullPointerException e) {
                            Log.d("MgrService", "onAvailable(): " + e.getMessage());
                        }
                    } else {
                        Log.d("MgrService", "onAvailable(): WifiQuality already stopped.");
                    }
                }
            }
        }

    }
    private SignalStrengthsListener mSignalStrengthsListener;
    private SignalStrengthsPhoneStateListener mSignalStrengthsPhoneStateListener;
    private static int m_activeLogType = 1000;

    /**
     * One-shot listener: it unregisters itself after its first callback. The boost check is
     * skipped when a charge boost is already active.
     */
    private class SignalStrengthsListener extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d("MgrService", "onSignalStrengthsChanged(): " + signalStrength);
            if (!VolatilePreferences.getIsChargeBoosted()) {
                checkNrBoost(signalStrength);
            }
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.unregisterTelephonyCallback(mSignalStrengthsListener);
        }
    }

    /**
     * PhoneStateListener counterpart for Android 10 and 11, also one-shot: it stops listening with
     * LISTEN_NONE after the first callback.
     */
    private class SignalStrengthsPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d("MgrService", "onSignalStrengthsChanged(): " + signalStrength);
            if (!VolatilePreferences.getIsChargeBoosted()) {
                checkNrBoost(signalStrength);
            }
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * From Android 12 on, TelephonyCallback is used, with a new cached thread pool made for each
     * call. Android 10 and 11 use PhoneStateListener, and older versions register nothing.
     * Listener objects are created once and reused, so each call re-registers the same instance.
     * Any exception is only logged.
     */
    private void startListenSignalStrength() {
        Log.d("MgrService", "startListenSignalStrength()");
        try {
            if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telephonyManager) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (null == mSignalStrengthsListener) {
                            mSignalStrengthsListener = new SignalStrengthsListener();
                        }
                        telephonyManager.registerTelephonyCallback(
                                Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory()),
                                mSignalStrengthsListener);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (null == mSignalStrengthsPhoneStateListener) {
                            mSignalStrengthsPhoneStateListener = new SignalStrengthsPhoneStateListener();
                        }
                        telephonyManager.listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("MgrService", "startSignalStrength()", e);
        }
    }

    private void checkNrBoost(SignalStrength signalStrength) {
        if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
            // Index 1 of the returned array is used as the communication system.
            int[] systemInfos = SystemServices.getCommSystem(this, "", 0, false);
            int commSystem = systemInfos[1];
            CellSignalStrengthNr strengthNr = NrUtils.getCellSignalStrengthNr(signalStrength);
            // areaQualityInfo stays null when the signal strength carries no NR cell. That null is
            // passed on to CommonLog.checkNrBoost as is.
            AreaQualityInfo	areaQualityInfo = null;
            if(null != strengthNr) {
                areaQualityInfo = new AreaQualityInfo();
                areaQualityInfo.cellularData5G = new CellularData5G();
                areaQualityInfo. cellularData5G.ssRsrp = strengthNr.getSsRsrp();
                areaQualityInfo. cellularData5G.ssRsrq = strengthNr.getSsRsrq();
            }
            CommonLog.checkNrBoost(this, areaQualityInfo, commSystem, mDataActivity, mCatalogParam);
        }
    }
    // TP監視：モジュール
    private TPLog mTPLog;
    int mDataActivity = 0;

    // TP監視：開始
    public void startTPLog() {
        Log.d("MgrService", "startTPLog()");
        try {
            if(mCommonLog != null) {
                mCommonLog.prepareTPLog();
                mCommonLog.startHttpsDownloadForTPLog();
                mCommonLog.requestAreaQualityInfoForTPLog();
            } else {
                Log.d("MgrService", "startTPLog(): mCommonLog is null. TPLog failed.");
            }
        } catch (Exception e) {
            Log.d("MgrService", "startTPLog(): err = " + e);
        }
    }
    // TP監視：停止
    public void stopTPLog() {
        Log.d("MgrService", "stopTPLog()");
        try {
            TPData tpData = null;
            if (mTPLog != null) {
                tpData = mTPLog.resultTPLog();
            } else {
                Log.d("MgrService", "stopTPLog(): mTPLog is null.");
            }
            if (mCommonLog != null && tpData != null) {
                mCommonLog.stopTPLog(tpData);
            } else {
                Log.d("MgrService", "stopTPLog(): mCommonLog = " + mCommonLog + ". tpData = " + tpData + ". stopTPLog failed.");
            }
        } catch (Exception e) {
            Log.d("MgrService", "startTPLog(): err = " + e);
        }
    }
    /**
     * Every early return clears mCmlogData and the inner status, so a rejected measurement leaves
     * no partial data behind. A null location aborts only when LQC is unavailable; otherwise
     * saving goes on without it.
     */
    void saveForTPLog(LocationData locData) {
        Log.d("MgrService", "saveForTPLog()");
        Log.d("MgrService", "@@@ TP測定ログ保存");
        Context appContext = getApplicationContext();
        String reason;
        if(!CommonUtils.isCheckerLogAvailable(appContext)) {
            mCmlogData = null;
            clearInnerStatus();
            reason = "Checker log is unavailable.";
            Log.d("MgrService", "saveForTPLog(): " + reason);
            return;
        }
        if (null == locData) {
            if (!CommonUtils.isLqcAvailable()) {
                mCmlogData = null;
                getActiveLogType();
                clearInnerStatus();
                reason = "The GPS data is null.";
                Log.d("MgrService", "saveForTPLog(): " + reason);
                return ;
            }
        }
        if (SystemServices.checkAirPlaneModeOn(appContext)) {
            mCmlogData = null;
            clearInnerStatus();
            reason = "Airplane mode ON.";
            Log.d("MgrService", "saveForTPLog(): " + reason);
            return;
        }
        if(SystemServices.isAppStandby(appContext)) {
            mCmlogData = null;
            clearInnerStatus();
            reason = "AppStandby state.";
            Log.d("MgrService", "saveForTPLog(): " + reason);
            return;
        }
        if (null == mCmlogData || !mCmlogData.mDataEnable) {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): CMLog data does not exist.");
            return;
        }
        if (null != m_MgrSendLog && m_MgrSendLog.getSendLogStart()) {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): Sending log.");
            return;
        }
        // The auto-log saving flag is set only for the duration of createAllComList.
        if (null != m_MgrSendLog){
            m_MgrSendLog.setAutoLogSaving(true);
        }
        createAllComList(locData, mCmlogData, null, m_activeLogType);
        if (null != m_MgrSendLog){
            m_MgrSendLog.setAutoLogSaving(false);
        }
        // A send that started while saving, and is not a retry, moves the state to sending now
        // that the detail log exists.
        if (null != m_MgrSendLog && m_MgrSendLog.getSendLogStart() && !m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(appContext);
        }
        if (null != m_MgrSendLog) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }
        // The result fields must be copied out before mCmlogData is cleared below.
        int startCommSystem = mCmlogData.result.mStartCommSystem;
        int endCommSystem = mCmlogData.result.mCommSystem;
        int networkDeterioration = mCmlogData.result.mNetworkDeterioration;
        int connectTime = mCmlogData.result.mConnectTime;
        int errCode = mCmlogData.result.mStatusCode;
        String startTime = mCmlogData.result.mStartDateTime;
        String stopTime = mCmlogData.result.mEndDateTime;
        int dataActivity = mCmlogData.result.mDataActivity;
        mCmlogData = null;
        clearInnerStatus();

        if (null != m_MgrSendLog){
            Log.d("MgrService", "saveForTPLog(): MgrSendLog isRequestTypeRetry = " + m_MgrSendLog.isRequestTypeRetry());
            // The retry send check is made only for a non-retry request, so a retry never starts
            // another retry.
            if(!m_MgrSendLog.isRequestTypeRetry() && CheckJpUserUtils.checkAndStartRetrySend(appContext, startCommSystem, endCommSystem)) {
                Log.d("MgrService", "saveForTPLog(): log retry send start");
            }
        }
        // 終了時刻が取れない場合は現在時刻を監視開始時刻とする
        long timeInMillis = CMLog.getStringTime(stopTime);
        // getStringTime() returning 0 is treated as an unreadable end time. The next monitoring
        // alarm is then based on the current time.
        if (0 == timeInMillis) {
            timeInMillis = System.currentTimeMillis();
        }
        SharedPreferencesUtils.setTPMonitoringStartAlarmTime(appContext, timeInMillis);
        AlarmTPMonitoring.setAlarmTPMonitoring(appContext, mCatalogParam);
    }

    public static class WiFiLogInfo {
        public Intent intent;
        public String curTimeStr;
        public long curTime;
    }

    public static class LocationHandlerThread extends HandlerThread {
        public LocationHandlerThread() {
            super("LocationHandlerThread");
        }
    }

    /**
     * OK is the only success value. Every NG_ value names why stopping or collecting a log failed.
     */
    static public enum StopLogResult {
        OK,
        NG_SAVE_ERROR,
        NG_LOG_REMOVE_ERROR,
        NG_NOT_CHEISER,
        NG_LOG_ENABLE_OFF,
        NG_REACHED_MAX,
        NG_CM_START_ERROR,
        NG_CM_STOP_ERROR,
        NG_NOT_STARTED,
        NG_DATA_SAVER,
        NG_STOP_LOG_BAD_STATE,
        NG_STOP_LOG_FAILED,
        NG_END_TIME_ELAPSED,
        NG_LOG_COLLECTION_PROHIBITION,
        NG_GET_LOG_DETAIL_BAD_STATE,
        NG_GET_LOG_DETAIL_FAILED,
        NG_MGR_SERVICE_IS_NULL,
        NG_SERVICE_NOT_STARTED,
        NG_ALREADY_COLLECTING,
        NG_SENDING_LOG,
        NG_APP_STANDBY,
        NG_ERROR_BEFORE_DOWNLOAD,
        NG_FORCED_STOP,
        NG_NOT_WIFI,
        NG_TIMEOUT_AND_NOT_WIFI,
        NG_NO_LOGGING_FLAG,
        NG_OTHERS
    }

    /**
     * OK is the only success value. Every NG_ value names why starting a log was refused.
     */
    static public enum StartLogResult {
        OK,
        NG_REACHED_MAX,
        NG_ALREADY_COLLECTING,
        NG_LOG_ENABLE_OFF,
        NG_DURING_GUARD_TIME,
        NG_RATE_RESTRICT,
        NG_CHECKER_LOG_OFF,
        NG_SENDING_LOG,
        NG_DATA_SAVER,
        NG_AIR_PLANE_MODE,
        NG_APP_STANDBY,
        NG_NOT_CHEISER,
        NG_CATALOG_NOT_LOADED,
        NG_ROAMING,
        NG_NOT_JP_USER,
        NG_LOG_COLLECTION_PROHIBITION,
        NG_GPS_DISABLED,
        NG_GPS_REACHED_MAX,
        NG_NO_COMM,
        NG_MGR_SERVICE_NOT_RUNNING,
        NG_CM_START_ERROR,
        NG_ALL_OFF,
        NG_ALREADY_MONITORING,
        NG_OTHERS
    }
}
