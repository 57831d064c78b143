/*
 * Stand-in for the Repro SDK's internal log (io.repro.android.Log): android.util.Log, tag "Repro".
 */
package io.repro.android;

public final class Log {

    private Log() {
    }

    public static void v(String message) {
        android.util.Log.v("Repro", message);
    }
}
