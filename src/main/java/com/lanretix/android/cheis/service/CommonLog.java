/*
 * Runs the measurement logs kept by MgrService: it asks AQIGetter for area quality information,
 * waits for it with a handler timeout, then starts or finishes a log by writing into the service's
 * CMLogData, CMLog and download objects. Log types 9, 17, 18 and the shared type 11 go through
 * setAreaQualityInfoForAutoLog into an HTTP or HTTPS download whose result comes back in
 * stopAutoLog; types 0 and 1 go through getAreaQualityInfo and setAreaQualityInfoForHomeLog; type
 * 12 records an out-of-service snapshot from inside the auto callback. A TP log needs prepareTPLog
 * first, after which three separate completions each set a flag under a lock, and the last of them
 * triggers the save. One isAQIRequestWaiting flag marks the outstanding request for every log
 * kind, and clear() cancels every pending timeout. Static helpers pick a location from the area
 * information and switch the NR and charge boost states together with their alarms.
 */
package com.lanretix.android.cheis.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.alarm.AlarmChargeBoostLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.battery.BatteryInfo;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLogHttp;
import com.lanretix.android.cheis.dl.DownloadFileAutoLogHttps;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.tp.TPData;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.telephony.nr.NrUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.AQIGetter;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;

public class CommonLog {
    private static final String TAG = "CommonLog";
    /**
     * Counted in seconds and turned into milliseconds where it is posted, so every AQI wait runs
     * 30 × 1000 = 30,000 ms before its timeout runnable fires.
     */
    private static final int AQI_WAIT_TIME = 30; // AQI待受タイムアウト
    /**
     * Half-width in milliseconds of the window around areaQualityInfo.time that a last-known
     * location must fall into; 5 × 1000L gives ±5,000 ms.
     */
    private static final long VALID_RANGE_OF_LOCATION_TIME = 5 * 1000L; // 共有ログ位置情報の有効時間幅
    /**
     * Guards the three TP completion flags, so that exactly one of the three completing calls sees
     * the other two already set and runs saveForTPLog.
     */
    private static final Object SAVE_FOR_TP_LOG_LOCK_OBJECT = new Object();  // TPログ保存のロックオブジェクト
    /**
     * Held by both the TP AQI callback and the TP timeout runnable; each of them clears
     * isAQIRequestWaiting inside it, so only one of them goes on to setAreaQualityInfoForTPLog.
     */
    private static final Object AQI_FOR_TP_LOG_LOCK_OBJECT = new Object();  // AQI取得(TPログ)のロックオブジェクト

    /**
     * The owning service; almost all log state (active log type, mCmlogData, mCmlogAutoLog, the
     * handler and the timing fields) lives there and is changed from here.
     */
    private final MgrService mMgrService;
    private final CatalogParameter mCatalogParam;
    private final OutOfServiceLog mOutOfServiceLog;
    /**
     * Created once in the constructor and used for every area-information request and for the
     * sharing listener.
     */
    private final AQIGetter mAQIGetter;

    // AQI待受タイムアウト(自動測定)
    private final Runnable mAQIWaitTimeRunnableForAutoLog = new Runnable() {
        // Fires when no auto or boost result has arrived within the wait. It does nothing unless
        // the active type is still 9, 17 or 18, so a log that has already moved on to another type
        // is left alone.
        public void run() {
            Log.d(TAG, "mAQIWaitTimeRunnableForAutoLog.run(): AQI wait timeout");
            Log.d(TAG, "@@@ エリア情報取得タイムアウト(自動測定)");
            if ((mMgrService.getActiveLogType() == 9) ||
                    (mMgrService.getActiveLogType() == 17) ||
                    (mMgrService.getActiveLogType() == 18)) {
                if (mMgrService.getActiveLogType() == 9) {
                    // Auto log type 9 reports through the auto-log broadcast; types 17 and 18
                    // report through the boost-log broadcast with kind 1 and kind 2, the same
                    // pairing used throughout this class.
                    DebugIntent.sendAutoLogStopFailureBroadcast(mMgrService, 33);
                } else if (mMgrService.getActiveLogType() == 17) {
                    DebugIntent.sendBoostLogStopFailureBroadcast(mMgrService, 1, 33);
                } else if (mMgrService.getActiveLogType() == 18) {
                    DebugIntent.sendBoostLogStopFailureBroadcast(mMgrService, 2, 33);
                }
                // Cleared first so that a result arriving after the timeout is dropped by the
                // callback's isAQIRequestWaiting check.
                isAQIRequestWaiting = false;
                mMgrService.clearInnerStatus();
                // Reads the active type again after clearInnerStatus and passes that value on.
                mMgrService.restartDebugContinuousAutoLog(mMgrService.getActiveLogType());
            } else {
                return;
            }
        }
    };

    // AQI結果受取(自動測定)
    private final AQIGetter.AQICallback mAQICallbackForAutoLog = new AQIGetter.AQICallback() {
        @Override
        public void callback(AreaQualityInfo areaQualityInfo) {
            Log.d(TAG, "mAQICallbackForAutoLog.callback()");
            // The timeout is removed before any check, so even a result that is then ignored also
            // cancels the pending timeout.
            mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForAutoLog);
            // Only a pending request from log type 9, 17 or 18 is processed; a stale result, or
            // one that arrives after the timeout already cleared the flag, returns here.
            if (((mMgrService.getActiveLogType() != 9) &&
                    (mMgrService.getActiveLogType() != 17) &&
                    (mMgrService.getActiveLogType() != 18) ) ||
                    !isAQIRequestWaiting) {
                return;
            }
            isAQIRequestWaiting = false;
            Log.d(TAG, "@@@ エリア情報取得完了(自動測定)");
            // Index 1 of the array returned by getCommSystem is taken as the communication-system
            // code; it is adjusted again below by the private getCommSystem before it is stored.
            int commSys = SystemServices.getCommSystem(mMgrService,
                    "",
                    0,
                    false)[1];

            // The NR boost check is skipped while a charge boost is active, so NR boost is never
            // switched on over a running charge boost from this path.
            if(!VolatilePreferences.getIsChargeBoosted()) {
                checkNrBoost(mMgrService, areaQualityInfo, commSys, mMgrService.mDataActivity, mCatalogParam);
            }
            // For type 9 only, an out-of-service reading can switch the active type to 12 before
            // the next check.
            if (mMgrService.getActiveLogType() == 9) {
                changeLogType(areaQualityInfo);
            }

            // Because the entry check admits only 9, 17 and 18, this branch runs when
            // changeLogType has just switched type 9 to 12. It records the out-of-service snapshot
            // in place of an HTTP measurement and reports the outcome.
            if (mMgrService.getActiveLogType() == 12) {
                MgrService.StopLogResult stopResult = stopOutOfServiceLog(areaQualityInfo);
                DebugIntent.sendOutOfServiceLogStopBroadcast(mMgrService,
                        DebugIntent.convertLogType(12),
                        DebugIntent.convertStopLogResult(stopResult));
                return;
            }
            // Normal path: the result starts the HTTP measurement for this log.
            setAreaQualityInfoForAutoLog(areaQualityInfo, commSys);
        }
    };

    // AQI待受タイムアウト(ユーザーログ)
    private final Runnable mAQIWaitTimeRunnableForHomeLog = new Runnable() {
        // Home-log counterpart of the auto timeout; it acts only while the active type is 0 or 1
        // and ends the log without saving.
        public void run() {
            Log.d(TAG, "mAQIWaitTimeRunnableForHomeLog.run(): AQI wait timeout");
            Log.d(TAG, "@@@ エリア情報取得タイムアウト(ユーザーログ)");
            if ((mMgrService.getActiveLogType() == 0) ||
                    (mMgrService.getActiveLogType() == 1)) {
                DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 33, null);
                isAQIRequestWaiting = false;
                // Undoes what getAreaQualityInfo and the log start set up: the running flag, the
                // traffic data, the GPS location block and the GPS positioning mark, then sets the
                // idle type 1000.
                mMgrService.m_running = false;
                mMgrService.trafficBehaviorDataUpdate();
                mMgrService.m_log.clearTrafficStudyData();
                mMgrService.disabledStartLogGPSLocation(false);
                // The type is read before setActiveLogType(1000) overwrites it, so GpsCounter and
                // the restart both get the home log type and not 1000.
                int logType = mMgrService.getActiveLogType();
                GpsCounter.setGpsPositioning(false, logType);
                mMgrService.setActiveLogType(1000);
                mMgrService.restartDebugContinuousCallLog(logType);
            } else {
                return;
            }
        }
    };

    // AQI結果受取(ユーザーログ)
    private final AQIGetter.AQICallback mAQICallbackForHomeLog = new AQIGetter.AQICallback() {
        public void callback(AreaQualityInfo areaQualityInfo) {
            Log.d(TAG, "mAQICallbackForHomeLog.callback()");
            // As in the auto callback, the timeout is cancelled before the result is checked.
            mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForHomeLog);
            // Accepts only a pending request from type 0 or 1; anything else, or a result after
            // the timeout fired, is ignored.
            if (((mMgrService.getActiveLogType() != 0) &&
                    (mMgrService.getActiveLogType() != 1)) ||
                    !isAQIRequestWaiting) {
                return;
            }
            isAQIRequestWaiting = false;
            Log.d(TAG, "@@@ エリア情報取得完了(ユーザーログ)");
            setAreaQualityInfoForHomeLog(areaQualityInfo);
        }
    };

    // AQI結果受取(共有ログ)
    private final AQIGetter.AQICallback mAQISharingCallback = new AQIGetter.AQICallback() {
        @Override
        public void callback(AreaQualityInfo areaQualityInfo) {
            // Results pushed by other apps are passed on only while this class is registered; this
            // callback does not use isAQIRequestWaiting or any timeout, so it does not touch the
            // single pending-request state.
            Log.d(TAG, "mAQISharingCallback.callback(): " + areaQualityInfo);
            if (isAQIShareWaiting) {
                mMgrService.onActionSharedLocation(areaQualityInfo);
            }
        }
    };

    // AQI結果受取(TPログ)
    private final AQIGetter.AQICallback mAQICallbackForTPLog = new AQIGetter.AQICallback() {
        @Override
        public void callback(AreaQualityInfo areaQualityInfo) {
            Log.d(TAG, "mAQICallbackForTPLog.callback()");
            // Runs under the same lock as the TP timeout, so the check of isAQIRequestWaiting and
            // its clearing cannot interleave with the timeout; whichever gets in first wins and
            // the other returns.
            synchronized (AQI_FOR_TP_LOG_LOCK_OBJECT) {
                mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForTPLog);
                if ((mMgrService.getActiveLogType() != 19) ||
                        !isAQIRequestWaiting) {
                    return;
                }
                isAQIRequestWaiting = false;
                Log.d(TAG, "@@@ エリア品質情報取得完了(TP)");
                int commSys = SystemServices.getCommSystem(mMgrService,
                        "",
                        0,
                        false)[1];
                setAreaQualityInfoForTPLog(areaQualityInfo, commSys);
            }
        }
    };

    // AQI待受タイムアウト(TPログ)
    private final Runnable mAQIWaitTimeRunnableForTPLog = new Runnable() {
        public void run() {
            // When the TP wait expires, the TP log is still saved, only with no area information.
            Log.d(TAG, "mAQIWaitTimeRunnableForTPLog.run(): AQI wait timeout");
            Log.d(TAG, "@@@ エリア情報取得タイムアウト(TP測定ログ)");
            synchronized (AQI_FOR_TP_LOG_LOCK_OBJECT) {
                // If the callback has already handled the result, isAQIRequestWaiting is false and
                // this returns, so the save is never triggered twice from the AQI side.
                if ((mMgrService.getActiveLogType() != 19) ||
                        !isAQIRequestWaiting) {
                    return;
                }
                isAQIRequestWaiting = false;
                int commSys = SystemServices.getCommSystem(mMgrService,
                        "",
                        0,
                        false)[1];
                // AQIなしでTPログ保存
                setAreaQualityInfoForTPLog(null, commSys);
            }
        }
    };

    /**
     * Set by every request method (auto, home, TP) and cleared by whichever of callback, timeout
     * or clear() comes first; one flag serves every request kind.
     */
    private boolean isAQIRequestWaiting;
    /**
     * Holds the home log's data between getAreaQualityInfo and the home callback;
     * setAreaQualityInfoForHomeLog ends the log early when it is still null.
     */
    private CMLogData mUserCmLogData;
    /**
     * True only between a successful registerSharingAreaQualityInfoListener and the next
     * unregister; it gates the sharing callback and blocks a second registration.
     */
    private boolean isAQIShareWaiting;

    // TPログ用フラグ (true: 保存完了 / false: 保存未)
    private boolean mIsTPCompletedForAQI;
    /**
     * Each TP flag is set to true only in its own method (setAreaQualityInfoForTPLog,
     * stopTPLogForHttps, stopTPLog), and all three are reset together only in prepareTPLog after
     * CMLog has started.
     */
    private boolean mIsTPCompletedForHttp;
    private boolean mIsTPCompletedForTP;

    public CommonLog(MgrService mgrService, OutOfServiceLog outOfServiceLog, CatalogParameter catalogParam) {
        Log.d(TAG, "CommonLog()");
        mMgrService = mgrService;
        mOutOfServiceLog = outOfServiceLog;
        mCatalogParam = catalogParam;
        // Binds the getter to the service as its context; it is the only getter this instance
        // uses.
        mAQIGetter = new AQIGetter(mMgrService);
    }

    // CommonLogクラスの停止処理
    public void clear() {
        // Clearing the flag makes any result that is still in flight be dropped by its callback.
        isAQIRequestWaiting = false;
        mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForAutoLog);
        mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForHomeLog);
        // The TP timeout is removed under its lock so it cannot be taken out while a TP callback
        // or timeout is halfway through.
        synchronized (AQI_FOR_TP_LOG_LOCK_OBJECT) {
            mMgrService.mHandler.removeCallbacks(mAQIWaitTimeRunnableForTPLog);
        }
        unregisterSharingAreaQualityInfoListener();
    }

    /**
     * Starts an auto or boost log: it resets the service's log state, builds a fresh CMLog, then
     * requests area information and posts the 30 s timeout. The HTTP measurement itself starts
     * only when mAQICallbackForAutoLog receives the result.
     */
    void startAutoLog(int logType) {
        Log.d(TAG, "startAutoLog(): logType = " + logType);
        Log.d(TAG, "@@@ 自動測定開始");
        Context context = mMgrService.getApplicationContext();
        // Observation is stopped and the active type is set before the request, because the
        // callback and the timeout both check the active type.
        mMgrService.stopObservation();
        mMgrService.setActiveLogType(logType);
        mMgrService.m_running = true;
        mMgrService.mConnection = false;
        mMgrService.mWiFiSetting = SystemServices.getWiFiSetting(context);
        // Any earlier CMLog is cleared and dropped before a new one is built, so only one CMLog
        // instance runs for the auto path.
        if (mMgrService.mCmlogAutoLog != null) {
            mMgrService.mCmlogAutoLog.clearLog();
            mMgrService.mCmlogAutoLog.clear();
            mMgrService.mCmlogAutoLog = null;
        }
        mMgrService.mCmlogAutoLog = new CMLog(context, mMgrService, 1, mCatalogParam.paramAutoLogEndJudgeTime);
        mMgrService.mCmlogAutoLog.setApn(CommonUtils.getActiveApn(context));
        boolean bIsGpsUse = false;
        // 取得フラグ: 48=基本情報, 4=GPS, 8=ネットワーク位置, 1=ServiceState
        int acquireAreaQualityFlag = 48;
        // GPS is requested only when the GPS provider is on and the stored count for this log kind
        // is below its catalog limit; the count is then raised by one. For example, with a limit
        // of 3 and a stored count of 2, GPS is used and 3 is stored, and the next run with 3 no
        // longer uses GPS.
        if (mMgrService.getActiveLogType() == 9) {
            int gpsCount = GpsCounter.getAutoLogGpsCount(mMgrService);
            if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)) {
                if (gpsCount < mCatalogParam.paramAutoLogGpsDayCount) {
                    bIsGpsUse = true;
                }
            }
            if (bIsGpsUse) {
                acquireAreaQualityFlag |= 4;
                GpsCounter.setGpsPositioning(true, 9);
                GpsCounter.setAutoLogGpsCount(mMgrService, gpsCount + 1);
            }
        } else if (mMgrService.getActiveLogType() ==
                17) {
            int gpsCount = GpsCounter.getNrBoostLogGpsCount(mMgrService);
            if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)) {
                if (gpsCount < mCatalogParam.paramNrBoostLogGpsDayCount) {
                    bIsGpsUse = true;
                }
            }
            if (bIsGpsUse) {
                acquireAreaQualityFlag |= 4;
                GpsCounter.setGpsPositioning(true, 17);
                GpsCounter.setNrBoostLogGpsCount(mMgrService, gpsCount + 1);
            }
        }else if (mMgrService.getActiveLogType() ==
                18) {
            int gpsCount = GpsCounter.getChargeBoostLogGpsCount(mMgrService);
            if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)) {
                if (gpsCount < mCatalogParam.paramChargeBoostLogGpsDayCount) {
                    bIsGpsUse = true;
                }
            }
            if (bIsGpsUse) {
                acquireAreaQualityFlag |= 4;
                GpsCounter.setGpsPositioning(true, 18);
                GpsCounter.setChargeBoostLogGpsCount(mMgrService, gpsCount + 1);
            }
        }
        // Example: GPS chosen, network provider on and no boost gives 48 | 4 | 8 = 60; with an NR
        // or charge boost active it becomes 61.
        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER)) {
            acquireAreaQualityFlag |= 8;
        }
        if (VolatilePreferences.getIsNrBoosted() ||
                VolatilePreferences.getIsChargeBoosted()) {
            acquireAreaQualityFlag |= 1;
        }
        Log.d(TAG, "@@@ エリア情報取得開始(自動測定)");
        // Marked as pending before the request is sent, so a result that arrives at once is still
        // accepted by the callback.
        isAQIRequestWaiting = true;
        // When isLqcAvailable is true, bit 1 is also requested and the getter's own timeout is
        // taken from the catalog; the 30 s handler timeout below is posted either way.
        if (CommonUtils.isLqcAvailable()) {
            acquireAreaQualityFlag |= 1;
            AQIGetter.setRequestTimeoutSecond(mCatalogParam.paramAmaseAutoLogDelayTime);
        }
        mAQIGetter.requestAreaQualityInfo(acquireAreaQualityFlag, mAQICallbackForAutoLog);
        // AQI_WAIT_TIME is an int, so the delay is 30 * 1000 = 30,000 ms.
        mMgrService.mHandler.postDelayed(mAQIWaitTimeRunnableForAutoLog, AQI_WAIT_TIME * 1000);
    }

    /**
     * Finishes an auto, boost or shared log once the download reports its result. The checks run
     * in a fixed order (data saver, missing location, download error, airplane mode, app standby,
     * missing data) and the first that applies broadcasts its reason code, clears the state and
     * returns; only when none applies is the measurement copied into mCmlogData and saved.
     */
    void stopAutoLog(CMLogResult cmLogResult) {
        Log.d(TAG, "stopAutoLog(): thread name = " + Thread.currentThread().getName());
        Log.d(TAG, "@@@ 自動測定停止");
        Context context = mMgrService.getApplicationContext();
        // The download's listener is detached first so it can no longer call back into the service
        // while this method tears down the log.
        if (mMgrService.mDownloadFileAutoLog != null) {
            mMgrService.mDownloadFileAutoLog.clearResultListener();
            mMgrService.mDownloadFileAutoLog = null;
        }
        // With background data restricted, the service is stopped through stopServiceDataSaver,
        // and no restart of the debug continuous log is made here.
        if (SystemServices.isRestrictBackgroundStatus(context)) {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 5);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 5);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 5);

            } else if (mMgrService.getActiveLogType() == 11) {
                // For the shared log the broadcast carries the last shared-log time plus the
                // restrict span in milliseconds; for example a span of 600 seconds adds 600,000
                // ms.
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        5);
            }
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            MgrService.stopServiceDataSaver(context);
            Log.d(TAG, "stopAutoLog(): Data saver ON.");
            return;
        }
        // 共有ログの場合、位置情報の有効判定あり
        LocationData locationData;
        // The shared log accepts a location only if it passes the accuracy and time checks of
        // getLocationDataForSharedLog; other types take the first GPS or network location present.
        if (mMgrService.getActiveLogType() == 11) {
            locationData = getLocationDataForSharedLog(mMgrService,
                    mMgrService.mCmlogData.areaQualityInfo,
                    mCatalogParam.mSharedLogAccuracyH);
        } else {
            locationData = getLocationData(mMgrService.mCmlogData.areaQualityInfo);
        }
        // A missing location ends the log only when isLqcAvailable is false; when it is true the
        // log carries on and is saved with a null location.
        if ((locationData == null) && !CommonUtils.isLqcAvailable()) {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 12);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 12);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 12);
            } else if (mMgrService.getActiveLogType() == 11) {
                /* 共有ログの場合本関数は通らないので(有効判定あり)、到達しない */
                Log.d(TAG, "stopAutoLog(): shared logs don't come here.");
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        12);
            }
            mMgrService.mCmlogData = null;
            // The type is read before clearInnerStatus, and that value is what the debug
            // continuous auto log is restarted with.
            int logType = mMgrService.getActiveLogType();
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopAutoLog(): The GPS data is null.");
            mMgrService.restartDebugContinuousAutoLog(logType);
            return;
        }
        // A status code of -1 marks a download that ended in an error; nothing is saved and,
        // unlike the missing-location case, no restart is made.
        if (cmLogResult.mStatusCode == -1) {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 30);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 30);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 30);
            } else if (mMgrService.getActiveLogType() == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        30);
            }
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopAutoLog(): The file download ended with an error other than communication.");
            return;
        }
        if (SystemServices.checkAirPlaneModeOn(context)) {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 31);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 31);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 31);
            } else if (mMgrService.getActiveLogType() == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        31);
            }
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopAutoLog(): Airplane mode ON.");
            return;
        }
        if (SystemServices.isAppStandby(context)) {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 19);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 19);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 19);
            } else if (mMgrService.getActiveLogType() == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        19);
            }
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopAutoLog(): AppStandby state.");
            return;
        }
        // The result fields are copied only when mCmlogData exists and mDataEnable is set;
        // mDataActivity here is the value captured when the download started, not the current one.
        if (mMgrService.mCmlogData != null && mMgrService.mCmlogData.mDataEnable) {
            mMgrService.setNetworkDeteriorationToCmLogData(cmLogResult.mStatusCode);
            mMgrService.mCmlogData.result.mTotalDataSize = cmLogResult.mTotalDataSize;
            mMgrService.mCmlogData.result.mTPave = cmLogResult.mTPave;
            mMgrService.mCmlogData.result.mConnectTime = cmLogResult.mConnectTime;
            mMgrService.mCmlogData.result.mStatusCode = cmLogResult.mStatusCode;
            mMgrService.mCmlogData.result.mDataActivity = mMgrService.mAutoLogDataActivity;
            mMgrService.mCmlogData.result.mPhoneActivity = mMgrService.mPhoneActivity;
            mMgrService.mCmlogData.result.mGPSEnable = mMgrService.mGPSEnable;
            mMgrService.mCmlogData.result.mWiFiSetting = mMgrService.mWiFiSetting;
            mMgrService.mCmlogData.result.tlsSessionEstablishmentTime = cmLogResult.tlsSessionEstablishmentTime;
            mMgrService.mCmlogData.result.connectionEstablishmentTime = cmLogResult.connectionEstablishmentTime;
            mMgrService.mCmlogData.result.rtt = cmLogResult.rtt;
            mMgrService.mCmlogData.result.rttErrorCode = cmLogResult.rttErrorCode;
            mMgrService.mCmlogData.result.downloadTimeMsec = cmLogResult.downloadTimeMsec;
            mMgrService.mCmlogData.result.downloadDataKb = cmLogResult.downloadDataKb;
            // saveForAutoLog receives the location chosen above, which for the shared log may be a
            // copy labelled with a fallback mode.
            mMgrService.saveForAutoLog(locationData);
        } else {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 32);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 32);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 32);
            } else if (mMgrService.getActiveLogType() == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        32);
            }
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopAutoLog(): CMLog data does not exist.");
        }
    }

    /**
     * Starts the home-log area request: it records the GPS provider state, keeps cmLogData for the
     * callback, and sends a request without the boost or Lqc bits that startAutoLog may add. The
     * home callback or its timeout then ends the log.
     */
    void getAreaQualityInfo(CMLogData cmLogData) {
        Log.d(TAG, "getAreaQualityInfo()");
        boolean bIsGpsUse = false;
        cmLogData.result.mGPSEnable = SystemServices.isProviderEnabled(mMgrService.getApplicationContext(), LocationManager.GPS_PROVIDER);
        mUserCmLogData = cmLogData;
        int acquireAreaQualityFlag = 48;
        // Same GPS rule as the auto log, using the home counter and paramGpsDayCount.
        int gpsCount = GpsCounter.getHomeLogGpsCount(mMgrService);
        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)) {
            if (gpsCount < mCatalogParam.paramGpsDayCount) {
                bIsGpsUse = true;
            }
        }

        if (bIsGpsUse) {
            acquireAreaQualityFlag |= 4;
            // The GPS positioning mark uses the current active type, which the home callback and
            // timeout clear again with GpsCounter.setGpsPositioning(false, ...).
            GpsCounter.setGpsPositioning(true, mMgrService.getActiveLogType());
            GpsCounter.setHomeLogGpsCount(mMgrService, gpsCount + 1);
        }

        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER)) {
            acquireAreaQualityFlag |= 8;
        }

        Log.d(TAG, "@@@ エリア情報取得開始(ユーザーログ)");
        isAQIRequestWaiting = true;
        mAQIGetter.requestAreaQualityInfo(acquireAreaQualityFlag, mAQICallbackForHomeLog);
        mMgrService.mHandler.postDelayed(mAQIWaitTimeRunnableForHomeLog, AQI_WAIT_TIME * 1000);
        // The start-log GPS location is blocked while the request is pending; every end path in
        // the home callback and timeout unblocks it with disabledStartLogGPSLocation(false),
        // except the data saver path.
        mMgrService.disabledStartLogGPSLocation(true);
    }

    /**
     * Starts the HTTP measurement for types 9, 17, 18 and 11 once area information is known. It
     * checks that the checker log is available, starts CMLog, checks the log store capacity for
     * types 9, 17 and 18, then arms the repeat timer, creates mCmlogData and launches the
     * download, whose result later reaches stopAutoLog.
     */
    private void setAreaQualityInfoForAutoLog(AreaQualityInfo areaQualityInfo, int commSystem) {
        Log.d(TAG, "setAreaQualityInfoForAutoLog(): " + areaQualityInfo);
        // Checker Log 機能確認
        Context context = mMgrService.getApplicationContext();
        if (!CommonUtils.isCheckerLogAvailable(context)) {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 3);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 3);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 3);
            } else if (mMgrService.getActiveLogType() == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        3);
            }
            mMgrService.clearInnerStatus();
            Log.d(TAG, "setAreaQualityInfoForAutoLog(): Not Checker Log Available.");
            return;
        }

        // Maps the last call state to the phone activity code: IDLE gives 3, OFFHOOK 0, RINGING 1;
        // any other value leaves the previous mPhoneActivity unchanged.
        if (mMgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_IDLE) {
            mMgrService.mPhoneActivity = 3;
        } else if (mMgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_OFFHOOK) {
            mMgrService.mPhoneActivity = 0;
        } else if (mMgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_RINGING) {
            mMgrService.mPhoneActivity = 1;
        }

        mMgrService.m_logging = true;
        PackageInfo packageInfo = new PackageInfo("自動通信", "自動通信");
        packageInfo.setData(context, 1);
        // startAutoLog returning 0 counts as success; a null CMLog or any other return value takes
        // the failure branch with code 28.
        if (mMgrService.mCmlogAutoLog != null &&
                mMgrService.mCmlogAutoLog.startAutoLog(packageInfo) == 0) {
            // Only types 9, 17 and 18 are checked against their log store limits; the shared type
            // 11 goes straight on to the download.
            if (mMgrService.getActiveLogType() == 9) {
                // AutoLog Checker Log 領域確認
                if (LogFileUtil.isAutoLogCountReachedMax(mMgrService,
                        9,
                        mCatalogParam)) {
                    DebugIntent.sendAutoLogStopFailureBroadcast(context, 29);
                    mMgrService.clearInnerStatus();
                    Log.d(TAG, "setAreaQualityInfoForAutoLog(): auto log count is reached max.");
                    return;
                }
            } else if (mMgrService.getActiveLogType() == 17) {
                if (LogFileUtil.isNrBoostLogCountReachedMax(mMgrService,
                        mCatalogParam)) {
                    DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 29);
                    mMgrService.clearInnerStatus();
                    Log.d(TAG, "setAreaQualityInfoForAutoLog(): nr boost log count is reached max.");
                    return;
                }
            } else if (mMgrService.getActiveLogType() == 18) {
                if (LogFileUtil.isChargeBoostLogCountReachedMax(mMgrService,
                        mCatalogParam)) {
                    DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 29);
                    mMgrService.clearInnerStatus();
                    Log.d(TAG, "setAreaQualityInfoForAutoLog(): charge boost log count is reached max.");
                    return;
                }
            }

            // The repeat interval is the catalog span for this type, converted from seconds to
            // milliseconds, for example 3,600 s becomes 3,600,000 ms; a type with no branch here
            // keeps 0.
            int autoLogRepeatTimerTime = 0;

            if (mMgrService.getActiveLogType() == 9) {
                autoLogRepeatTimerTime = mCatalogParam.paramAutoLogRestrictSpan * 1000;
            } else if (mMgrService.getActiveLogType() == 17) {
                autoLogRepeatTimerTime = mCatalogParam.paramNrBoostLogRestrictSpan * 1000;
            } else if (mMgrService.getActiveLogType() == 18) {
                autoLogRepeatTimerTime = mCatalogParam.paramChargeBoostLogRestrictSpan * 1000;
            } else if (mMgrService.getActiveLogType() == 11) {
                autoLogRepeatTimerTime = mCatalogParam.mSharedLogRestrictSpan * 1000;
            }
            mMgrService.setAutoLogRepeatTimer(autoLogRepeatTimerTime);
            // A fresh CMLogData replaces any earlier one, so stopAutoLog always works on the data
            // of this measurement.
            mMgrService.mCmlogData = new CMLogData();
            mMgrService.mCmlogData.areaQualityInfo = areaQualityInfo;
            mMgrService.mCmlogData.commSystem = getCommSystem(commSystem, areaQualityInfo);
            // The data activity is captured now, and stopAutoLog later stores this value rather
            // than the activity at stop time.
            mMgrService.mAutoLogDataActivity = mMgrService.mDataActivity;

            // Http通信開始
            mMgrService.mIsHttpDownloading.set(true);
            // Every timing and size field of the previous download is reset before the new one
            // starts, so that values from the last run are not carried into this one.
            mMgrService.mStartTcpTlsSessionEstablishmentTime = 0;
            mMgrService.mEndTcpTlsSessionEstablishmentTime = Long.MIN_VALUE;
            mMgrService.mEndHttpHeaderDownloadTime = 0L;
            mMgrService.mRttErrorCode = -1;
            mMgrService.mStartHttpBodyDownloadTime = 0L;
            mMgrService.mStartHttpBodyDownloadRxDataSize = 0L;
            mMgrService.mDownloadSize = 0;
            // Protocol 0 selects the plain HTTP downloader, built without the catalog address; any
            // other value builds the HTTPS downloader with paramAutoLogAddress. Both take the
            // timeout and end-judge time in milliseconds.
            if (mCatalogParam.paramAutoLogProtocol == 0) {
                mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttp(mCatalogParam.paramAutoLogRequestTimeout * 1000, mCatalogParam.paramAutoLogEndJudgeTime * 1000);
            } else {
                mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttps(mCatalogParam.paramAutoLogAddress,
                        mCatalogParam.paramAutoLogRequestTimeout * 1000, mCatalogParam.paramAutoLogEndJudgeTime * 1000);
            }
            // Two separate timers are armed, the request timeout and the end-judge timer, both
            // counted from now in milliseconds computed as long.
            mMgrService.mHandler.postDelayed(mMgrService.mAutoLogTimeoutRunnable, (long) mCatalogParam.paramAutoLogRequestTimeout * 1000);
            mMgrService.mHandler.postDelayed(mMgrService.mAutoLogEndJudgeRunnable, (long) mCatalogParam.paramAutoLogEndJudgeTime * 1000);
            Log.d(TAG, "@@@ HTTP通信開始");
            // The listener is attached before execute() starts the download, so the result has a
            // receiver from the first moment.
            mMgrService.mDownloadFileAutoLog.setResultListener(mMgrService.createDownloadFileAutoLogListener());
            mMgrService.mDownloadFileAutoLog.execute();
        } else {
            if (mMgrService.getActiveLogType() == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 28);
            } else if (mMgrService.getActiveLogType() == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 28);
            } else if (mMgrService.getActiveLogType() == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 28);
            } else if (mMgrService.getActiveLogType() == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context, SharedPreferencesUtils.getLogTimeSharedLog(context) + (mCatalogParam.mSharedLogRestrictSpan * 1000L),
                        28);
            }
            mMgrService.clearInnerStatus();
            Log.d(TAG, "setAreaQualityInfoForAutoLog(): CMLog is null or failed to start.");
        }
    }

    /**
     * Ends a home log once its area information is in. With no stored CMLogData or with data saver
     * on, it stops without saving; without a location it stops unless the log started on comm
     * system 2 or ended with mEndNetworkRoaming not 0; otherwise it saves with the location, which
     * may be null.
     */
    public void setAreaQualityInfoForHomeLog(AreaQualityInfo areaQualityInfo) {
        Log.d(TAG, "setAreaQualityInfoForHomeLog(): " + areaQualityInfo);
        if (mUserCmLogData == null) {
            DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 32, null);
            mMgrService.m_running = false;
            mMgrService.trafficBehaviorDataUpdate();
            mMgrService.m_log.clearTrafficStudyData();
            mMgrService.disabledStartLogGPSLocation(false);
            // Read before setActiveLogType(1000) runs, so the GPS positioning mark is cleared for
            // the home log type.
            GpsCounter.setGpsPositioning(false, mMgrService.getActiveLogType());
            mMgrService.setActiveLogType(1000);
            Log.d(TAG, "setAreaQualityInfoForHomeLog(): No CMLogData.");
            return;
        }

        if (SystemServices.isRestrictBackgroundStatus(mMgrService.getApplicationContext())) {
            DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 5, null);
            mMgrService.m_running = false;
            mMgrService.m_log.clearTrafficStudyData();
            GpsCounter.setGpsPositioning(false, mMgrService.getActiveLogType());
            MgrService.stopServiceDataSaver(mMgrService.getApplicationContext());
            mMgrService.setActiveLogType(1000);
            Log.d(TAG, "setAreaQualityInfoForHomeLog(): DataSaver on.");
            return;
        }

        mUserCmLogData.areaQualityInfo = areaQualityInfo;
        // The comm system comes from the service log's own reading and is adjusted with the au
        // network and NR state, as getCommSystem describes.
        mUserCmLogData.commSystem = getCommSystem(mMgrService.m_log.getCommSystem(), areaQualityInfo);
        LocationData locationData = getLocationData(mUserCmLogData.areaQualityInfo);

        // A missing location is tolerated when the log started on comm system 2 or when
        // mEndNetworkRoaming is not 0; in those cases the save below runs with a null location.
        if ((locationData == null) &&
                (mUserCmLogData.result.mStartCommSystem != 2) &&
                (mMgrService.mEndNetworkRoaming == 0)) {
            DebugIntent.sendPhoneCallLogEndBroadcast(mMgrService, 12, null);
            mMgrService.m_running = false;
            mMgrService.trafficBehaviorDataUpdate();
            mMgrService.m_log.clearTrafficStudyData();
            mMgrService.disabledStartLogGPSLocation(false);
            // The type is kept before it is reset to 1000 so that the debug continuous call log
            // restarts with the real type.
            int logType = mMgrService.getActiveLogType();
            GpsCounter.setGpsPositioning(false, logType);
            mMgrService.setActiveLogType(1000);
            Log.d(TAG, "setAreaQualityInfoForHomeLog(): Location data is null and StartCommSystem is not WiFi.");
            mMgrService.restartDebugContinuousCallLog(logType);
            return;
        }

        mMgrService.saveForHomeLog(locationData, mUserCmLogData);
    }

    /**
     * Records an out-of-service snapshot inside the auto-log flow. It checks the checker log, the
     * catalog switch and the capacity of both the out-of-service log and the user log, then runs a
     * CMLog start and an immediate stop to fill mCmlogData, and saves through createAllComList.
     * Each failing step clears the state and returns its own result value; every path leaves
     * mCmlogData null.
     */
    private MgrService.StopLogResult stopOutOfServiceLog(AreaQualityInfo areaQualityInfo) {
        Log.d(TAG, "stopOutOfServiceLog()");
        Log.d(TAG, "@@@ 圏外ログ停止");
        if (mMgrService == null) {
            Log.d(TAG, "stopOutOfServiceLog(): MgrService null");
            return MgrService.StopLogResult.NG_MGR_SERVICE_IS_NULL;
        }
        Context context = mMgrService.getApplicationContext();
        // Checker Log 機能確認
        if (!CommonUtils.isCheckerLogAvailable(context)) {
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog(): Checker log is unavailable.");
            return MgrService.StopLogResult.NG_NOT_CHEISER;
        }

        // 圏外ログEnabled
        if (!mCatalogParam.paramEnableLogCheckerOutOfServiceLog) {
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog(): Catalog parameter Out Of Service Log Enabled is off.");
            return MgrService.StopLogResult.NG_LOG_ENABLE_OFF;
        }

        // 圏外ログ領域確認
        if (LogFileUtil.isOutOfServiceLogCountReachedMax(context,
                mMgrService.getActiveLogType(), mCatalogParam)) {
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog(): Out of Service log Count reached max");
            return MgrService.StopLogResult.NG_REACHED_MAX;
        }

        // UserLog 領域確認
        if (LogFileUtil.isUserLogCountReachedMax(context, mCatalogParam)) {
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog(): User log Count reached max");
            return MgrService.StopLogResult.NG_REACHED_MAX;
        }

        PackageInfo packageInfo = new PackageInfo("圏外検出", "圏外検出");
        packageInfo.setData(context, 1);
        // All traffic study parameters are zero, because the log is started and stopped at once
        // with no traffic to study.
        CMLog.CMLogTrafficStudyParam trafficStudyParam = new CMLog.CMLogTrafficStudyParam();
        trafficStudyParam.mStudyMaxCount = 0;
        trafficStudyParam.mPercent = 0;
        trafficStudyParam.mTrafficStopTime = 0;
        trafficStudyParam.mDegradationCount = 0;
        trafficStudyParam.mBrowserDatasize = 0;
        trafficStudyParam.mLogCollectTxThroughput = 0;
        trafficStudyParam.mLogCollectRxThroughput = 0;
        // A return value of 0 from startLog counts as success; the snapshot is taken by calling
        // stopLog straight away.
        if (mMgrService.mCmlogAutoLog.startLog(packageInfo, 0, trafficStudyParam, mCatalogParam) == 0) {
            mMgrService.mCmlogData = new CMLogData();
            mMgrService.mCmlogData.areaQualityInfo = areaQualityInfo;
            int commSystem = SystemServices.getCommSystem(
                    mMgrService,
                    "",
                    0,
                    false)[1];
            mMgrService.mCmlogData.commSystem = getCommSystem(commSystem, areaQualityInfo);

            // stopLog fills mCmlogData; only a return of 0 goes on to the save.
            int intResult = mMgrService.mCmlogAutoLog.stopLog(mMgrService.mCmlogData);
            if (intResult == 0) {
                // The most recent out-of-service event is first copied to the temporary slot and
                // then read back; when no event is present the result fields are left as they are.
                mOutOfServiceLog.setRecentOccurrenceEventToTemp();
                String recentOccurrenceEvent = mOutOfServiceLog.getRecentOccurrenceEventTemp();
                if (recentOccurrenceEvent != null) {
                    mMgrService.mCmlogData.result.recentOccurrenceEvent = recentOccurrenceEvent;
                    mMgrService.mCmlogData.result.occurrenceEventElapsedTime = mOutOfServiceLog.getOccurrenceEventTimeTemp();
                }
                mMgrService.mCmlogData.result.mGPSEnable = mMgrService.mGPSEnable;
                mMgrService.mCmlogData.result.mWiFiSetting = mMgrService.mWiFiSetting;
                MgrService.StopLogResult result = mMgrService.createAllComList(getLocationData(mMgrService.mCmlogData.areaQualityInfo),
                        mMgrService.mCmlogData, null,
                        mMgrService.getActiveLogType());
                // The type is kept before the state is cleared and used to restart the
                // out-of-service debug log after clearOutOfService.
                int logType = mMgrService.getActiveLogType();
                mMgrService.mCmlogData = null;
                mMgrService.clearInnerStatus();

                mOutOfServiceLog.clearOutOfService();
                mOutOfServiceLog.restartDebugOutOfServiceLog(logType);
                Log.d(TAG, "stopOutOfServiceLog(): " + result);
                return result;
            } else {
                mMgrService.mCmlogData = null;
                mMgrService.clearInnerStatus();
                Log.d(TAG, "stopOutOfServiceLog(): resultStopLog is " + intResult);
                return MgrService.StopLogResult.NG_CM_STOP_ERROR;
            }
        } else {
            mMgrService.mCmlogData = null;
            mMgrService.clearInnerStatus();
            Log.d(TAG, "stopOutOfServiceLog(): CMLog start not success.");
            return MgrService.StopLogResult.NG_CM_START_ERROR;
        }
    }

    /**
     * Starts the shared log (type 11) from area information pushed by another app, so no request
     * or timeout is needed; it sets up the same service state and fresh CMLog as startAutoLog and
     * then goes straight into the auto-log HTTP path. Unlike startAutoLog it also records whether
     * the GPS provider is enabled.
     */
    public void startSharedLog(AreaQualityInfo areaQualityInfo) {
        Log.d(TAG, "startSharedLog():");
        Log.d(TAG, "@@@ 他アプリ測位開始");
        Context context = mMgrService.getApplicationContext();
        mMgrService.stopObservation();
        mMgrService.setActiveLogType(11);
        mMgrService.m_running = true;
        mMgrService.mConnection = false;
        mMgrService.mGPSEnable = SystemServices.isProviderEnabled(context, LocationManager.GPS_PROVIDER);
        mMgrService.mWiFiSetting = SystemServices.getWiFiSetting(context);
        if (mMgrService.mCmlogAutoLog != null) {
            mMgrService.mCmlogAutoLog.clearLog();
            mMgrService.mCmlogAutoLog.clear();
            mMgrService.mCmlogAutoLog = null;
        }
        mMgrService.mCmlogAutoLog = new CMLog(context, mMgrService, 1, mCatalogParam.paramAutoLogEndJudgeTime);
        mMgrService.mCmlogAutoLog.setApn(CommonUtils.getActiveApn(context));
        int commSystem = SystemServices.getCommSystem(mMgrService,
                "",
                0,
                false)[1];
        // 自動測定でのHTTP処理を利用する
        setAreaQualityInfoForAutoLog(areaQualityInfo, commSystem);
    }

    /**
     * Returns the GPS location if present, otherwise the network location, otherwise null; the
     * object held in areaQualityInfo is returned itself, not a new LocationData.
     */
    public static LocationData getLocationData(AreaQualityInfo areaQualityInfo) {
        LocationData locationData = null;
        if (areaQualityInfo != null) {
            if (areaQualityInfo.gpsLocation != null) {
                locationData = areaQualityInfo.gpsLocation;
            } else if (areaQualityInfo.networkLocation != null) {
                locationData = areaQualityInfo.networkLocation;
            }
        }
        Log.d(TAG, "getLocationData(): locationData = " + locationData);

        return locationData;
    }

    /**
     * Tries the candidates in a fixed order: current GPS, current network, last GPS, last network,
     * GMS high, GMS balance, last GMS. Each must pass isValidLocationForSharedLog against the
     * accuracy limit. The three last-known candidates are tried only while automatic time is on
     * and must lie within ±5 s of areaQualityInfo.time. The chosen location is copied into a new
     * LocationData, and every choice after the first two gets a mode label. With nothing valid, or
     * a null areaQualityInfo, the result is null.
     */
    public static LocationData getLocationDataForSharedLog(Context context, AreaQualityInfo areaQualityInfo, int accuracy) {
        LocationData locationData = null;
        boolean isAutoTime = CommonUtils.isSettingsAutoTime(context);
        if (areaQualityInfo != null) {
            if (isValidLocationForSharedLog(areaQualityInfo.gpsLocation, accuracy, false, 0L)) {
                locationData = new LocationData(areaQualityInfo.gpsLocation);
            } else if (isValidLocationForSharedLog(areaQualityInfo.networkLocation, accuracy, false, 0L)) {
                locationData = new LocationData(areaQualityInfo.networkLocation);
            } else if (isAutoTime && isValidLocationForSharedLog(areaQualityInfo.lastGpsLocation, accuracy, true, areaQualityInfo.time)) {
                locationData = new LocationData(areaQualityInfo.lastGpsLocation);
                locationData.locationMode = "GPS_LAST";
            } else if (isAutoTime && isValidLocationForSharedLog(areaQualityInfo.lastNetworkLocation, accuracy, true, areaQualityInfo.time)) {
                locationData = new LocationData(areaQualityInfo.lastNetworkLocation);
                locationData.locationMode = "Network_LAST";
            } else if (isValidLocationForSharedLog(areaQualityInfo.gmsLocationHigh, accuracy, false, 0L)) {
                locationData = new LocationData(areaQualityInfo.gmsLocationHigh);
                locationData.locationMode = "GMS_High";
            } else if (isValidLocationForSharedLog(areaQualityInfo.gmsLocationBalance, accuracy, false, 0L)) {
                locationData = new LocationData(areaQualityInfo.gmsLocationBalance);
                locationData.locationMode = "GMS_Balance";
            } else if (isAutoTime && isValidLocationForSharedLog(areaQualityInfo.gmsLastLocation, accuracy, true, areaQualityInfo.time)) {
                locationData = new LocationData(areaQualityInfo.gmsLastLocation);
                locationData.locationMode = "GMS_LAST";
            }
        }
        Log.d(TAG, "getLocationDataForSharedLog(): locationData = " + locationData);
        return locationData;
    }

    /**
     * A location is valid when it exists, has an accuracy, and that accuracy is at most the limit
     * (equal passes). When isCheckAutoTime is true its time must also lie in [areaQualityTime -
     * 5000, areaQualityTime + 5000]; with areaQualityTime 100,000 a time of 105,000 passes and
     * 105,001 fails.
     */
    public static boolean isValidLocationForSharedLog(LocationData locationData, int accuracy, boolean isCheckAutoTime, long areaQualityTime) {
        boolean check = true;
        if (locationData == null) {
            check = false;
        } else if (!locationData.hasAccuracy) {
            check = false;
        } else if (locationData.accuracy > accuracy) {
            check = false;
        } else if (isCheckAutoTime &&
                !((areaQualityTime - VALID_RANGE_OF_LOCATION_TIME) <= locationData.time &&
                        locationData.time <= (areaQualityTime + VALID_RANGE_OF_LOCATION_TIME))) {
            check = false;
        }
        Log.d(TAG, "isValidLocationForSharedLog(): " + check);
        return check;
    }

    private void changeLogType(AreaQualityInfo areaQualityInfo) {
        // Switches type 9 to 12 only when the service state is out of service and isLqcAvailable
        // is false; a null areaQualityInfo leaves the type unchanged.
        if ((areaQualityInfo != null) && (areaQualityInfo.serviceState == ServiceState.STATE_OUT_OF_SERVICE)) {
            if (!CommonUtils.isLqcAvailable()) {
                mMgrService.setActiveLogType(12);
            }
        }

    }

    public boolean isRegisteredSharedLog() {
        return isAQIShareWaiting;
    }

    /**
     * Returns false without calling the getter when already registered; the registered flag is set
     * only when the getter returns 0.
     */
    public boolean registerSharingAreaQualityInfoListener() {
        Log.d(TAG, "registerSharingAreaQualityInfoListener()");
        if (isAQIShareWaiting) {
            return false;
        }

        Log.d(TAG, "@@@ 他アプリ待受開始");
        if (mAQIGetter.registerSharingAreaQualityInfoListener(mAQISharingCallback) == 0) {
            isAQIShareWaiting = true;
            return true;
        } else {
            Log.d(TAG, "registerSharingAreaQualityInfoListener(): register failed");
            return false;
        }
    }

    public void unregisterSharingAreaQualityInfoListener() {
        Log.d(TAG, "unregisterSharingAreaQualityInfoListener()");
        Log.d(TAG, "@@@ 他アプリ待受停止");
        // The getter is asked to unregister and the flag is cleared even if nothing was
        // registered.
        mAQIGetter.unregisterSharingAreaQualityInfoListener();
        isAQIShareWaiting = false;
    }

    /**
     * Sets up a TP log (type 19): the same service reset and fresh CMLog as the auto log, plus the
     * phone activity mapping. On success it creates an empty mCmlogData and resets the three TP
     * flags; the area request, the HTTP download and the TP result then complete separately. On
     * failure clearInnerStatus runs and the flags keep their old values.
     */
    public void prepareTPLog() {
        Log.d(TAG, "prepareTPLog()");
        Log.d(TAG, "@@@ TP測定準備");
        Context context = mMgrService.getApplicationContext();
        mMgrService.stopObservation();
        mMgrService.setActiveLogType(19);
        mMgrService.m_running = true;
        mMgrService.m_logging = true;
        mMgrService.mConnection = false;
        mMgrService.mWiFiSetting = SystemServices.getWiFiSetting(context);
        if (mMgrService.mCmlogAutoLog != null) {
            mMgrService.mCmlogAutoLog.clearLog();
            mMgrService.mCmlogAutoLog.clear();
            mMgrService.mCmlogAutoLog = null;
        }
        mMgrService.mCmlogAutoLog = new CMLog(context, mMgrService, 1, mCatalogParam.paramAutoLogEndJudgeTime);
        mMgrService.mCmlogAutoLog.setApn(CommonUtils.getActiveApn(context));
        if (mMgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_IDLE) {
            mMgrService.mPhoneActivity = 3;
        } else if (mMgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_OFFHOOK) {
            mMgrService.mPhoneActivity = 0;
        } else if (mMgrService.m_lastPhoneConnectionState == TelephonyManager.CALL_STATE_RINGING) {
            mMgrService.mPhoneActivity = 1;
        }
        PackageInfo packageInfo = new PackageInfo("TP測定", "TP測定");
        packageInfo.setData(context, 1);
        if (mMgrService.mCmlogAutoLog != null &&
                mMgrService.mCmlogAutoLog.startAutoLog(packageInfo) == 0) {
            mMgrService.mCmlogData = new CMLogData();
            mIsTPCompletedForAQI = false;
            mIsTPCompletedForHttp = false;
            mIsTPCompletedForTP = false;
        } else {
            mMgrService.clearInnerStatus();
            Log.d(TAG, "prepareTPLog(): CMLog is null or failed to start.");
        }
    }

    /**
     * Area request for the TP log with its own GPS counter and limit; as with the home log, no
     * boost or Lqc bits are added.
     */
    public void requestAreaQualityInfoForTPLog() {
        Log.d(TAG, "requestAreaQualityInfoForTPLog()");
        boolean bIsGpsUse = false;
        int acquireAreaQualityFlag = 48;
        int gpsCount = GpsCounter.getTPLogGpsCount(mMgrService);
        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER)) {
            if (gpsCount < mCatalogParam.paramTPLogGpsDayCount) {
                bIsGpsUse = true;
            }
        }

        if (bIsGpsUse) {
            acquireAreaQualityFlag |= 4;
            GpsCounter.setGpsPositioning(true, 19);
            GpsCounter.setTPLogGpsCount(mMgrService, gpsCount + 1);
        }

        if (SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER)) {
            acquireAreaQualityFlag |= 8;
        }

        Log.d(TAG, "@@@ エリア情報取得開始(TP)");
        isAQIRequestWaiting = true;
        // The TP callback and timeout are the ones tied to this request; both check that the
        // active type is still 19.
        mAQIGetter.requestAreaQualityInfo(acquireAreaQualityFlag, mAQICallbackForTPLog);
        mMgrService.mHandler.postDelayed(mAQIWaitTimeRunnableForTPLog, AQI_WAIT_TIME * 1000);
    }

    /**
     * Starts the download for a TP log with the same protocol choice, field resets and timers as
     * the auto log, using the auto-log restrict span for the repeat timer. It relies on
     * prepareTPLog having created mCmlogData, and its result reaches stopTPLogForHttps.
     */
    public void startHttpsDownloadForTPLog() {
        Log.d(TAG, "startHttpsDownloadForTPLog()");
        int autoLogRepeatTimerTime = mCatalogParam.paramAutoLogRestrictSpan * 1000;
        mMgrService.setAutoLogRepeatTimer(autoLogRepeatTimerTime);

        // Http通信開始
        mMgrService.mIsHttpDownloading.set(true);
        mMgrService.mStartTcpTlsSessionEstablishmentTime = 0;
        mMgrService.mEndTcpTlsSessionEstablishmentTime = Long.MIN_VALUE;
        mMgrService.mEndHttpHeaderDownloadTime = 0L;
        mMgrService.mRttErrorCode = -1;
        mMgrService.mStartHttpBodyDownloadTime = 0L;
        mMgrService.mStartHttpBodyDownloadRxDataSize = 0L;
        mMgrService.mDownloadSize = 0;
        if (mCatalogParam.paramAutoLogProtocol == 0) {
            mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttp(mCatalogParam.paramAutoLogRequestTimeout * 1000, mCatalogParam.paramAutoLogEndJudgeTime * 1000);
        } else {
            mMgrService.mDownloadFileAutoLog = new DownloadFileAutoLogHttps(mCatalogParam.paramAutoLogAddress,
                    mCatalogParam.paramAutoLogRequestTimeout * 1000, mCatalogParam.paramAutoLogEndJudgeTime * 1000);
        }
        mMgrService.mHandler.postDelayed(mMgrService.mAutoLogTimeoutRunnable, (long) mCatalogParam.paramAutoLogRequestTimeout * 1000);
        mMgrService.mHandler.postDelayed(mMgrService.mAutoLogEndJudgeRunnable, (long) mCatalogParam.paramAutoLogEndJudgeTime * 1000);
        Log.d(TAG, "@@@ HTTP通信開始");
        mMgrService.mDownloadFileAutoLog.setResultListener(mMgrService.createDownloadFileAutoLogListener());
        mMgrService.mDownloadFileAutoLog.execute();
    }

    /**
     * Fills area information into the TP data and marks the AQI part done. It may receive null
     * from the TP timeout; mCmlogData must already exist from prepareTPLog.
     */
    public void setAreaQualityInfoForTPLog(AreaQualityInfo areaQualityInfo, int commSystem) {
        Log.d(TAG, "setAreaQualityInfoForTPLog(): " + areaQualityInfo);
        // These fields are written before the lock is taken; the save reads them only from the
        // call that sets the last flag.
        mMgrService.mCmlogData.areaQualityInfo = areaQualityInfo;
        mMgrService.mCmlogData.commSystem = getCommSystem(commSystem, areaQualityInfo);
        mMgrService.mAutoLogDataActivity = mMgrService.mDataActivity;

        synchronized (SAVE_FOR_TP_LOG_LOCK_OBJECT) {
            mIsTPCompletedForAQI = true;
            // If the HTTP and TP parts have already finished, this call is the last one and saves;
            // otherwise a later stopTPLogForHttps or stopTPLog does.
            if (mIsTPCompletedForHttp && mIsTPCompletedForTP) {
                mMgrService.saveForTPLog(getLocationData(mMgrService.mCmlogData.areaQualityInfo));
            }
        }
    }

    /**
     * Records the download result for the TP log and marks the HTTP part done. Data size and
     * throughput are not copied here; stopTPLog sets them from the TP data.
     */
    void stopTPLogForHttps(CMLogResult cmLogResult) {
        Log.d(TAG, "stopTPLogForHttps()");
        Context context = mMgrService.getApplicationContext();
        if (mMgrService.mDownloadFileAutoLog != null) {
            mMgrService.mDownloadFileAutoLog.clearResultListener();
            mMgrService.mDownloadFileAutoLog = null;
        }
        // ダウンロードがエラー(-1)で終了していなければ計測結果を登録
        if (cmLogResult.mStatusCode != -1) {
            mMgrService.setNetworkDeteriorationToCmLogData(cmLogResult.mStatusCode);
            mMgrService.mCmlogData.result.mConnectTime = cmLogResult.mConnectTime;
            mMgrService.mCmlogData.result.mStatusCode = cmLogResult.mStatusCode;
            mMgrService.mCmlogData.result.mDataActivity = mMgrService.mAutoLogDataActivity;
            mMgrService.mCmlogData.result.mPhoneActivity = mMgrService.mPhoneActivity;
            mMgrService.mCmlogData.result.mGPSEnable = mMgrService.mGPSEnable;
            mMgrService.mCmlogData.result.mWiFiSetting = mMgrService.mWiFiSetting;
            mMgrService.mCmlogData.result.tlsSessionEstablishmentTime = cmLogResult.tlsSessionEstablishmentTime;
            mMgrService.mCmlogData.result.connectionEstablishmentTime = cmLogResult.connectionEstablishmentTime;
            mMgrService.mCmlogData.result.rtt = cmLogResult.rtt;
            mMgrService.mCmlogData.result.rttErrorCode = cmLogResult.rttErrorCode;
            mMgrService.mCmlogData.result.downloadTimeMsec = cmLogResult.downloadTimeMsec;
            mMgrService.mCmlogData.result.downloadDataKb = cmLogResult.downloadDataKb;
        }

        synchronized (SAVE_FOR_TP_LOG_LOCK_OBJECT) {
            mIsTPCompletedForHttp = true;
            if (mIsTPCompletedForAQI && mIsTPCompletedForTP) {
                mMgrService.saveForTPLog(getLocationData(mMgrService.mCmlogData.areaQualityInfo));
            }
        }
    }

    /**
     * Stores the upload and download totals, times and averages from the TP measurement, then
     * marks the TP part done, saving if the AQI and HTTP parts have already finished.
     */
    public void stopTPLog(TPData tpData) {
        Log.d(TAG, "stopTPLog()");
        mMgrService.mCmlogData.result.mTxTotalDataSize = tpData.getTotalDataSizeUL();
        mMgrService.mCmlogData.result.mTotalDataSize = tpData.getTotalDataSizeDL();
        mMgrService.mCmlogData.result.sendUseTimeSec = tpData.getTotalTimeUL();
        mMgrService.mCmlogData.result.receiveUseTimeSec = tpData.getTotalTimeDL();
        mMgrService.mCmlogData.result.mTxTPave = tpData.getTPAveUL();
        mMgrService.mCmlogData.result.mTPave = tpData.getTPAveDL();

        synchronized (SAVE_FOR_TP_LOG_LOCK_OBJECT) {
            mIsTPCompletedForTP = true;
            if (mIsTPCompletedForAQI && mIsTPCompletedForHttp) {
                mMgrService.saveForTPLog(getLocationData(mMgrService.mCmlogData.areaQualityInfo));
            }
        }
    }

    /**
     * Refines the comm system code using the au network check and NR state. Input 4 becomes 5 or 4
     * when isAuNetwork returns 0 (NR connected or not), 8 or 7 when it returns 1, and 99
     * otherwise. Input 9 becomes 9 for 0, 10 for 1, and 99 otherwise. Any other input, for example
     * 2, is returned unchanged.
     */
    private int getCommSystem(int commSystem, AreaQualityInfo areaQualityInfo) {
        /* au 5G対応 */
        int network = -1;
        if (commSystem == 4) {
            network = TelephonyUtils.isAuNetwork(mMgrService);
            if (network == 0) {
                if (NrUtils.isNrConnected(areaQualityInfo, mMgrService.mDataActivity)) {
                    commSystem = 5;
                } else {
                    commSystem = 4;
                }
            } else if (network == 1) {
                if (NrUtils.isNrConnected(areaQualityInfo, mMgrService.mDataActivity)) {
                    commSystem = 8;
                } else {
                    commSystem = 7;
                }
            } else {
                commSystem = 99;
            }
        } else if (commSystem == 9) {
            network = TelephonyUtils.isAuNetwork(mMgrService);
            if (network == 0) {
                commSystem = 9;
            } else if (network == 1) {
                commSystem = 10;
            } else {
                commSystem = 99;
            }
        }
        Log.d(TAG, "getCommSystem(): " + commSystem);
        return commSystem;
    }

    /**
     * Acts only when an NR boost is allowed: comm system 9, or 4 with NR connected, turns the
     * boost on; anything else turns it off. When a boost is not allowed, the current boost state
     * and alarm are left as they are.
     */
    static void checkNrBoost(Context context, AreaQualityInfo areaQualityInfo, int commSystem, int dataActivity, CatalogParameter catalogParam) {
        if (canBecomeNrBoost(context, catalogParam)) {
            if (commSystem == 9 ||
                    (commSystem == 4 &&
                            NrUtils.isNrConnected(areaQualityInfo, dataActivity))) {
                setNrBoost(context, true, catalogParam);
                Log.d(TAG, "checkNrBoost(): Nr boost");
            } else {
                setNrBoost(context, false ,null);
                Log.d(TAG, "checkNrBoost(): Not nr boost");
            }
        }
    }

    /**
     * Enabling sets the flag, schedules the NR boost alarm and broadcasts its next time;
     * catalogParam is used only on this path, so callers pass null when disabling.
     */
    static void setNrBoost(Context context, boolean isEnable, CatalogParameter catalogParam) {
        Log.d(TAG, "setNrBoost(): " + isEnable);
        if (isEnable == true) {
            VolatilePreferences.setIsNrBoosted(true);
            AlarmNrBoostLog.setAlarmNrBoostLog(context, catalogParam);
            DebugIntent.sendBoostLogAlarmSetBroadcast(context, 1, AlarmNrBoostLog.getNextAlarmTime());
        } else {
            // The end broadcast goes out only when the boost was actually on, so repeated disables
            // do not send it again; the alarm is cancelled either way.
            if (VolatilePreferences.getIsNrBoosted()) {
                DebugIntent.sendBoostEndBroadcast(context, 1);
            }
            VolatilePreferences.setIsNrBoosted(false);
            AlarmNrBoostLog.cancelNrBoostLogAlarm(context);
        }
    }

    /**
     * Allowed only when the NR boost log is enabled in the catalog and its log count has not
     * reached the maximum.
     */
    static boolean canBecomeNrBoost(Context context, CatalogParameter catalogParam) {
        boolean isResult = false;
        if (catalogParam.paramEnableLogCheckerNrBoostLog &&
                !LogFileUtil.isNrBoostLogCountReachedMax(context, catalogParam)) {
            isResult = true;
        } else {
            isResult = false;
        }
        Log.d(TAG, "canBecomeNrBoost(): " + isResult);
        return isResult;
    }

    /**
     * When a charge boost is allowed, it is turned on if battery info exists, the status is FULL
     * or CHARGING and the level is at or above the catalog threshold; for example threshold 80
     * with level 80 while charging qualifies. Turning it on also turns the NR boost off; null
     * battery info or any other status turns the charge boost off.
     */
    static void checkChargeBoost(Context context, CatalogParameter catalogParam) {
        if (canBecomeChargeBoost(context, catalogParam)) {
            BatteryInfo batteryInfo = BatteryInfo.getBatteryInfo(context);
            if (batteryInfo != null &&
                    (batteryInfo.getBatteryStatus() == BatteryManager.BATTERY_STATUS_FULL ||
                            batteryInfo.getBatteryStatus() == BatteryManager.BATTERY_STATUS_CHARGING) &&
                    batteryInfo.getBatteryLevel() >= catalogParam.paramChargeBoostLogRemainingThreshold) {
                setChargeBoost(context, true, catalogParam);
                Log.d(TAG, "checkChargeBoost(): Charge boost");
                setNrBoost(context, false, null);
            } else {
                setChargeBoost(context, false, null);
                Log.d(TAG, "checkChargeBoost(): Not charge boost");
            }
        }
    }

    static void setChargeBoost(Context context, boolean isEnable, CatalogParameter catalogParam) {
        Log.d(TAG, "setChargeBoost(): " + isEnable);
        if (isEnable == true) {
            VolatilePreferences.setIsChargeBoosted(true);
            // catalogParam is needed only here; the disable calls pass null.
            AlarmChargeBoostLog.setAlarmChargeBoostLog(context, catalogParam);
            DebugIntent.sendBoostLogAlarmSetBroadcast(context, 2, AlarmChargeBoostLog.getNextAlarmTime());
        } else {
            // As with the NR boost, the end broadcast is sent only on a real transition from on to
            // off.
            if (VolatilePreferences.getIsChargeBoosted()) {
                DebugIntent.sendBoostEndBroadcast(context, 2);
            }
            VolatilePreferences.setIsChargeBoosted(false);
            AlarmChargeBoostLog.cancelChargeBoostLogAlarm(context);
        }
    }

    /**
     * Allowed only when the charge boost log is enabled in the catalog and its log count is below
     * the maximum.
     */
    static boolean canBecomeChargeBoost(Context context, CatalogParameter catalogParam) {
        boolean isResult = false;
        if (catalogParam.paramEnableLogCheckerChargeBoostLog &&
                !LogFileUtil.isChargeBoostLogCountReachedMax(context, catalogParam)) {
            isResult = true;
        } else {
            isResult = false;
        }
        Log.d(TAG, "canBecomeChargeBoost(): " + isResult);
        return isResult;
    }

}
