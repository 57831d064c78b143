package com.lanretix.android.klop2.common.utils;

import com.lanretix.android.klop2.utils.Log;

import java.util.concurrent.ThreadFactory;

/***
 * A thread factory whose threads log an uncaught exception and end, instead of passing it to the
 * process's default handler.
 */
public class IgnoreExceptionThreadFactory implements ThreadFactory {
    private static final String TAG = "IgnoreExceptionThreadFactory";

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setUncaughtExceptionHandler((t, e) -> Log.w(TAG, "uncaught exception in " + t.getName(), e));
        return thread;
    }
}
