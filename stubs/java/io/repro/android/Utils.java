/*
 * Stand-in for the Repro SDK's internal utilities (io.repro.android.Utils): named worker threads.
 */
package io.repro.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Utils {

    private Utils() {
    }

    public static ExecutorService newSingleThreadExecutor(String threadName) {
        return Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }
}
