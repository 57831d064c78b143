/*
 * Stand-in for the Repro SDK's internal assertion helper (io.repro.android.Assert): a failed
 * assertion is logged, as in a release build, and does not throw.
 */
package io.repro.android;

public final class Assert {

    private Assert() {
    }

    public static void assertFailed(String message) {
        android.util.Log.e("Repro", "assertion failed: " + message);
    }
}
