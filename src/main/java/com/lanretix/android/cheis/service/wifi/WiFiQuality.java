/*
 * Runs one Wi-Fi quality measurement session at a time and records its result in a log file.
 * startWiFiQuality starts a worker thread; if the device is on Wi-Fi, the thread either takes an
 * immediate access-point snapshot (when the log period is zero) or starts a throughput download
 * plus a timer that repeats every log period, in seconds. The download callbacks fill the shared
 * CMLogResult, and the timer tick or a cancellation then writes the log through saveWifiQuality;
 * the finishing paths call endWiFiQuality, which tears the thread down. mStandby is cleared on
 * start and set again either right away after an NG result, or when an alarm fires into the
 * registered receiver; that alarm is set for the restrict span after a successful save. The
 * receiver also counts Wi-Fi disconnects while mLogging is true, and restoreAlarm re-arms the
 * alarm from the time kept in shared preferences.
 */
package com.lanretix.android.cheis.service.wifi;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFile;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogDetail;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.service.MgrSendLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WiFi体感機能
 *
 */
public class WiFiQuality {
    /** デバッグログ タグ */
    private static final String TAG = "WiFiQuality";

    //---停止待機使用----------START---
    /**
     * 停止待機使用
     */
    public interface ResultListener {
        /**
         * ストップログ完了
         * @param result 結果
         */
        void onLogSaved(MgrService.StopLogResult result);
    }
    
    /**
     * Outer-instance field, set through WiFiQualityThread.setResultListener only while it is still
     * null, and invoked by run() on the zero log-period path; nothing resets it to null
     * afterwards.
     */
    private ResultListener mResultListener;
    
    
    /** 送信ログ */
    private MgrSendLog m_MgrSendLog;
    
    
    /** TP取得結果：エラー前 */
    public static final int DOWNLOAD_RESULT_ABORT            = -1;
    /** TP取得結果：タイムアウト */
    public static final int DOWNLOAD_RESULT_TIMEOUT          = 1;
    /** TP取得結果：実施せず */
    public static final int DOWNLOAD_RESULT_NOT_PERFORMED    = Integer.MIN_VALUE;
    /** TP取得結果：WiFi未接続 */
    public static final int DOWNLOAD_RESULT_NOT_WIFI         = -2;
    /** TP取得結果：IOException */
    public static final int DOWNLOAD_RESULT_IO_EXCEPTION     = 3;
    
    /** WiFi体感コンテキスト */
    private final Context mContext;

    /** CA[ログ取得期間] */
    private final int mEndJudgeTime;
    
    /** パラメータソース */
    private CatalogParameter mCatalogParameter;
    
    
    /** スタンバイフラグ */
    private boolean mStandby = true;
    /** ログ取得中フラグ */
    private boolean mLogging = false;
    /** ダウンロード中フラグ */
    private boolean mDownloading = false;
    
    /** CMログ詳細 */
    private CMLogDetail mLogDetail = null;
    /** CMログ結果 */
    private CMLogResult mLogResult = null;
    /** WiFiログ情報 */
    private final MgrService.WiFiLogInfo mWiFiLogInfo = new MgrService.WiFiLogInfo();
    
    /** WiFi体感スレッド */
    private WiFiQualityThread mWiFiQualityThread = null;
    /** タイマ */
    private Timer mTimer = null;
    
    /** WiFi体感レシーバ */
    private WiFiQualityReceiver mReceiver = null;
    
    /** CA[ログ保持間隔の時間] */
    private final int mCollectRestrictSpan;
    
    /** WiFi体感の無線ログ保持間隔時間の解除をするAction */
    private static final String WIFI_UNRESTRICT_START
                                    = "com.lanretix.android.checker_android.WIFI_UNRESTRICT_START";
    
    /**
     * コンストラクタ
     * @param context   WiFi体感コンテキスト
     * @param endJudgeTime CA[ログ取得期間]
     * @param collectRestrictSpan CA[ログ保持間隔の時間]
     */
    public WiFiQuality(final Context context, final int endJudgeTime, final int collectRestrictSpan) {
        Log.d(TAG, "WiFiQuality()");
        
        mContext = context;
        // mEndJudgeTime is in seconds, because the timer in run() multiplies it by 1000L for both
        // delay and period; zero selects the no-download snapshot path.
        mEndJudgeTime = endJudgeTime;
        // mCollectRestrictSpan is in minutes, converted to milliseconds in
        // setWifiUnrestrictSpanTimeAlarm, where zero skips the alarm. The receiver is registered
        // and the standby state restored from preferences before any session can start.
        mCollectRestrictSpan = collectRestrictSpan;
        
        // レシーバ設定
        setReceiver();
        // WiFi体感の無線ログ保持間隔時間の解除アラーム設定
        setWifiUnrestrictSpanTimeAlarmInit();
    }
    
    /**
     * WiFi体感を開始する。
     * @param intent 起動インテント
     * @param catalogParameter パラメータソース
     * @return true:成功 / false:失敗
     */
    public boolean startWiFiQuality(final Intent intent, final CatalogParameter catalogParameter) {
        Log.d(TAG, "startWiFiQuality()");
        Log.d(TAG, "@@@ WiFi体感開始");
        
        // ログ取得インテント設定
        mWiFiLogInfo.intent = intent;
        
        // パラメータソース設定
        mCatalogParameter = catalogParameter;
        
        // CMログ詳細初期化
        setCMLogDetailDefaultValue();
        // CMログ結果初期化
        setCMLogResultDefaultValue();
        
        // mWiFiQualityThread is cleared only in stopWiFiQuality, so a new start is accepted only
        // after endWiFiQuality or forceStopWiFiQuality has run for the previous session.
        if (mWiFiQualityThread != null) {
            Log.d(TAG, "startWiFiQuality(): The thread already exists.");
            DebugIntent.sendAuWifiLogStartBroadcast(mContext, 3, 2, -1);
            // スレッドが存在する場合は何もせずfalseを返す
            return false;
        }
        
        // 送信ログシングルトン取得
        if(m_MgrSendLog == null) {
            // The MgrSendLog singleton is fetched once and kept; each save path null-checks it
            // before toggling its saving flag.
            m_MgrSendLog = MgrSendLog.getInstance();
        }
        
        // WiFi体感スタンバイフラグリセット
        Log.d(TAG, "before mStandby=" + mStandby);
        // mStandby becomes true again in endWiFiQuality on an NG result, in
        // setWifiUnrestrictSpanTimeAlarm when the span is zero, or when the unrestrict alarm
        // broadcast arrives.
        mStandby = false;
        Log.d(TAG, "after mStandby=" + mStandby);
        
        // WiFi体感スレッド
        mWiFiQualityThread = new WiFiQualityThread();
        
        // Only the zero log-period path needs this listener, because there run() finishes the
        // session itself through mResultListener; the download path ends through the timer and
        // download callbacks instead.
        if(mEndJudgeTime == 0) {
            // ログ取得期間が0（ＴＰ取得ｏｆｆ）の場合
            // 結果待ち受け設定
            mWiFiQualityThread.setResultListener(new ResultListener() {
                @Override
                public void onLogSaved(MgrService.StopLogResult result) {
                    // run() raised the saving flag before createWiFiQualityData, so it is lowered
                    // here only after endWiFiQuality has handled the result, whether OK or NG.
                    Log.d(TAG, "WiFiQuality.ResultListener.onLogSaved()");
                    
                    // WiFi体感終了
                    endWiFiQuality(result);
                    
                    // ログCount
                    if (m_MgrSendLog != null) {
                        m_MgrSendLog.setWiFiQualityLogSaving(false);
                        m_MgrSendLog.mLogListener.onCreatedDetailLog();
                    }
                }
            });
        }
        
        // WiFi体感スレッド開始
        mWiFiQualityThread.start();
        
        // Returning true means only that the thread started; whether anything is measured is
        // decided inside run().
        DebugIntent.sendAuWifiLogStartBroadcast(mContext, 3, 0, -1);
        
        return true;
    }
    
    /**
     * 待ち受け
     * @param   resultWiFiQuality 結果
     */
    private void endWiFiQuality(final MgrService.StopLogResult resultWiFiQuality) {
        // stopWiFiQuality(false) runs first, so the timer and download are cancelled and the
        // thread reference is cleared before the result is reported and the standby state chosen.
        Log.d(TAG, "endWiFiQuality()");

        // WiFi体感終了処理
        stopWiFiQuality(false);
        
        DebugIntent.sendAuWifiLogStopBroadcast(
                mContext, 3, DebugIntent.convertStopLogResult(resultWiFiQuality));

        // After a successful save, standby stays false until the unrestrict alarm fires, or turns
        // true at once if the span is zero; any NG result skips that wait, so getStandby reports
        // true immediately.
        if (resultWiFiQuality == MgrService.StopLogResult.OK) {
            // WiFi体感の無線ログ保持間隔時間の解除アラーム設定
            setWifiUnrestrictSpanTimeAlarm();
            
        } else {
            // WiFi体感スタンバイフラグ設定
            Log.d(TAG, "before mStandby=" + mStandby);
            mStandby = true;
            Log.d(TAG, "after mStandby=" + mStandby);
        }
    }
    
    /**
     * WiFi体感の強制停止
     */
    public void forceStopWiFiQuality(final boolean isLoggingComplete) {
        // Passing true records a forced stop, so a download callback that arrives after the cancel
        // ends with NG_FORCED_STOP instead of storing results.
        Log.d(TAG, "forceStopWiFiQuality()");
        
        // WiFi体感停止
        stopWiFiQuality(true);
        
        // With isLoggingComplete the receiver is dropped, so neither the alarm broadcast nor
        // disconnect counting reaches this instance afterwards; otherwise standby is recomputed
        // from the persisted alarm time, and the alarm is set again if that time is still ahead.
        if (isLoggingComplete) {
            if (mReceiver != null) {
                // レシーバ解除
                try {
                    // unregisterReceiver throws IllegalArgumentException for a receiver that is
                    // not registered; the catch keeps the forced stop going past that.
                    mContext.unregisterReceiver(mReceiver);
                } catch (Exception e) {
                    Log.d(TAG, "forceStopWiFiQuality(): " + e);
                }
                mReceiver = null;
            }
        } else {
            // WiFi体感の無線ログ保持間隔時間の解除アラーム設定
            setWifiUnrestrictSpanTimeAlarmInit();
        }
    }
    
    /**
     * WiFi体感のWiFi状態以外による強制停止
     */
    public void forceStopWiFiQualityForNotWifi() {
        Log.d(TAG, "forceStopWiFiQualityForNotWifi()");
        
        // With no live thread there is nothing to stop; the thread itself decides what to do based
        // on whether its timer and download exist.
        if (mWiFiQualityThread != null) {
            // WiFi体感のWiFi状態以外による強制停止
            mWiFiQualityThread.forceStopWiFiQualityForNotWifi();
        }
    }

    
    /**
     * スタンバイフラグ取得
     * @return スタンバイフラグ
     */
    public boolean getStandby() {
        // False from start until the session ends with an NG result, or until the cooldown alarm
        // fires after a successful one.
        return mStandby;
    }
    

    /**
     * WiFi体感を停止する。
     * @param isForcedStop 強制停止フラグ
     */
    private void stopWiFiQuality(final boolean isForcedStop) {
        Log.d(TAG, "stopWiFiQuality()");
        Log.d(TAG, "@@@ WiFi体感停止");

        // WiFi体感スレッド停止
        if (mWiFiQualityThread != null) {
            try {
                // Cancels the download and timer and stores isForcedStop, which the download
                // callbacks check.
                mWiFiQualityThread.stopWiFiQualityThread(isForcedStop);
                // Waits at most 100 ms; run() returns soon after scheduling the timer, so the
                // remaining work happens on the timer thread or in the download callbacks rather
                // than in this thread.
                mWiFiQualityThread.join(200 / 2);
            } catch (final InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that even an interrupted join lets the next
                // startWiFiQuality create a new thread.
                mWiFiQualityThread = null;
            }
        }
        
        // With mLogging false the receiver stops counting disconnects for the finished session.
        mLogging = false;
        mDownloading = false;
    }
    
    //---停止待機使用---------END----
    
    /**
     * レシーバ設定
     */
    private void setReceiver() {
        Log.d(TAG, "setReceiver()");
        
        // One receiver handles both the cooldown alarm action and Wi-Fi network state changes.
        IntentFilter filter = new IntentFilter();
        // WiFi体感の無線ログ保持間隔時間の解除用レシーバアクション追加
        filter.addAction(WIFI_UNRESTRICT_START);
        // WiFi接続状態変化
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        
        // WiFi体感レシーバ登録
        mReceiver = new WiFiQualityReceiver();
        // From Android 14, apps targeting that level must pass an export flag when registering a
        // receiver for non-system broadcasts; setAlarm limits its own broadcast to this package
        // with setPackage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14 以上
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }
    
    /**
     * CMログ詳細デフォルト値設定
     */
    private void setCMLogDetailDefaultValue() {
        Log.d(TAG, "setCMLogDetailDefaultValue()");
        
        // A new detail object is created per session and stamped with the start time;
        // createWiFiQualityData wraps it in a one-element list.
        mLogDetail = new CMLogDetail();
        mLogDetail.mDateTime = getDateTime();
    }
    
    /**
     * CMログ結果デフォルト値設定
     * ※TP結果等での上書きもあり
     */
    private void setCMLogResultDefaultValue() {
        Log.d(TAG, "setCMLogResultDefaultValue()");
        
        // Replaced on every start, so counters such as mWiFiDisconnectedCount and
        // mAccessPointCount begin from a new object's values.
        mLogResult = new CMLogResult();
        mLogResult.mStartDateTime = getDateTime();
        
        // au_Wi-Fiパスポート設定状態の初期値をtrue（設定済）とする
        mLogResult.mWiFiSetting = true;
    }
    
    /**
     * 日時yyyyMMddHHmmss3取得
     * @return 日時yyyyMMddHHmmss3
     */
    private String getDateTime() {
        return getDateTime(System.currentTimeMillis());
    }
    
    /**
     * 日時yyyyMMddHHmmss3取得
     * @param time 時刻
     * @return 日時yyyyMMddHHmmss3
     */
    private String getDateTime(final long time) {

        // Yields 15 characters: 14 for date and time plus one tenths-of-second digit. For example,
        // a time of 12:34:56.789 ends in 1234567, while 12:34:56.057 ends in 1234560.
        Calendar calendar = Calendar.getInstance();
        Date nextDate = new Date(time);
        calendar.setTimeInMillis(time);
        int msec = calendar.get(Calendar.MILLISECOND);
        // The pattern uses the default time zone; Locale.JAPAN affects only locale-sensitive
        // symbols, and none appear in this pattern.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
        String dateTime = sdf.format(nextDate);
        // The first character of msec is the tenths digit only when msec has three digits, which
        // is why 0 to 99 take a separate branch.
        if(msec < 100) {
            dateTime += "0";
        } else {
            dateTime += Integer.toString(msec).substring(0, 1);
        }
        
        Log.d(TAG, "getDateTime(): " + dateTime);
        
        return dateTime;
    }
    
    /**
     * WiFi体感の無線ログ保持間隔時間の解除アラーム設定
     */
    private void setWifiUnrestrictSpanTimeAlarm() {
        Log.d(TAG, "setWifiUnrestrictSpanTimeAlarm()");
        
        // A zero span means no cooldown: standby is restored at once, and no alarm or preference
        // is written.
        if (mCollectRestrictSpan == 0) {
            // WiFi体感スタンバイフラグ設定
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarm(): "
                    + "mStandby = " + mStandby  + " -> true");
            mStandby = true;
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarm(): "
                    + "The value is zero.");
            return;
        }
        
        // WiFi体感の無線ログ保持間隔時間の計算
        long curTimeMillis = System.currentTimeMillis() + 1;
        // For a span of 30 this gives 30*60*1000 = 1,800,000 ms, so the alarm is set 30 minutes
        // and 1 ms after now. The int product span*60 is formed before widening to long at *1000L.
        long minute = mCollectRestrictSpan * 60 * 1000L;
        long nextTime = curTimeMillis + minute; // 現在時刻からCAパラメータ[ログ保持間隔の時間]後

        // アラーム時間設定
        setAlarm(mContext, nextTime);
    }
    
    /**
     * WiFi体感のスタンバイフラグの設定
     */
    private void setWifiUnrestrictSpanTimeAlarmInit() {
        Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit()");
        
        // Called from the constructor and from forceStopWiFiQuality, it restores the cooldown from
        // the time that setAlarm stored in preferences.
        long curTimeMillis = System.currentTimeMillis() + 1;
        
        // Alarmセット時のSharedPreferencesに保持してある時刻を取得する
        long wifiUnrestrictSpanTime = SharedPreferencesUtils.getWiFiUnrestrictSpanTime(mContext);
        // A stored time at or before now+1 ms means the cooldown has already ended, so standby is
        // true and nothing is scheduled.
        if (wifiUnrestrictSpanTime <= curTimeMillis) {
            // WiFi体感スタンバイフラグ設定
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit(): "
                    + "mStandby = " + mStandby  + " -> true");
            mStandby = true;
            Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit(): "
                    + "Alarm time is in the past.");
            return;
        }
        
        // WiFi体感のスタンバイフラグ設定
        Log.d(TAG, "setWifiUnrestrictSpanTimeAlarmInit(): "
                + "mStandby = " + mStandby  + " -> false");
        // Still inside the cooldown: the instance reports busy, and the alarm is set again for the
        // same stored time.
        mStandby = false;
        
        // アラーム時間設定
        setAlarm(mContext, wifiUnrestrictSpanTime);
    }
    
    /**
     * アラーム時間設定
     * @param context [i]コンテキスト
     * @param time [i]時間
     */
    private static void setAlarm(final Context context, final long time) {
        
        // The same action, package and request code 0 with FLAG_UPDATE_CURRENT make every call
        // resolve to one PendingIntent; FLAG_IMMUTABLE is required for PendingIntents on Android
        // 12 and later.
        Intent intent = new Intent(WIFI_UNRESTRICT_START);
        intent.setPackage(context.getPackageName());
        
        // PendingIntentの作成
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // アラームの設定
        SystemServices.setAlarm(context, 0, time, sender);
        
        // After logging, the target time and alarm state 1 are persisted;
        // setWifiUnrestrictSpanTimeAlarmInit and restoreAlarm read them back, and the receiver
        // changes the state to 2 when the alarm fires.
        Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(time));
        Log.d(TAG, "Alarm設定契機 - WiFi体感の無線ログ保持間隔時間の解除タイマ");
        Log.d(TAG, "@@@ WiFi体感の無線ログ保持間隔時間の解除アラーム設定 " + TimeUtils.getTimeFormatDebug(time));
        
        // Alarmセット時の時刻をSharedPreferencesに保持する
        SharedPreferencesUtils.setWiFiUnrestrictSpanTime(context, time);
        
        // Alarm起動フラグを立てる(起動中)
        SharedPreferencesUtils.setWifiUnrestrictSpanTimeAlarmState(context, 1);
    }
    
    /**
     * アラーム再設定
     * @param context [i] コンテキスト
     */
    public static void restoreAlarm(final Context context) {

        // State 1 means an alarm was set and its broadcast has not been received yet, since the
        // receiver writes 2. Only then is the alarm scheduled again for the stored time, with no
        // check against the current time.
        int alarmState = SharedPreferencesUtils.getWifiUnrestrictSpanTimeAlarmState(context);
        if (alarmState == 1) {

            // WiFi体感の無線ログ保持間隔時間の解除アラームの再設定処理
            long time = SharedPreferencesUtils.getWiFiUnrestrictSpanTime(context);
            setAlarm(context, time);
        }
    }
    
    /**
     * WiFi体感のWiFi無線ログ保持間隔時間の解除をするレシーバ
     */
    private class WiFiQualityReceiver extends BroadcastReceiver {

        /**
         * 初期化
         */
        WiFiQualityReceiver() {
            super();
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d(TAG, "onReceive()");
            
            final String action = intent.getAction();
            Log.d(TAG, "broadcast: action=" + action);
            
            // Broadcasts without an action are ignored.
            if(action == null) {
                Log.d(TAG, "action == null");
                return;
            }
            
            // WiFi体感の無線ログ保持間隔時間の解除
            if (action.equals(WIFI_UNRESTRICT_START)) {
                // Alarm起動フラグを立てる(起動済み)
                SharedPreferencesUtils.setWifiUnrestrictSpanTimeAlarmState(context, 2);
                
                // WiFi体感スタンバイフラグ設定
                Log.d(TAG, "onReceive(): "
                        + "WIFI_UNRESTRICT_START mStandby = " + mStandby  + " -> true");
                // State 2 is persisted before standby is restored, so restoreAlarm will not re-arm
                // an alarm that has already fired.
                mStandby = true;
                
                return;
            }
            
            // WiFi接続状態変化
            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) { // WiFi切断
                // Only DISCONNECTED states are counted, and only while mLogging is true, so drops
                // before run() passes its Wi-Fi checks or after logging closes are not recorded.
                final Bundle extras = intent.getExtras();
                if(extras != null) {
                    final NetworkInfo ni =
                            (NetworkInfo) extras.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                    if(ni != null
                            && ni.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                        // mLogResult is non-null here, because startWiFiQuality creates it before
                        // the thread sets mLogging.
                        if(mLogging) {
                            // ログ保存中
                            mLogResult.mWiFiDisconnectedCount++;
                            Log.d(TAG, "mWiFiDisconnectedCount=" + mLogResult.mWiFiDisconnectedCount);
                        }
                    }
                }
            }
        }
    }

    /**
     * WiFi体感スレッド
     */
    private class WiFiQualityThread extends Thread {
        /** デバッグログ タグ */
        private static final String TAG = "WiFiQualityThread";

        /* バッググラウンド処理系*/
        /** ダウンロードタスク*/
        private DownloadFile mDownloadTask = null;

        /** 強制停止フラグ */
        private boolean mIsForcedStop;
        /** WiFi接続されていない状態の強制停止フラグ */
        private boolean mIsForcedStopForNotWifi;

        /**
         * 結果通知リスナ設定
         * @param resultListener 結果通知リスナ
         */
        public void setResultListener(final ResultListener resultListener){
            Log.d(TAG, "setResultListener()");

            // The listener belongs to the outer instance, and a call made after one is set is
            // ignored.
            if(mResultListener == null){
                mResultListener = resultListener;
            }
        }

        /**
         * WiFi体感を開始する。
         */
        @Override
        public void run() {
            Log.d(TAG, "run()");


            // The log-availability check and the connection-type check each leave run() before
            // mLogging is set, so neither counts disconnects nor writes a log.
            if(!CommonUtils.isWifiLogAvailable(mContext)) {
                // Wifi版ではない場合
                DebugIntent.sendAuWifiLogStopBroadcast(mContext, 3, 3);
                Log.d(TAG, "WiFiQualityThread.run(): Wifi log is unavailable.");
                return;
            }

            // 現在接続中のネットワーク種別を取得する。
            int[] commSts = SystemServices.getCommSystem(mContext, "", -1, true);
            int commSystem = commSts[1];
            if(commSystem != 2) {
                // WiFi接続でない場合は開始しない
                DebugIntent.sendAuWifiLogStopBroadcast(mContext, 3, 22);
                Log.d(TAG, "WiFiQualityThread.run(): commSystem is " + commSystem);
                return;
            }

            // From here on, disconnect broadcasts are counted into mLogResult.
            mLogging = true;
            
            // The zero log-period path takes one snapshot without a download, marks both
            // throughput results NOT_PERFORMED and writes the log straight away. mResultListener
            // is non-null here because startWiFiQuality registers it whenever mEndJudgeTime is 0.
            if(mEndJudgeTime == 0) {
                // ログ取得期間が0（ＴＰ取得ｏｆｆ）の場合
                getEndPointData();
                
                // ログ終了時刻
                mLogResult.mEndDateTime = getDateTime();
                
                // ストップフラグ設定
                mLogging = false;
                
                // TP取得結果 実施せず
                mLogResult.mDownloadFailureResult = WiFiQuality.DOWNLOAD_RESULT_NOT_PERFORMED;
                // 高感度TP取得結果 実施せず
                mLogResult.enhanceDownloadFailureResult = WiFiQuality.DOWNLOAD_RESULT_NOT_PERFORMED;
                
                // ログ作成中フラグON
                if (m_MgrSendLog != null) {
                    // The saving flag is raised before the write and lowered by the listener after
                    // endWiFiQuality.
                    m_MgrSendLog.setWiFiQualityLogSaving(true);
                }
                
                // WiFi体感ログ保存
                mResultListener.onLogSaved(createWiFiQualityData());

                Log.d(TAG, "run(): Log collection time is zero.");
                return;
            }
            
            // ログ取得期間が0以外の場合
            mDownloading = true;
            
            // ダウンロードタスク作成
            mDownloadTask = new DownloadFile(mContext, mCatalogParameter);
            
            // ダウンロード開始
            downloadFile();
            
            // ストップ検知タイマ処理
            mTimer = new Timer();
            // Delay and period are both mEndJudgeTime seconds; for example, 10 puts the first tick
            // 10,000 ms after scheduling. mDownloading was set before the download started, so the
            // tick can tell whether a transfer is still running; endWiFiQuality later cancels this
            // timer.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "mTimer.run()");
                    
                    // When logging was already stopped elsewhere, for example by
                    // forceStopWiFiQualityForNotWifi, the tick closes the session here with
                    // NG_NO_LOGGING_FLAG.
                    if(!mLogging) {
                        // ログ終了済み
                        // WiFi体感終了
                        endWiFiQuality(MgrService.StopLogResult.NG_NO_LOGGING_FLAG);
                        Log.d(TAG, "mTimer.run(): Collecting WifiQualityLog.");
                        return;
                    }
                    
                    // ログ終了時間
                    mLogResult.mEndDateTime = getDateTime();

                    // ストップフラグ設定
                    mLogging = false;
                    
                    // A running download is cancelled, and onCancelled then records what it has
                    // and calls saveWifiQuality. If the download already finished, onDownloaded
                    // has filled mLogResult, and the log is saved here directly.
                    if(mDownloading && mDownloadTask != null) {
                        // ダウンロード処理キャンセル
                        mDownloadTask.cancel();
                    } else {
                        // ファイル保存処理
                        saveWifiQuality();
                        
                        // DEBUGの連続WiFi体感計測機能
                        restartDebugContinuousWifiQualityLog();
                    }
                }
            },mEndJudgeTime * 1000L, mEndJudgeTime * 1000L);
        }
        
        /**
         * デバッグ用の連続のWiFi体感計測のための処理を行う。
         */
        private void restartDebugContinuousWifiQualityLog() {
            
            // 連続WiFi体感を行うかどうか
            boolean enableDebugContinuousLog
                    = SharedPreferencesUtils.getEnableDebugContinuousLog(mContext);
            
            // When the preference is on, a new session is triggered after each save. The loop
            // stops once the log count check fails or no Wi-Fi info is available, and either case
            // turns the preference off.
            if (enableDebugContinuousLog) {
                
                boolean logFull = !LogFileUtil.checkLogCount(mContext,
                        7, mCatalogParameter.paramTaikanKeepCount);
                if (logFull) {
                    SharedPreferencesUtils.setEnableDebugContinuousLog(mContext, false);
                    return;
                }

                WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(mContext);
                if(wifiInfo == null) {
                    Log.d(TAG, "restartDebugWifiQualityLog(): WifiInfo is null.");
                    SharedPreferencesUtils.setEnableDebugContinuousLog(mContext, false);
                    return;
                }

                // 自分自身を起動するためにスタンバイフラグ解除
                mStandby = true;
                
                // A fresh CheisModuleInterface is initialised and told about a Wi-Fi connection,
                // using the current BSSID together with fixed name and version strings.
                CheisModuleInterface mCheisMIF = new CheisModuleInterface();
                mCheisMIF.init(mContext, true, null);

                mCheisMIF.noticeWifiConnected("au_Wi-Fi",
                        wifiInfo.getBSSID(), "10.1");
            }
        
        }

        /**
         * 各ログ結果の取得を行う。
         */
        private void getEndPointData() {
            // Fills mLogResult from the current connection: first the access-point count, then the
            // connection info, then the scan results that WiFiApInfo combines with mWiFiLogInfo.
            Log.d(TAG, "getEndPointData()");
            
            // アクセスポイントカウント
            getAccessPointCount();
            
            // WiFiAP情報
            WiFiApInfo apInfo =  new WiFiApInfo(mContext);
            
            // スキャン結果取得
            final List<ScanResult> scanResults = SystemServices.getApScanResult(mContext);
            mLogResult.wifiInfo = CommonUtils.getWifiConnectionInfo(mContext);
            apInfo.setWiFiApInfo(scanResults, mLogResult, mWiFiLogInfo);
        }
        
        /**
         * WiFi体感スレッドを停止する。
         * @param isForcedStop 強制停止フラグ
         */
        private void stopWiFiQualityThread(final boolean isForcedStop) {
            // isForcedStop is stored before cancelling, because the cancel can lead to onCancelled
            // or onDownloaded, which check mIsForcedStop and end with NG_FORCED_STOP instead of
            // storing results.
            Log.d(TAG, "stopWiFiQualityThread()");

            // 強制停止フラグ設定
            mIsForcedStop = isForcedStop;

            // ダウンロード停止
            if (mDownloadTask != null) {
                mDownloadTask.cancel();
                // Nulled so that the timer tick and the not-Wi-Fi stop both see no download.
                mDownloadTask = null;
            }

            // タイマ　停止
            if (mTimer != null) {
                mTimer.cancel();
                // Timer.cancel discards pending ticks, but a tick that is already running
                // completes.
                mTimer = null;
            }
        }
        
        /**
         * WiFi接続されていない状態のストップ処理
         */
        public void forceStopWiFiQualityForNotWifi() {
            Log.d(TAG, "forceStopWiFiQualityForNotWifi()");
            
            // 強制停止フラグ設定
            mIsForcedStopForNotWifi = true;
            
            // This acts only on the download path after the timer has been scheduled. Otherwise
            // just the flag is set, and it then changes how the download callbacks treat
            // NOT_PERFORMED and timeout results.
            if (mTimer != null) {

                if(!mLogging) {
                    // ログ終了済み
                    // WiFi体感終了
                    endWiFiQuality(MgrService.StopLogResult.NG_NO_LOGGING_FLAG);
                    Log.d(TAG, "forceStopWiFiQualityForNotWifi(): Collecting WifiQualityLog.");
                    return;
                }
                
                // While the download runs, logging is closed here and the download cancelled,
                // leaving onCancelled to see mIsForcedStopForNotWifi. If the download has already
                // finished, the later timer tick saves the log as usual.
                if(mDownloading && mDownloadTask != null) {
                    Log.d(TAG, "forceStopWiFiQualityForNotWifi(): Downloading for TP.");
                    
                    // ログ終了時間
                    mLogResult.mEndDateTime = getDateTime();

                    // ストップフラグ設定
                    mLogging = false;
                    
                    // ダウンロード処理キャンセル
                    mDownloadTask.cancel();
                }
            }
        }
        
        /**
         * WiFi体感のセーブ
         */
        private void saveWifiQuality() {
            Log.d(TAG, "saveWifiQuality()");
            Log.d(TAG, "@@@ WiFi体感保存");
            
            // ストップフラグ設定
            mLogging = false;
            
            // ログ転送中チェック
            if(m_MgrSendLog != null) {
                // Three checks run in order before writing: a log transfer in progress, app
                // standby, then data saver. Each closes the session with its own NG result and
                // writes nothing.
                if (m_MgrSendLog.getSendLogStart()) {
                    // WiFi体感終了
                    endWiFiQuality(MgrService.StopLogResult.NG_SENDING_LOG);
                    Log.d(TAG, "saveWifiQuality(): Sending logs.");
                    return;
                }
            }
            
            // スタンバイ状態チェック
            if(SystemServices.isAppStandby(mContext)) {
                // WiFi体感終了
                endWiFiQuality(MgrService.StopLogResult.NG_APP_STANDBY);
                Log.d(TAG, "saveWifiQuality(): AppStandby state.");
                return;
            }

            // データセーバーチェック
            if(SystemServices.isRestrictBackgroundStatus(mContext)) {
                // WiFi体感終了
                endWiFiQuality(MgrService.StopLogResult.NG_DATA_SAVER);
                // データセーバーONで自分自身を起動させないようにする
                MgrService.stopServiceDataSaver(mContext);
                Log.d(TAG, "saveWifiQuality(): DataSaver ON.");
                return;
            }
            
            // ログ作成中フラグON
            if (m_MgrSendLog != null) {
                // The saving flag brackets createWiFiQualityData and endWiFiQuality; afterwards it
                // is lowered and the listener notified whatever result came back.
                m_MgrSendLog.setWiFiQualityLogSaving(true);
            }
            
            // WiFi体感ログ生成
            // WiFi体感終了
            endWiFiQuality(createWiFiQualityData());
            
            // ログ作成中フラグOFF
            if (m_MgrSendLog != null) {
                m_MgrSendLog.setWiFiQualityLogSaving(false);
                m_MgrSendLog.mLogListener.onCreatedDetailLog();
            }
        }
        
        /**
         * WiFi体感データの作成
         * NG_NOT_CHEISER 利用者ID未設定でのog_typeの生成抑止
         * @return STOP結果 [OK:成功]
         *                  [NG_SAVE_ERROR :書き込みエラー] 
         */
        private MgrService.StopLogResult createWiFiQualityData() {
            Log.d(TAG, "createWiFiQualityData()");
            Log.d(TAG, "@@@ WiFi体感ログ生成");

            // 無線ログが利用不可の場合はログを生成しない
            if(!CommonUtils.isWifiLogAvailable(mContext)) {
                Log.d(TAG, "createWiFiQualityData(): Wifi log is unavailable.");
                return MgrService.StopLogResult.NG_NOT_CHEISER;
            }
            
            // CMログ詳細設定
            List<CMLogDetail> logDetailList = new ArrayList<>();
            // The same one-element detail list and the shared mLogResult feed both logs written
            // below.
            logDetailList.add(mLogDetail);
            
            CMLogData cmLogData = new CMLogData();
            cmLogData.result = mLogResult;
            cmLogData.detail = logDetailList;
            
            LogFileUtil fileUtil = new LogFileUtil(mContext, 7, mCatalogParameter);
            // The file name is taken once and reused, so the second write below uses the same path
            // and name.
            String logFileName = fileUtil.getFileName("wifi");

            // 出力するファイル のフルパスを取得
            final String localDir = FileUtils.getLocalDir(mContext);
            final String authLogFilePath = localDir + "/" + logFileName;
            
            // Wifi体感ログの生成
            StringBuffer buffer = fileUtil.createWifiLog(cmLogData, mWiFiLogInfo);

            // 保存
            boolean result = FileUtils.createEncryptData(mContext, buffer, authLogFilePath, logFileName);
            // A failed write returns NG_SAVE_ERROR before the log count is touched.
            if (!result) {
                return MgrService.StopLogResult.NG_SAVE_ERROR;
            }

            // ログ件数確認
            if(!fileUtil.setLogCount()) {

                // 整合性が取れていない場合、ログデータを初期化
                initializeData();

                Log.d(TAG, "createWiFiQualityData(): The number of logs do not match.");
                return MgrService.StopLogResult.NG_SAVE_ERROR;
            }
            
            // 拡張TPが成功した場合は無線ログを2つ残す
            if (mLogResult.enhanceDownloadFailureResult >= 0) {
                // The test passes for any non-negative enhanced result; ABORT, NOT_WIFI and
                // NOT_PERFORMED are negative, so those cases, including every zero log-period run,
                // produce only the first log.
                Log.d(TAG, "createWiFiQualityData(): Create enhance wifi quality data");
                
                // 拡張TPであることがわかる値を設定する
                mLogResult.isEnhanceThroughput = true;
                
                // CMログ詳細設定
                CMLogData cmLogData2 = new CMLogData();
                // isEnhanceThroughput is set on the shared mLogResult after the first buffer was
                // built, so only the second log carries it.
                cmLogData2.result = mLogResult;
                cmLogData2.detail = logDetailList;
                
                // Wifi体感ログの生成
                LogFileUtil fileUtil2
                        = new LogFileUtil(mContext, 7, mCatalogParameter);
                StringBuffer buffer2 = fileUtil2.createWifiLog(cmLogData2, mWiFiLogInfo);

                // 保存
                boolean result2 = FileUtils.createEncryptData(mContext, buffer2, authLogFilePath, logFileName);
                if (!result2) {
                    return MgrService.StopLogResult.NG_SAVE_ERROR;
                }

                // ログ件数確認
                if(!fileUtil.setLogCount()) {

                    // 整合性が取れていない場合、ログデータを初期化
                    initializeData();

                    Log.d(TAG, "createWiFiQualityData(): The number of logs do not match.");
                    return MgrService.StopLogResult.NG_SAVE_ERROR;
                }
            }
            
            // Debug builds only: logs the stored counts for three log kinds.
            if(AppOption.isDebug()) {
                Log.d(TAG, "-端末内の無線ログ保持件数-データ通信、音声通話="
                        + SharedPreferencesUtils.getLogCount(mContext, "log_count_data"));
                Log.d(TAG, "-端末内の無線ログ保持件数-Wi-Fi接続/切断="
                        + SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_intent"));
                Log.d(TAG, "-端末内の無線ログ保持件数-Wi-Fi体感="
                        + SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_quality"));
            }
            Log.d(TAG, "createWiFiQualityData(): WiFiQualityLog saving is completed.");
            return MgrService.StopLogResult.OK;
        }

        /**
         * Removes the local log directory contents through FileUtils.removeAll and resets the log
         * counts, so files and counts start over together.
         */
        private void initializeData() {
            Log.d(TAG, "initializeData()");
            FileUtils.removeAll(FileUtils.getLocalDir(mContext));
            LogFileUtil.clearLogCount(mContext);
        }
        
        /**
         * ダウンロード開始
         */
        private void downloadFile() {
            Log.d(TAG, "downloadFile()");
            Log.d(TAG, "@@@ WiFi体感DL開始");
            
            // ダウンロード終了時リスナ設定
            mDownloadTask.setResultListener(new DownloadFile.ResultListener() {
                // onDownloaded only stores results. The log is written later, when the timer tick
                // finds mDownloading false and calls saveWifiQuality.
                @Override
                public void onDownloaded(int result, long downloadTime, long downloadSize,
                        long rxDataSize, long txDataSize,
                        int enhanceResult, long enhanceStartDateTime,
                        long enhanceEndDateTime, long enhanceDownloadTime, long enhanceDownloadSize) {
                    Log.d(TAG, "onDownloaded(): result = " + result
                            + ", downloadTime = " + downloadTime + ", downloadSize = " + downloadSize
                            + ", rxDataSize = " + rxDataSize + ", txDataSize = " + txDataSize
                            + ", enhanceResult = " + enhanceResult
                            + ", enhanceStartDateTime = " + enhanceStartDateTime
                            + ", enhanceEndDateTime = " + enhanceEndDateTime
                            + ", enhanceDownloadTime = " + enhanceDownloadTime
                            + ", enhanceDownloadSize = " + enhanceDownloadSize
                    );
                    // mDownloading is cleared first, so that whatever branch follows, a later tick
                    // saves the log instead of cancelling.
                    Log.d(TAG, "@@@ WiFi体感DL完了");
                    
                    // ダウンロードフラグ設定
                    mDownloading = false;
                    
                    // ダウンロード前にエラーでダウンロードされていない場合のチェック
                    if (WiFiQuality.DOWNLOAD_RESULT_ABORT == result) {
                        // WiFi体感終了
                        endWiFiQuality(MgrService.StopLogResult.NG_ERROR_BEFORE_DOWNLOAD);
                        Log.d(TAG, "onDownloaded(): "
                                + "Contents downloading has been aborted.");
                        return;
                    }
                    
                    // 強制停止時のチェック
                    if(mIsForcedStop) {
                        // WiFi体感終了
                        endWiFiQuality(MgrService.StopLogResult.NG_FORCED_STOP);
                        Log.d(TAG, "onDownloaded(): forced Stop.");
                        return;
                    }

                    // WiFi以外になった際の強制停止か
                    if ((WiFiQuality.DOWNLOAD_RESULT_NOT_WIFI != result)
                            && ((Integer.MIN_VALUE != result) || (!mIsForcedStopForNotWifi))
                    ) {

                        // TP取得結果を設定
                        mLogResult.mDownloadFailureResult = result;
                        
                        // Reached unless the result is DOWNLOAD_RESULT_NOT_WIFI, or is
                        // NOT_PERFORMED (Integer.MIN_VALUE) while a not-Wi-Fi stop was requested.
                        // For example, result 0 always records, while MIN_VALUE records only when
                        // no such stop was requested.
                        mLogResult.enhanceDownloadFailureResult = enhanceResult;
                        
                        // 各ログ結果取得
                        getEndPointData();

                        // データ受信量
                        mLogResult.mTotalDataSize = rxDataSize / 1024;

                        // データ送信量
                        mLogResult.mTxTotalDataSize = txDataSize / 1024;
                        
                        // Raw millisecond values from the download are converted to the same
                        // 15-character format as the session times.
                        mLogResult.enhanceStartDateTime = getDateTime(enhanceStartDateTime);
                        mLogResult.enhanceEndDateTime = getDateTime(enhanceEndDateTime);

                        // TP平均値
                        if(downloadTime == 0) {
                            // The sizes above are divided by 1024 in long arithmetic, so 5000
                            // becomes 4. The zero check avoids dividing by a zero time.
                            mLogResult.mTPave = 0.0;
                        } else {
                            // A size of 1,048,576 over a time of 2000 gives 1048576 / 2.0 =
                            // 524288, times 8 = 4,194,304, divided by 1024 = 4096.0.
                            mLogResult.mTPave = (downloadSize / (downloadTime / 1000.0)) * 8 / 1024;
                        }
                        
                        // 高感度TP平均値
                        if(enhanceDownloadTime == 0) {
                            mLogResult.enhanceTPave = 0.0;
                        } else {
                            // The same formula, applied to the enhanced transfer's own time and
                            // size.
                            mLogResult.enhanceTPave = (enhanceDownloadSize / (enhanceDownloadTime / 1000.0)) * 8 / 1024;
                        }
                        
                    } else {
                        // WiFi体感終了
                        endWiFiQuality(MgrService.StopLogResult.NG_NOT_WIFI);
                        Log.d(TAG, "onDownloaded(): Not execute for not WiFi.");
                        
                        // 出力件数の設定
                        int count = SharedPreferencesUtils.getLogCount(mContext,
                                "log_count_wifi_quality");
                        // The not-Wi-Fi outcome increments the stored log_count_wifi_quality count
                        // by one without writing a log file.
                        SharedPreferencesUtils.setLogCount(mContext,
                                "log_count_wifi_quality", ++count);
                    }
                }

                @Override
                public void onCancelled(int result, long downloadTime, long downloadSize,
                        long rxDataSize, long txDataSize,
                        int enhanceResult, long enhanceStartDateTime, long enhanceEndDateTime) {
                    Log.d(TAG, "onCancelled(): result = " + result
                            + ", downloadTime = " + downloadTime + ", downloadSize = " + downloadSize
                            + ", rxDataSize = " + rxDataSize + ", txDataSize = " + txDataSize
                            + ", enhanceResult = " + enhanceResult
                            + ", enhanceStartDateTime = " + enhanceStartDateTime
                            + ", enhanceEndDateTime = " + enhanceEndDateTime);
                    Log.d(TAG, "@@@ WiFi体感DLキャンセル");
                    
                    // ダウンロードフラグ設定
                    mDownloading = false;
                    
                    // ダウンロード前にエラーでダウンロードされていない場合のチェック
                    if (WiFiQuality.DOWNLOAD_RESULT_ABORT == result) {
                        // WiFi体感終了
                        endWiFiQuality(MgrService.StopLogResult.NG_ERROR_BEFORE_DOWNLOAD);
                        Log.d(TAG, "onCancelled(): "
                                + "Contents downloading has been aborted.");
                        return;
                    }
                    
                    // 強制停止時のチェック
                    if(mIsForcedStop) {
                        // WiFi体感終了
                        endWiFiQuality(MgrService.StopLogResult.NG_FORCED_STOP);
                        Log.d(TAG, "onCancelled(): forced Stop.");
                        return;
                    }
                    
                    // Checks run in order: abort, forced stop, then a main download that timed out
                    // during a not-Wi-Fi stop. That last case closes the session as
                    // NG_TIMEOUT_AND_NOT_WIFI and increments the count, as the not-Wi-Fi branch of
                    // onDownloaded does.
                    if(WiFiQuality.DOWNLOAD_RESULT_TIMEOUT == result && mIsForcedStopForNotWifi){
                        // WiFi体感終了 
                        endWiFiQuality(MgrService.StopLogResult.NG_TIMEOUT_AND_NOT_WIFI);
                        Log.d(TAG, "onCancelled(): Not WiFi, and TP interrupted.");
                        
                        // 出力件数の設定
                        int count = SharedPreferencesUtils.getLogCount(mContext,
                                "log_count_wifi_quality");
                        SharedPreferencesUtils.setLogCount(mContext,
                                "log_count_wifi_quality", ++count);
                        return;
                    }
                    // If only the enhanced transfer timed out during a not-Wi-Fi stop, the log is
                    // still written, but the enhanced result is rewritten to -2, so
                    // createWiFiQualityData writes no second log.
                    if (WiFiQuality.DOWNLOAD_RESULT_TIMEOUT == enhanceResult
                            && mIsForcedStopForNotWifi) {
                        Log.d(TAG, "onCancelled(): Not WiFi, and Enhance TP interrupted.");
                        
                        // 拡張TPが途中の場合、WiFi未接続としてTP取得結果を設定する。
                        enhanceResult = DOWNLOAD_RESULT_NOT_WIFI;
                    }
                    
                    // TP取得結果を設定
                    mLogResult.mDownloadFailureResult = result;
                    
                    mLogResult.enhanceDownloadFailureResult = enhanceResult;
                    
                    // 各ログ結果取得
                    getEndPointData();
                    
                    mLogResult.enhanceStartDateTime = getDateTime(enhanceStartDateTime);
                    mLogResult.enhanceEndDateTime = getDateTime(enhanceEndDateTime);
                    
                    // TP中断時はTP情報は格納しない
                    if (result != WiFiQuality.DOWNLOAD_RESULT_TIMEOUT) {
                        // データ受信量
                        mLogResult.mTotalDataSize = rxDataSize / 1024;

                        // データ送信量
                        mLogResult.mTxTotalDataSize = txDataSize / 1024;
                        
                        // TP平均値
                        if(downloadTime == 0) {
                            // Sizes and the main TP average are stored only when result is not
                            // DOWNLOAD_RESULT_TIMEOUT; this path never computes the enhanced TP
                            // average.
                            mLogResult.mTPave = 0.0;
                        } else {
                            mLogResult.mTPave = (downloadSize / (downloadTime / 1000.0)) * 8 / 1024;
                        }
                    }
                    
                    // ファイル保存処理
                    saveWifiQuality();
                }
            });

            // The transfer starts only after the listener is attached. Unlike onDownloaded,
            // onCancelled ends by calling saveWifiQuality itself.
            mDownloadTask.execute();
        }
        
        /**
         * AP数取得
         */
        private void getAccessPointCount() {
            Log.d(TAG, "getAccessPointCount()");

            // Each of the three null checks returns early and leaves mAccessPointCount as the
            // fresh CMLogResult set it.
            WifiManager wifiManager
                    = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager == null) {
                Log.d(TAG, "getAccessPointCount(): WifiManager is null.");
                return;
            }
            
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo == null) {
                Log.d(TAG, "getAccessPointCount(): WifiInfo is null.");
                return;
            }
            
            String bssid = wifiInfo.getBSSID();
            if(bssid == null) {
                Log.d(TAG, "getAccessPointCount(): BSSID is null.");
                return;
            }
            
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            
            // 基準となる周波数の設定（＝現在接続中のAPの周波数）
            int baseFrequency = 0;

            // A null scan list skips counting entirely.
            if(scanResultList != null){
                for (ScanResult result : scanResultList) {
                    // The connected AP's frequency is the base. If its BSSID is missing from the
                    // scan list, baseFrequency stays 0 and counting is skipped.
                    if(bssid.equals(result.BSSID)) {
                        baseFrequency = result.frequency;
                        Log.d(TAG, "base frequency=" + baseFrequency);
                        break;
                    }
                }
                
                if(baseFrequency == 0) {
                    Log.d(TAG, "getAccessPointCount(): Frequency is zero.");
                    return;
                }
                
                // The reset to 0 happens only once a base frequency has been found.
                mLogResult.mAccessPointCount = 0;
                for (ScanResult result : scanResultList) {
                    Log.d(TAG, "compare frequency=" + result.frequency);
                    
                    // The window is inclusive and counts the connected AP itself: with a base of
                    // 2437, results from 2417 through 2457 are counted, while 2412 and 2462 are
                    // not.
                    if(result.frequency < baseFrequency - 20
                            || result.frequency > baseFrequency + 20) {
                        continue;
                    }
                    
                    // 基準周波数±20の範囲内のため、カウントアップ
                    mLogResult.mAccessPointCount++;
                }
            }
            Log.d(TAG, "getAccessPointCount(): End of access point count.");
        }
    }
}
