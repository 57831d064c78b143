package com.lanretix.android.cheis.utils;

import android.os.SystemClock;

import java.util.Timer;
import java.util.TimerTask;

/**
 * TTL 付き繰り返し実行用 Timer
 *
 */
public class RepeatTimer
{
    private static final String LOG_TAG = "RepeatTimer";

    /** Timer */
    private Timer mTimer;

    /**
     * Constructor
     */
    public RepeatTimer()
    {
        // オプション引数なしは非デーモン
        mTimer = new Timer();
    }

    /**
     * Constructor
     *
     * @param isDaemon デーモン/非デーモン
     */
    public RepeatTimer(boolean isDaemon)
    {
        // A daemon timer thread does not keep the process alive.
        mTimer = new Timer(isDaemon);
    }

    /**
     * 定期処理登録
     *
     * @param runnable Runnable
     * @param delay    時間（ミリ秒）
     * @param period   時間（ミリ秒）
     * @param ttl      Time-To-Live in msec, zero for infinity timer.
     */
    public void scheduleAtFixedRate(final Runnable runnable, long delay, long period, long ttl)
    {
        Log.d(LOG_TAG, "scheduleAtFixedRate(): " +
            "Delay " + delay +
            ", Period " + period +
            ", TTL " + ttl);

        try
        {
            // TTL counts from this call, not from the first run. Example: delay 1000, TTL 5000
            // means runs stop once 5000 ms have passed since scheduling.
            mTimer.scheduleAtFixedRate(new RepeatTimerTask(runnable, ttl), delay, period);
        }
        // cancel済みの Timer に登録された場合の Exception 対策
        catch (IllegalStateException ex)
        {
            // After cancel() the task is dropped without notice. A negative delay or non-positive
            // period throws IllegalArgumentException, which is not caught here.
            Log.d(LOG_TAG, "scheduleAtFixedRate(): Err = " + ex);
        }
    }

    /**
     * 実行中の処理のキャンセル
     */
    public void cancel()
    {
        Log.d(LOG_TAG, "cancel()");
        // Cancel is final; later scheduleAtFixedRate calls are ignored.
        mTimer.cancel();
    }

    /**
     * 実行中の処理のパージ
     *
     * @return パージ数
     */
    public int purge()
    {
        Log.d(LOG_TAG, "purge()");
        return mTimer.purge();
    }

    /**
     * RepeatTimerTask
     */
    private static class RepeatTimerTask extends TimerTask
    {
        private Runnable mRunnable;
        private long mTimeToLive;

        public RepeatTimerTask(final Runnable runnable, long timeToLive)
        {
            // elapsedRealtime is unaffected by wall-clock changes. A zero or negative TTL means
            // the task never expires.
            this.mRunnable = runnable;

            // If timeToLive is zero then timer work forever.
            mTimeToLive = (timeToLive > 0) ? (SystemClock.elapsedRealtime() + timeToLive) : 0;
        }

        /**
         * Runnable の実行
         */
        @Override
        public void run()
        {
            // do TTL expiration check first.
            if ((mTimeToLive > 0) && (SystemClock.elapsedRealtime() > mTimeToLive))
            {
                Log.d(LOG_TAG, "run(): TTL expired.");
                // Cancels only this task, not the Timer. The expiring tick does not run the
                // runnable.
                cancel();
            }
            else
            {
                if (mRunnable != null)
                {
                    mRunnable.run();
                }
            }
        }
    }
}
