/*
 * Watches the device-wide traffic counters from TrafficStats on the main looper, starts a
 * throughput (TP) log through MgrService when traffic crosses the start thresholds, decides when
 * to stop it, and turns the collected samples into a TPData summary. isStartMonitoring gates the
 * start, startMonitoring takes a baseline and schedules mTPMonitoring, which samples every
 * monitoring span and calls isStartLog. When that returns true, startLog schedules mTPCollection
 * every collection span and mTPCollectionTimeout once; the first of them to decide calls
 * stopTPLog. resultTPLog then reads the sample lists and mStartStatus and resets the state, while
 * clear cancels pending callbacks. mStartStatus, the byte baselines, the lists and mIsTpLogStopped
 * are shared by all these callbacks and are guarded by the two lock objects.
 */
package com.lanretix.android.cheis.service.tp;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * mStartStatus goes from NOT_START to MONITORING in startMonitoring, then to one of the three
 * measuring states in isStartLog; after construction only resultTPLog sets it back to NOT_START.
 */
public class TPLog {

    /** ログタグ */
    private static final String TAG = "TPLog";

    /** TPの状態管理( 0: 非測定 ) */
    private static final int NOT_START = 0;

    /** TPの状態管理( 1: 測定開始監視中 ) */
    private static final int MONITORING = 1;

    /** TPの状態管理( 2: DL測定中開始) */
    private static final int MEASURING_DL_ONLY = 2;

    /** TPの状態管理( 3: UL測定中) */
    private static final int MEASURING_UL_ONLY = 3;

    /** TPの状態管理( 4: DL UL測定中) */
    private static final int MEASURING_DL_AND_UL = 4;

    /** TP監視のロックオブジェクト */
    private static final Object TP_MONITORING_LOCK_OBJECT = new Object();

    /** TP測定終了のロックオブジェクト */
    private static final Object STOP_TP_LOG_LOCK_OBJECT = new Object();

    /** コンテキスト */
    private final Context mContext;

    /** サービスマネージャ */
    private final MgrService mMgrService;

    /** カタログパラメータ */
    private final CatalogParameter mCatalogParameter;

    /** UL測定リスト */
    private final List<Long> mULList = new ArrayList<>();

    /** DL測定リスト */
    private final List<Long> mDLList = new ArrayList<>();

    /** TP測定ステータス */
    private int mStartStatus;

    /** 前回の通信量(受信)取得値(TP監視機能) */
    private long mPrevTotalRxBytesMonitor;

    /** 前回の通信量(送信)取得値(TP監視機能) */
    private long mPrevTotalTxBytesMonitor;

    /** 前回の通信量(受信)取得値(TP測定終了判定) */
    private long mPrevTotalRxBytesCollection;

    /** 前回の通信量(送信)取得値(TP測定終了判定) */
    private long mPrevTotalTxBytesCollection;

    /** 測定終了判定済みフラグ */
    private boolean mIsTpLogStopped;

    /** ハンドラ */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param service サービスマネージャ
     * @param catalog カタログパラメータ
     */
    public TPLog(Context context, MgrService service, CatalogParameter catalog) {
        // Starting at NOT_START lets the first isStartMonitoring call return OK.
        mStartStatus = NOT_START;
        mContext = context;
        mMgrService = service;
        mCatalogParameter = catalog;
    }

    /**
     * TPログ監視開始条件判定
     * @return TPログ監視開始条件判定結果
     */
    public MgrService.StartLogResult isStartMonitoring() {
        // The checks run in order and the first failing one decides the reason, so with both
        // catalog flags off the result is NG_CHECKER_LOG_OFF; nothing is changed here, only a
        // result is returned.
        Log.d(TAG, "isStartMonitoring()");

        if (!mCatalogParameter.paramEnableLogChecker) {
            Log.d(TAG, "isStartMonitoring(): Catalog Checker Log OFF");
            return MgrService.StartLogResult.NG_CHECKER_LOG_OFF;
        }

        if (!mCatalogParameter.paramEnableLogTPLog) {
            Log.d(TAG, "isStartMonitoring(): Catalog TP Log OFF");
            return MgrService.StartLogResult.NG_LOG_ENABLE_OFF;
        }

        if (LogFileUtil.isTPLogCountReachedMax(mContext, mCatalogParameter)) {
            Log.d(TAG, "isStartMonitoring(): tp log count is reached max.");
            return MgrService.StartLogResult.NG_REACHED_MAX;
        }

        // Any state other than NOT_START, including the measuring states, counts as already
        // monitoring.
        if (mStartStatus != NOT_START) {
            Log.d(TAG, "isStartMonitoring(): TPLog is already monitoring.");
            return MgrService.StartLogResult.NG_ALREADY_MONITORING;
        }

        return MgrService.StartLogResult.OK;
    }

    /**
     * TP監視を開始します。
     */
    public void startMonitoring() {
        Log.d(TAG, "startMonitoring()");

        // The state is set before the first tick is scheduled, so a repeated isStartMonitoring
        // call now returns NG_ALREADY_MONITORING.
        changeTPState(MONITORING);

        // The baseline makes the first tick measure only traffic from the first span; the span is
        // in seconds and is multiplied by 1000L to get milliseconds in long arithmetic.
        mPrevTotalRxBytesMonitor = TrafficStats.getTotalRxBytes();
        mPrevTotalTxBytesMonitor = TrafficStats.getTotalTxBytes();
        mHandler.postDelayed(mTPMonitoring, mCatalogParameter.paramTPMonitoringSpan * 1000L);
    }

    /**
     * Each tick turns counter differences into per-span byte counts, e.g. previous Rx 10,000,000
     * and current Rx 10,512,000 give dlSize 512,000 bytes (500 KB in isStartLog).
     */
    private final Runnable mTPMonitoring = new Runnable() {
        @Override
        public void run() {
         synchronized (TP_MONITORING_LOCK_OBJECT) {
            long collectionTotalRxBytes = TrafficStats.getTotalRxBytes();
            long collectionTotalTxBytes = TrafficStats.getTotalTxBytes();
            long dlSize = collectionTotalRxBytes - mPrevTotalRxBytesMonitor;
            long ulSize = collectionTotalTxBytes - mPrevTotalTxBytesMonitor;
            // Baselines move forward on every tick, even when no log starts, so each delta covers
            // one span only and startLog can reuse them as the collection baseline.
            mPrevTotalRxBytesMonitor = collectionTotalRxBytes;
            mPrevTotalTxBytesMonitor = collectionTotalTxBytes;

            // When a log starts the tick is not rescheduled, so monitoring ends until
            // startMonitoring is called again.
            if (isStartLog(dlSize, ulSize)) {
                startLog();
                // TP測定開始判定を終了
            } else {
                // TP測定監視の再スケジュール
                mHandler.postDelayed(mTPMonitoring, mCatalogParameter.paramTPMonitoringSpan * 1000L);
            }
          }
        }
    };

    /**
     * TP測定開始判定処理を行います。
     * @param dlSize DL通信量(byte)
     * @param ulSize UL通信量(byte)
     * @return TPログ開始判定結果
     */
    public boolean isStartLog(long dlSize, long ulSize) {
        // Each gate returns false without touching mStartStatus; only the threshold section at the
        // end changes the state.
        if (!CommonUtils.isCheckerLogAvailable(mContext)) {
            Log.d(TAG, "isStartLog(): Checker log is unavailable.");
            return false;
        }
        long nowTime = System.currentTimeMillis();
        int roamingState = SystemServices.isNetworkRoaming(mContext);
        // 0: ローミングなし, 1: ローミング中, 2: 判定不可
        if (roamingState == 0) {
            // A non-roaming result records the time, which later lets an undeterminable roaming
            // state (2) pass for one hour.
            SharedPreferencesUtils.setJudgedJpLastDate(mContext, nowTime);
        } else if (roamingState == 2) {
            long lastJudgedLastTime = SharedPreferencesUtils.getJudgedJpLastDate(mContext);
            // State 2 passes only if the last non-roaming time is in the past and at most one hour
            // old: 30 minutes ago passes, 61 minutes ago or any time not before now fails.
            if (lastJudgedLastTime >= nowTime || (lastJudgedLastTime + 60 * 60 * 1000L) < nowTime) {
                Log.d(TAG, "isStartLog(): One hour has passed since the last judge of jp or a time before the last judge of jp");
                return false;
            }
        } else if (roamingState == 1) {
            Log.d(TAG, "isStartLog(): Roaming");
            return false;
        }

        // 2: 国内ユーザーではない
        if (CheckJpUserUtils.getJpUserState(mContext) == 2) {
            Log.d(TAG, "isStartLog(): Not jp user");
            return false;
        }

        if (!mCatalogParameter.paramEnableLogChecker) {
            Log.d(TAG, "isStartLog(): Catalog Checker Log OFF");
            return false;
        }

        if (!mCatalogParameter.paramEnableLogTPLog) {
            Log.d(TAG, "isStartLog(): Catalog TP Log OFF");
            return false;
        }

        if (SystemServices.checkAirPlaneModeOn(mContext)) {
            Log.d(TAG, "isStartLog(): Airplane mode ON");
            return false;
        }

        // No TP log starts while the service is collecting a log or sending one.
        if (mMgrService.getRunning()) {
            Log.d(TAG, "isStartLog(): Collecting log");
            return false;
        }

        if (mMgrService.getSendLogStart()) {
            Log.d(TAG, "isStartLog(): Sending Log");
            return false;
        }

        if (SystemServices.isAppStandby(mContext)) {
            Log.d(TAG, "isStartLog(): AppStandby state");
            return false;
        }

        if (SystemServices.isRestrictBackgroundStatus(mContext)) {
            // Besides refusing, this gate calls MgrService.stopServiceDataSaver before returning
            // false.
            MgrService.stopServiceDataSaver(mContext);
            Log.d(TAG, "isStartLog(): Data saver ON");
            return false;
        }

        // Bytes are divided by 1024 to compare against thresholds in KB, e.g. 2,097,152 bytes
        // become 2048 KB.
        double dlSizeD = ((double) dlSize) / 1024; // KB
        double ulSizeD = ((double) ulSize) / 1024; // KB

        // 閾値以下(DL/ULともに閾値以下)は何もしない
        if (dlSizeD >= mCatalogParameter.paramTPStartThresholdDL
                || ulSizeD >= mCatalogParameter.paramTPStartThresholdUL) {

            // DLとULが閾値より大きい場合はDLとUL自動測定
            if (dlSizeD >= mCatalogParameter.paramTPStartThresholdDL && ulSizeD >= mCatalogParameter.paramTPStartThresholdUL) {
                // The start check and these branches both use >=, so a value exactly at its
                // threshold is counted. With DL exactly at its threshold and UL below, the
                // state becomes DL only.
                changeTPState(MEASURING_DL_AND_UL);
                // DLが閾値より大きい場合はDL自動測定
            } else if (dlSizeD >= mCatalogParameter.paramTPStartThresholdDL) {
                changeTPState(MEASURING_DL_ONLY);
                // ULが閾値より大きい場合はUL自動測定
            } else {
                changeTPState(MEASURING_UL_ONLY);
            }
            // TP測定開始
            Log.d(TAG, "isStartLog(): OK");
            // The measuring state set above stays in place; the caller then runs startLog, and
            // collection and resultTPLog use this state.
            return true;
        }
        return false;
    }

    /**
     * TP測定を開始します。
     */
    public void startLog() {
        // The lists are cleared so that results cover only this run, and the flag is reset so that
        // the collection and timeout runnables act again.
        Log.d(TAG, "startLog()");
        // TPログ開始
        mMgrService.startTPLog();

        // TP測定終了判定
        mDLList.clear();
        mULList.clear();

        mIsTpLogStopped = false;

        // The collection baseline continues from the last monitoring tick, so the span that
        // triggered the start is not in the lists.
        mPrevTotalRxBytesCollection = mPrevTotalRxBytesMonitor;
        mPrevTotalTxBytesCollection = mPrevTotalTxBytesMonitor;

        // 測定終了判定とタイムアウトをスケジュール
        mHandler.postDelayed(mTPCollection, mCatalogParameter.paramTPCollectionSpan * 1000L);
        // The timeout is posted once; whichever runnable first sees mIsTpLogStopped false under
        // the lock sets it and stops the log.
        mHandler.postDelayed(mTPCollectionTimeout, mCatalogParameter.paramTPCollectionTimeout * 1000L);
    }

    /**
     * Every tick appends one delta to each list whatever the state; if the state is not one of the
     * measuring states, no end condition is tested and the tick reschedules until the timeout.
     */
    private final Runnable mTPCollection = new Runnable() {
        @Override
        public void run() {
          synchronized (STOP_TP_LOG_LOCK_OBJECT) {
            if (!mIsTpLogStopped) {
                long collectionTotalRxBytes = TrafficStats.getTotalRxBytes();
                long collectionTotalTxBytes = TrafficStats.getTotalTxBytes();
                long dlSize = collectionTotalRxBytes - mPrevTotalRxBytesCollection;
                long ulSize = collectionTotalTxBytes - mPrevTotalTxBytesCollection;
                // Both lists grow together, one entry per collection span, which resultTPLog
                // relies on when it multiplies list size by the span to get time.
                mDLList.add(dlSize);
                mULList.add(ulSize);
                mPrevTotalRxBytesCollection = collectionTotalRxBytes;
                mPrevTotalTxBytesCollection = collectionTotalTxBytes;

                double dlSizeD = ((double) dlSize) / 1024; //KB
                double ulSizeD = ((double) ulSize) / 1024; //KB

                boolean isMeasurementEnd = false;

                // DL or ULどちらかの通信量が閾値以下で終了
                if (mStartStatus == MEASURING_DL_ONLY) {
                    // The comparison is strict, so with an end threshold of 100 KB a span of
                    // exactly 102,400 bytes (100 KB) keeps the measurement running.
                    if (dlSizeD < mCatalogParameter.paramTPEndThresholdDL) {
                        isMeasurementEnd = true;
                    }
                } else if (mStartStatus == MEASURING_UL_ONLY) {
                    if (ulSizeD < mCatalogParameter.paramTPEndThresholdUL) {
                        isMeasurementEnd = true;
                    }
                } else if (mStartStatus == MEASURING_DL_AND_UL) {
                    // DL or ULどちらかの通信量が閾値以下で終了
                    if (dlSizeD < mCatalogParameter.paramTPEndThresholdDL || ulSizeD < mCatalogParameter.paramTPEndThresholdUL) {
                        isMeasurementEnd = true;
                    }
                }
                // 測定終了条件を満たした測定を終了実施
                if (isMeasurementEnd) {
                    // The flag is set under the same lock the timeout uses, so a timeout that runs
                    // afterwards finds it set and does nothing.
                    mIsTpLogStopped = true;
                    // Handler.hasCallbacks exists from API 29. Below that the timeout is removed
                    // without the check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                      if (mHandler.hasCallbacks(mTPCollectionTimeout)) {
                          mHandler.removeCallbacks(mTPCollectionTimeout);
                      }
                    } else {
                      // Removing a callback that is not queued has no effect, so no check is
                      // needed here.
                      mHandler.removeCallbacks(mTPCollectionTimeout);
                    }
                    // The flag guarded by the shared lock means only one of the collection and
                    // timeout runnables calls stopTPLog per run.
                    mMgrService.stopTPLog();
                    // 条件を満たしていない場合は次回の判定を行うようにスケジュール
                } else {
                    // TP測定終了判定タイマーの再スケジュール
                    mHandler.postDelayed(mTPCollection, mCatalogParameter.paramTPCollectionSpan * 1000L);
                }
            }
          }
        }
    };

    /**
     * Below API 29 the collection callback is not removed here, but its next run sees the flag and
     * returns without rescheduling, which ends the loop.
     */
    private final Runnable mTPCollectionTimeout = new Runnable() {
        @Override
        public void run() {
          synchronized (STOP_TP_LOG_LOCK_OBJECT) {
            if (!mIsTpLogStopped) {
                mIsTpLogStopped = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                  if (mHandler.hasCallbacks(mTPCollection)) {
                      mHandler.removeCallbacks(mTPCollection);
                  }
                }
                mMgrService.stopTPLog();
            }
          }
        }
    };

    /**
     * TP測定結果を返します。
     * @return TPデータ
     */
    public TPData resultTPLog() {
        // The directions to report come from mStartStatus; a direction not measured keeps -1 for
        // size, time and rate, and in MONITORING or NOT_START all six values are -1.
        boolean isOutputUL = false;
        boolean isOutputDL = false;

        if (mStartStatus == MEASURING_DL_AND_UL) {
            isOutputUL = true;
            isOutputDL = true;

        } else if (mStartStatus == MEASURING_UL_ONLY) {
            isOutputUL = true;

        } else if (mStartStatus == MEASURING_DL_ONLY) {
            isOutputDL = true;
        }

        Log.d(TAG, "resultTPLog(): isOutputUL = " + isOutputUL + ", isOutputDL = " + isOutputDL);

        // 上り下りのデータ量算出
        long totalDataSizeULKB = -1;
        long totalDataSizeDLKB = -1;

        final double bitK = 1024.0;
        final double bit8 = 8.0;

        // The last sample's rate in Kbps is compared with the invalid-value threshold and dropped
        // if lower. For example, with a span of 5 s a last delta of 51,200 bytes gives 50 KB × 8 /
        // 5 = 80 Kbps, which is dropped if the threshold is 100. The span > 0 check keeps this
        // division away from zero.
        if (mULList.size() > 0 && 0 < mCatalogParameter.paramTPCollectionSpan && isOutputUL) {
            // 最終取得のみ不正な経過時間の対応
            double lastTimeUL = mCatalogParameter.paramTPCollectionSpan;
            double calcultedLastDataSizeUL = ((mULList.get(mULList.size() - 1) / bitK) *  bit8) / lastTimeUL;
            if (calcultedLastDataSizeUL < mCatalogParameter.paramTPInvalidValueUL) {
                mULList.remove(mULList.size() - 1);
            }
            long ulSize = 0;
            if (mULList.size() > 0) {
                // Sizes are summed in bytes and converted to KB once, truncating, e.g. 1,000,000
                // bytes become 976 KB.
                for (Long value : mULList.toArray(new Long[]{})) {
                    ulSize += value;
                }
                totalDataSizeULKB = (long) (ulSize / bitK); // KB
            }
        }
        // 最終取得のみ不正な経過時間の対応
        if (mDLList.size() > 0 && 0 < mCatalogParameter.paramTPCollectionSpan && isOutputDL) {
            // The DL side uses the same last-sample check and summing as UL, with its own
            // invalid-value threshold.
            double lastTimeDL = mCatalogParameter.paramTPCollectionSpan;
            double calcultedLastDataSizeDL = ((mDLList.get(mDLList.size() - 1) / bitK) *  bit8) / lastTimeDL;
            if (calcultedLastDataSizeDL < mCatalogParameter.paramTPInvalidValueDL) {
                mDLList.remove(mDLList.size() - 1);
            }
            long dlSize = 0;
            if (mDLList.size() > 0) {
                for (Long value : mDLList.toArray(new Long[]{})) {
                    dlSize += value;
                }
                totalDataSizeDLKB = (long) (dlSize / bitK); // KB
            }
        }

        // 試験時間
        double totalTimeULSec = -1;
        double totalTimeDLSec = -1;

        // Time uses the list size after any removal, so data and time cover the same samples, e.g.
        // 4 samples × 5 s = 20 s; an empty list leaves -1.
        if (mULList.size() > 0 && isOutputUL) {
            totalTimeULSec = mULList.size() * mCatalogParameter.paramTPCollectionSpan;
        }
        if (mDLList.size() > 0 && isOutputDL) {
            totalTimeDLSec = mDLList.size() * mCatalogParameter.paramTPCollectionSpan;
        }

        // データレート算出
        double tpAveULKbps = -1;
        double tpAveDLKbps = -1;
        if (totalTimeULSec > 0) {
            // The rate is KB × 8 per second, e.g. 976 KB over 20 s gives 390.4 Kbps; if the span
            // is not positive the time is not above zero and the rate stays -1.
            tpAveULKbps = (totalDataSizeULKB * bit8) / totalTimeULSec; // Kbps
        }
        if (totalTimeDLSec > 0) {
            tpAveDLKbps = (totalDataSizeDLKB * bit8) / totalTimeDLSec; // Kbps
        }

        Log.d(TAG, "resultTPLog(): totalDataSizeULKB ="+totalDataSizeULKB + ", totalDataSizeDLKB = "+totalDataSizeDLKB +
                ", totalTimeULSec = "+totalTimeULSec + ", totalTimeDLSec = "+totalTimeDLSec +
                ", tpAveULKbps = "+tpAveULKbps + ", tpAveDLKbps = "+tpAveDLKbps);

        // Resetting to NOT_START lets the next isStartMonitoring return OK; the lists are left
        // here and are cleared by the next startLog.
        changeTPState(NOT_START);

        return new TPData(totalDataSizeULKB, totalDataSizeDLKB, totalTimeULSec, totalTimeDLSec, tpAveULKbps, tpAveDLKbps);
    }

    /**
     * オブジェクトをクリアします。
     */
    public void clear() {
      // The monitoring lock makes this wait for a running monitoring tick to finish before its
      // reschedule is removed.
      synchronized (TP_MONITORING_LOCK_OBJECT) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
              if (mHandler.hasCallbacks(mTPMonitoring)) {
                  mHandler.removeCallbacks(mTPMonitoring);
              }
          } else {
              mHandler.removeCallbacks(mTPMonitoring);
          }
      }

      // mStartStatus is not changed by clear, so until resultTPLog runs, isStartMonitoring keeps
      // reporting NG_ALREADY_MONITORING.
      synchronized (STOP_TP_LOG_LOCK_OBJECT) {
          // Set even below API 29, where collection callbacks are not removed, so those still
          // queued do nothing.
          mIsTpLogStopped = true;
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mHandler.hasCallbacks(mTPCollection)) {
                mHandler.removeCallbacks(mTPCollection);
            }
            if (mHandler.hasCallbacks(mTPCollectionTimeout)) {
                mHandler.removeCallbacks(mTPCollectionTimeout);
            }
          }
      }
    }

    /**
     * TP測定ステータス変化を設定します。
     * @param status 変化後のステータス
     */
    private void changeTPState(int status) {
        // The old and new state are logged before the assignment, so every transition shows in the
        // log.
        Log.d(TAG, "changeTPState(): " + mStartStatus + " -> " + status);
        mStartStatus = status;
    }
}
