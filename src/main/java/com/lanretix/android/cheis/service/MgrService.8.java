package com.lanretix.android.cheis.service;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.TrafficBehaviorService;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.wifi.WiFiApInfo;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {

    private CatalogParameter mCatalogParam = new CatalogParameter();
    private RepeatTimer mAutoLogRepeatTimer;
    private boolean mRestrictStartLog;
    private boolean mRoaming = false;
    private MgrSendLog m_MgrSendLog;
    private Timer m_logTimer;
    private Timer m_StopLogTimer = null;

    /**
     * Runs on the main looper. Message 1 is the auto-log repeat tick, and getCMLogData removes any
     * pending ones when it takes the auto-log data.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.d("MgrService", "handleMessage(): " + message);
            if (message.what == 1) {
                MgrService.this.autoLogRepeatTimerFired();
            }
            return true;
        }
    });

    // 1000 while no log is active
    private static int m_activeLogType = 1000;

    public static class WiFiLogInfo {
        public Intent intent;
        public long curTime;
        public String curTimeStr;
    }

    /**
     * Builds and saves one Wi-Fi log from the intent. Every early return leaves m_activeLogType at
     * 1000 or, through clearInnerStatus, resets it to 1000.
     */
    private StopLogResult createWifiLog(Intent intent) {
        Log.d("MgrService", "createWifiLog()");

        WiFiLogInfo info = new WiFiLogInfo();
        info.intent = intent;

        if (!isRunningState()) {
            m_activeLogType = 1000;
            Log.d("MgrService", "createWifiLog():  skipped by non ready state !");
            return StopLogResult.NG_SERVICE_NOT_STARTED;
        }

        // Collection is refused only when both disable flags are set. Either flag alone lets the
        // log proceed.
        if (mDisabledStartLogCatalogVersion == true && mDisabledStartLogGPSLocation == true) {
            m_activeLogType = 1000;
            Log.d("MgrService", "createWifiLog(): skipped by startLog disabled flag is on !");
            return StopLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        if (m_running == true) {
            m_activeLogType = 1000;
            Log.d("MgrService", "createWifiLog(): skipped by already running !");
            return StopLogResult.NG_ALREADY_COLLECTING;
        }
        {
            // Set before any other work so a concurrent start is refused with
            // NG_ALREADY_COLLECTING. clearInnerStatus is what sets it back to false.
            m_running = true;

            CMLogData cmlogdata = new CMLogData();
            cmlogdata.result = new CMLogResult();
            cmlogdata.detail = new ArrayList<>();

            // ログ生成ここから
            long curTime = System.currentTimeMillis();
            info.curTime = curTime;
            Calendar cal = Calendar.getInstance();
            Date date = new Date(curTime);
            cal.setTimeInMillis(curTime);
            int msec = cal.get(Calendar.MILLISECOND);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

            // The timestamp gets one extra digit for tenths of a second. For msec 456 that is '4'.
            // For msec 45, charAt(0) would wrongly give '4', so anything under 100 gets '0'.
            if (msec < 100) {
                info.curTimeStr = sdf.format(date) + "0";
            } else {
                info.curTimeStr = sdf.format(date) + Integer.toString(msec).charAt(0);
            }

            // A log send already in progress wins: this log is dropped and the state is reset.
            if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
                if (m_log != null) {
                    m_log.clearLog();
                }
                clearInnerStatus();
                Log.d("MgrService", "createWifiLog(): log sending");
                return StopLogResult.NG_SENDING_LOG;
            }

            WiFiApInfo apInfo = new WiFiApInfo(getApplicationContext());
            apInfo.setWiFiApInfo(SystemServices.getApScanResult(this), cmlogdata.result, info);

            // The saving flag is raised only around the write in createAllComList.
            if (m_MgrSendLog != null) {
                m_MgrSendLog.setWiFiIntentLogSaving(true);
            }
            StopLogResult result = createAllComList(null, cmlogdata, info, m_activeLogType);
            if (m_MgrSendLog != null) {
                m_MgrSendLog.setWiFiIntentLogSaving(false);
            }
            // A send that started while the log was being written is picked up here, after the
            // saving flag is cleared.
            if ((m_MgrSendLog != null) && m_MgrSendLog.getSendLogStart()) {
                changeStateToSendLog(getApplicationContext());
            }
            if (m_MgrSendLog != null) {
                m_MgrSendLog.mLogListener.onCreatedDetailLog();
            }

            clearInnerStatus();

            if (AppOption.isDebug()) {
                final Context context = getApplicationContext();
                Log.d("MgrService", "-端末内の無線ログ保持件数-データ通信、音声通話、自動通信測定 ="
                        + SharedPreferencesUtils.getLogCount(context, "log_count_data"));
                Log.d("MgrService", "-端末内の無線ログ保持件数-Wi-Fi接続/切断=" + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_intent"));
                Log.d("MgrService", "-端末内の無線ログ保持件数-Wi-Fi体感=" + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_quality"));
            }
            Log.d("MgrService", "WiFiインテント暗号化終了契機");
            Log.d("MgrService", "WiFiインテント保存完了");

            Log.d("MgrService", "createWifiLog(): " + result);
            return result;
        }
    }

    private boolean mDisabledStartLogGPSLocation;
    private boolean mDisabledStartLogCatalogVersion;

    int m_lastPhoneConnectionState = -1;

    boolean m_logging = false;
    boolean m_running;

    CMLog m_log;
    CMLog mCmlogAutoLog;
    CMLogData mCmlogData;

    /**
     * Only auto-log type 9 is restarted. Reaching the maximum count turns off both debug
     * continuous flags instead of arming the alarm.
     */
    void restartDebugContinuousAutoLog(int logType) {
        if (logType != 9) {
            return;
        }

        if (SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            boolean isAutoLogCountReachedMax = LogFileUtil.isAutoLogCountReachedMax(getApplicationContext(), logType, mCatalogParam);
            if (isAutoLogCountReachedMax) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(this, false);
                return;

            }
            AlarmAutoLog.setAlarmAutoLog(this, null, false);
        }
    }
///////////////////////////////////////////////
//// ログファイル生成

    void clearInnerStatus() {
        // Resets all per-log state. GpsCounter is called before m_activeLogType goes back to 1000
        // so it still sees the type that was active.
        Log.d("MgrService", "start - clearInnerStatus()");
        stopObservation();

        m_logging = false;
        m_running = false;
        disabledStartLogGPSLocation(false);
        GpsCounter.setGpsPositioning(false, m_activeLogType);

        m_activeLogType = 1000;

        stopTimoutTimer();
        stopCallLogTimer();

        CMLogData logData = new CMLogData();
        if (m_log != null) {
            m_log.stopLog(logData);
            m_log.clearTrafficStudyData();
            m_log.clearLog();
        }

        // After this, mCmlogAutoLog is null, so getCMLogData does nothing until a new auto log is
        // created.
        if (mCmlogAutoLog != null) {
            try {
                mCmlogAutoLog.clearLog();
                mCmlogAutoLog.clear();
                mCmlogAutoLog = null;
            } catch (NullPointerException e) {
                Log.d("MgrService", "clearInnerStatus(): Err = " + e);
            }
        }
        Log.d("MgrService", "end - clearInnerStatus()");
    }

    /**
     * Takes the auto-log result into mCmlogData only once. mDataEnable true marks it as taken, and
     * any later call falls into the end1 branch.
     */
    private void getCMLogData(boolean isNeedMakeLogDetail) {
        Log.d("MgrService", "getCMLogData(): isNeedMakeLogDetail = " + isNeedMakeLogDetail);
        Log.d("MgrService", "thread name:" + Thread.currentThread().getName());
        if ((mCmlogAutoLog != null) &&
                (mCmlogData != null) && (mCmlogData.mDataEnable == false)) {
            // Stops the repeat timer and drops queued ticks so no further auto-log step runs after
            // the data is taken.
            if (mAutoLogRepeatTimer != null) {
                mAutoLogRepeatTimer.cancel();
                mAutoLogRepeatTimer = null;
            }
            mHandler.removeMessages(1);
            try {
                if (isNeedMakeLogDetail) {
                    mCmlogAutoLog.makeLogDetailOneLine();
                }
                {
                    int ret = mCmlogAutoLog.stopLog(mCmlogData);
                    // A positive return is treated as failure. mDataEnable stays false, so a later
                    // call can try again.
                    if (ret > 0) {
                        Log.d("MgrService", "end2 - getCMLogData()");
                        return;
                    }
                }

                int ret = mCmlogAutoLog.getLogDetail(mCmlogData);
                if (ret > 0) {
                    Log.d("MgrService", "end3 - getCMLogData()");
                    return;
                }
                mCmlogData.mDataEnable = true;
            } catch (NullPointerException e) {
                Log.d("MgrService", "getCMLogData(): Err = " + e);
            }
        } else {
            Log.d("MgrService", "end1 - getCMLogData()");
        }
        return;
    }

    /**
     * Needs m_log to be non-null. The task runs on the shared cached thread pool, not on the
     * caller's thread.
     */
    void trafficBehaviorDataUpdate() {
        Log.d("MgrService", "start - trafficBehaviorDataUpdate()");
        TrafficBehaviorService task = new TrafficBehaviorService(getApplicationContext(), m_log.getTrafficBehaviorData());
        task.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[0]);
        Log.d("MgrService", "end - trafficBehaviorDataUpdate()");
    }

    private void stopTimoutTimer() {
        Log.d("MgrService", "start - stopTimoutTimer()");
        if (m_logTimer != null) {
            m_logTimer.cancel();
            m_logTimer = null;
        }
        Log.d("MgrService", "end1 - stopTimoutTimer()");
    }

    private void stopCallLogTimer() {
        Log.d("MgrService", "start - stopCallLogTimer()");
        if (m_StopLogTimer != null) {
            m_StopLogTimer.cancel();
            m_StopLogTimer = null;
        }
        Log.d("MgrService", "end1 - stopCallLogTimer()");
    }

    /**
     * Starts a voice-call log. Every refusal first records the call state in
     * m_lastPhoneConnectionState.
     */
    public StartLogResult phoneStateStartLog(int state) {
        Log.d("MgrService", "phoneStateStartLog()");
        PackageInfo info;
        StartLogResult result;
        String type = "音声着信";

        Log.d("MgrService", "@@@ 音声ログ開始");

        if (CommonUtils.isCheckerLogAvailable(this) == false) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): Checker log is unavailable.");
            return StartLogResult.NG_NOT_CHEISER;
        }
        if (CommonUtils.isLqcAvailable()) {
            m_lastPhoneConnectionState = state;
            return StartLogResult.NG_OTHERS;
        }

        if (m_running == true) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): Already Running.");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }

        if (mDisabledStartLogCatalogVersion == true && mDisabledStartLogGPSLocation == true) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): DisabledStartLogCatalogVersion or DisabledStartLogGPSLocation");
            return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        int[] mState = SystemServices.getCommSystem(getApplicationContext(), "音声着信", -1, true);
        // Slot 1 being -1 means there is no communication system, and no log is started.
        if (mState[1] == -1) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): CMLogDetail.NO_COMM");
            return StartLogResult.NG_NO_COMM;
        }
        // RINGING is log type 0 and OFFHOOK is type 1. Any other state passes a null type and
        // leaves m_activeLogType as it was.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            m_activeLogType = 0;
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            m_activeLogType = 1;
            type = "音声発信";
        } else {
            type = null;
        }

        info = new PackageInfo(type, type);

        info.setData(this.getApplicationContext(), 2);
        result = startLog(info);
        // If startLog failed but a log is still marked running, a destruction broadcast is sent
        // instead of resetting the type here.
        if (result != StartLogResult.OK) {
            if (m_running == true) {
                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
                intent.setPackage(getPackageName());
                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);
            } else {
                m_activeLogType = 1000;
            }
        }

        Log.d("MgrService", "phoneStateStartLog(): " + result);
        return result;
    }

    /**
     * Finishes a call log: saves it, updates the rate-restriction count, reports the result, then
     * resets the state.
     */
    void saveForHomeLog(LocationData curPosData, CMLogData evLog) {
        Log.d("MgrService", "saveForHomeLog()");

        Log.d("MgrService", "@@@ ユーザーログ保存");
        final Context context = getApplicationContext();

        if (CommonUtils.isCheckerLogAvailable(context) == false) {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    3,
                    null);
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForHomeLog(): Checker log is unavailable.");
            return;
        }

        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart() == true) {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    18,
                    null);
            if (m_log != null) {
                m_log.clearLog();
            }
            clearInnerStatus();
            Log.d("MgrService", "saveForHomeLog(): Send Log running.");
            return;
        }

        if (m_MgrSendLog != null) {
            m_MgrSendLog.setDataLogSaving(true);
        }
        StopLogResult result = createAllComList(curPosData, evLog, null, m_activeLogType);
        if (m_MgrSendLog != null) {
            m_MgrSendLog.setDataLogSaving(false);
        }

        // A retry request does not switch the service into send-log state.
        if ((m_MgrSendLog != null) && m_MgrSendLog.getSendLogStart() && !m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(context);
        }
        if (m_MgrSendLog != null) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        m_running = false;

        // Counts saved home logs. With a catalog limit of 3 and a stored count of 2, the new count
        // is 3, which arms the restriction alarm and clears the unrestricted count.
        int logRestrictSpanCountHome =
                SharedPreferencesUtils.getLogRestrictSpanCountHome(context) + 1;
        SharedPreferencesUtils.setLogRestrictSpanCountHome(context, logRestrictSpanCountHome);

        final int mCatalogParamLogRestrictSpanCountHome =
                mCatalogParam.paramLogRestrictSpanCountHome;
        Log.d("MgrService", "saveForHomeLog(): mRoaming=" + mRoaming + " restrictSpanCount="
                + logRestrictSpanCountHome + " logLimitCount=" + mCatalogParamLogRestrictSpanCountHome);

        if (mCatalogParamLogRestrictSpanCountHome <= logRestrictSpanCountHome) {
            mRestrictStartLog = setRestrictSpanTimeAlarm(context);
            Log.d("MgrService", "saveForHomeLog(): 無線情報取得間隔 フラグ変更 -> " + mRestrictStartLog);
            LogFileUtil.clearUnrestrictLogCount(context);
        }

        if (result == StopLogResult.OK) {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    DebugIntent.convertStopLogResult(result),
                    SharedPreferencesUtils.getUnrestrictSpanTime(this)
            );
        } else {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    DebugIntent.convertStopLogResult(result),
                    null
            );
        }

        // Started before clearTrafficStudyData in the next step, and this order is kept.
        trafficBehaviorDataUpdate();

        m_log.clearTrafficStudyData();

        disabledStartLogGPSLocation(false);
        // Uses the type of the log just finished, so it must run before the reset below.
        GpsCounter.setGpsPositioning(false, m_activeLogType);

        // Captured before the reset so that the debug restart can choose between incoming and
        // outgoing.
        final int previousLogType = m_activeLogType;

        m_activeLogType = 1000;

        // A retry send is started only when this save was not itself a retry request.
        if (m_MgrSendLog != null &&
                !m_MgrSendLog.isRequestTypeRetry() &&
                CheckJpUserUtils.checkAndStartRetrySend(context,
                        evLog.result.mStartCommSystem, evLog.result.mCommSystem)) {
            Log.d("MgrService", "saveForHomeLog(): log retry send start");
        }
        restartDebugContinuousCallLog(previousLogType);
    }

    /**
     * In debug continuous mode, starts the next call log through an FMS event broadcast, until the
     * user-log count reaches its maximum.
     */
    void restartDebugContinuousCallLog(int previousLogType) {
        if (SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            boolean isUserLogCountReachedMax = LogFileUtil.isUserLogCountReachedMax(this, mCatalogParam);
            if (isUserLogCountReachedMax) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                return;
            }
            Intent logStartIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");

            // 0 is an incoming call; anything else restarts as an outgoing call
            logStartIntent.putExtra("event",
                    previousLogType == 0 ? "debug_ringing_log_start" : "debug_offhook_log_start");

            logStartIntent.setPackage(getPackageName());
            SendBroadcastWrapper.sendBroadcast(this, logStartIntent);
        }
    }

    /**
     * Reasons a log start can be refused. Only OK means collection began.
     */
    public enum StartLogResult {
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
