package com.lanretix.android.klop2.common.utils;

import com.lanretix.android.klop2.utils.Log;

/***
 * A stoppable thread.
 * It can be stopped by force.
 */
public class StoppableThread extends Thread {
    private static final String TAG = "StoppableThread";

    /***
     * Constructor.
     */
    public StoppableThread() {
        super();
    }

    /***
     * Constructor.
     * @param r
     */
    public StoppableThread(Runnable r) {
        super(r);
    }

    /***
     * Stop the thread by force.
     */
    public void forceStop() {
        /***
         * Touch off the interrupt only if it is in Thread.sleep()
         */
        if (this.getState() == Thread.State.TIMED_WAITING) {
            this.interrupt();
        }
        try {
            // This waits at most 1 ms, so the thread may still be alive when forceStop() returns.
            this.join(1);
        } catch (InterruptedException ex) {
            Log.w(TAG, "forceStop()", ex);
            Thread.currentThread().interrupt();
        }
    }
}
