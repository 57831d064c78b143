package jp.ne.wi2.psa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's asynchronous work (OkHttp threads posting back to the main looper). */
public final class CoreTestSupport {
    private CoreTestSupport() {
    }

    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(15000, done);
    }

    public static boolean await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
