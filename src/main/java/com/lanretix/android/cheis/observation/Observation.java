/*
 * Runs a once-per-second check during a voice call that watches whether the roaming value reported
 * by SystemServices changes, and broadcasts a change within the app while the held value is
 * nonzero. Observation is the entry point: callObservationThread creates an ObservationThread,
 * gives it the starting roaming value and starts it. The thread's run only schedules a Timer, and
 * the Timer's task calls checkCycleObservation on each tick. stopObservationThread clears a
 * volatile flag that the task reads, and on its next tick the task cancels the Timer.
 */
package com.lanretix.android.cheis.observation;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 観測（Facade）
 * 通信系
 *
 */
public class Observation {
    private static final String TAG = "Observation";

    //==============================
    // 変数
    //==============================

    /** コンテキスト */
    private Context mContext;

    /** 観測パターン */
    public ObservationPattern mPattern;

    /** 観測スレッド */
    private ObservationThread mObservationThread;


    //==============================
    // コンストラクタ
    //==============================

    /**
     * コンストラクタ
     * @param context
     */
    public Observation(Context context) {
        Log.d(TAG, "Observation()");

        mContext = null;
        mPattern = null;
        mObservationThread = null;

        mContext = context;
    }


    //==============================
    // ステートメソッド
    //==============================

    /**
     * 音声通話中観測 スレッド起動
     */
    public void callObservationThread(int systemRoaming) {
        Log.d(TAG, "callObservation(): main thread name = " + Thread.currentThread().getName());

        mPattern = ObservationPattern.callObservation;

        // スレッド生成・インスタンスを保持
        mObservationThread = new ObservationThread(mContext, ObservationPattern.callObservation);
        // This is set before start() so the first tick compares against the caller's value rather
        // than the field's initial 0x02. Calling this method again replaces mObservationThread, so
        // stopObservationThread reaches only the most recently started thread.
        mObservationThread.mNetworkRoaming = systemRoaming;
        mObservationThread.start();

        Log.d(TAG, "callObservation(): Done.");
    }

    /**
     * 観測中断を指示
     */
    public void stopObservationThread() {
        Log.d(TAG, "stopObservationThread()");

        // 観測スレッドを停止
        if (mObservationThread != null) {

            // join waits only for ObservationThread, whose run returns right after scheduling the
            // Timer, so it returns before the Timer has reacted to the cleared flag; a tick
            // already running may still finish a check and send a broadcast.
            try {
                // 観測スレッドへ観測停止を通知
                mObservationThread.stopObservationThread();

                // 終了待機
                mObservationThread.join();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            finally {
                // The reference is nulled even when join is interrupted, so getIsActive reports
                // false afterwards in either case.
                mObservationThread = null;
            }
        }

        Log.d(TAG, "stopObservationThread(): Done.");
    }

    /**
     * 観測スレッド起動中判定
     */
    public boolean getIsActive() {

        // スレッド生存確認
        boolean isActive = false;
        // This reports whether a thread reference is held, not Thread.isAlive; it stays true from
        // start until stopObservationThread, even though run itself returns almost at once.
        if (mObservationThread != null) {
            isActive = true;
        }

        Log.d(TAG, "getIsActive(): " + isActive);
        return isActive;
    }

    //==============================
    // 観測スレッド
    //==============================

    /**
     * 観測スレッド
     *
     */
    public static class ObservationThread extends Thread {
        private static final String TAG = "ObservationThread";

        //==============================
        // 変数
        //==============================

        /** コンテキスト */
        private Context mContext;

        /** 観測パターン */
        private ObservationPattern mPattern;

        /** 観測継続フラグ */
        private volatile boolean mIsObservation;

        /** 定期観測用タイマー */
        private Timer mTimer;

        /** 国内/海外判定 */
        private int mNetworkRoaming = 0x02;

        //==============================
        // コンストラクタ
        //==============================

        private ObservationThread(Context context, ObservationPattern pattern) {
            Log.d(TAG, "ObservationThread()");

            mContext = null;
            mPattern = null;
            mIsObservation = true;
            mTimer = null;

            mContext = context;
            mPattern = pattern;
        }


        //==============================
        // スレッド系メソッド
        //==============================

        /**
         * Threadクラス オーバーライドメソッド
         * 音声通話中観測を開始
         */
        public void run() {
            Log.d(TAG, "ObservationThread#run(): sub thread name = " + Thread.currentThread().getName());

            // Timerが残っていたら何もしない
            if (mTimer != null) {
                Log.d(TAG, "ObservationThread#run(): Timer already exists.");
                return;
            }

            // 定期観測開始
            mTimer = new Timer();
            // Delay 0 and a period of 1 * 1000 ms run the first check at once and then about every
            // second, on the Timer's own thread rather than on this thread.
            mTimer.schedule(new TimerTask() {

                public void run() {
                    Log.d(TAG, "run(): Timer name = " + Thread.currentThread().getName());

                    // mIsObservation is volatile, so the false written by stopObservationThread on
                    // another thread is seen on the next tick, and that tick cancels the Timer
                    // instead of checking.
                    if (mIsObservation) {


                        // 1秒周期で呼び出される定期観測処理

                        checkCycleObservation();

                    }
                    else {
                        // 観測停止
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                }

            }, 0, 1 * (int) DateUtils.SECOND_IN_MILLIS);

        }

        /**
         * 観測中断を指示
         */
        private void stopObservationThread() {
            Log.d(TAG, "ObservationThread#StopObservationThread()");
            mIsObservation = false;
        }


        //==============================
        // 定期観測メソッド
        //==============================

        /**
         * 定期観測イベントチェック
         */
        private void checkCycleObservation() {
            Log.d(TAG, "checkCycleObservation()");

            // 音声通話中

            if (mPattern.equals(ObservationPattern.callObservation)) {
                // 国内/海外判定

                // [条件]
                //   判定値が0以外のみチェック対象
                if (mNetworkRoaming != 0) {
                    // A held value of 0 turns checking off for good, because mNetworkRoaming
                    // changes only inside this guard; if this call ever returns 0, that value is
                    // stored below and no later tick queries again. Example: held 1 and reading 2
                    // sends a broadcast with extra 2 and stores 2, and a next reading of 2 sends
                    // nothing.
                    int curNetworkRoaming = SystemServices.isNetworkRoaming(mContext);
                    // [条件]
                    //   保持している判定値と取得した判定値が異なる
                    if (mNetworkRoaming != curNetworkRoaming) {
                        Log.d(TAG, "checkCycleObservation(): " + "MgrService\u3078\u56fd\u5185/\u6d77\u5916\u5224\u5b9a\u306e\u5909\u66f4\u3092\u901a\u77e5(\u97f3\u58f0\u901a\u8a71)");
                        // MgrServiceへ国内/海外判定の変更を通知

                        Intent revIntent = new Intent("com.lanretix.android.checker_android.ROAMING_CHANGE");
                        revIntent.putExtra("NetworkRoaming", curNetworkRoaming);
                        // setPackage limits delivery of the broadcast to receivers in this app's
                        // own package.
                        revIntent.setPackage(mContext.getPackageName());
                        SendBroadcastWrapper.sendBroadcast(mContext, revIntent);

                        // 判定値更新
                        mNetworkRoaming = curNetworkRoaming;
                    }
                }
            }

            Log.d(TAG, "checkCycleObservation(): Done");
        }

    }


    //==============================
    // 一時定数/Enum
    //==============================

    /**
     * 観測パターン
     *
     */
    public enum ObservationPattern {
        /** 音声発着信観測パターン */
        callObservation,;
    }

}
