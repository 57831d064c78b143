package com.lanretix.android.cheis.utils;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads whose uncaught exceptions are logged and dropped, so that a failing telephony
 * callback does not take the app down.
 */
public class IgnoreExceptionThreadFactory implements ThreadFactory {
    private static final String TAG = "IgnoreExceptionThreadFactory";

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setUncaughtExceptionHandler((t, e) -> Log.w(TAG, "Uncaught exception in " + t.getName(), e));
        return thread;
    }
}
