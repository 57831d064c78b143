package jp.obnotia.sc2;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import jp.obnotia.sc2.utilities.InAppMessageManager;
import stubserver.Sc2Server;
import stubserver.StubServer;

/**
 * Test helper: starts the SDK against the SC2 stand-in in a fresh Robolectric application. The SDK keeps
 * process-wide singletons (SC2App, InAppMessageManager, WorkManager) that a real process creates once; each
 * test gets a new Application, so they are cleared first.
 */
public final class Sc2TestSupport {
    static final String APP_KEY = "sc2-test-app-key";

    private Sc2TestSupport() {
    }

    public static Sc2Server server() throws Exception {
        return Sc2Server.of(StubServer.shared());
    }

    /** Clears the singletons of an earlier test's application and starts WorkManager for this one. */
    public static void reset(Application app) throws Exception {
        SC2App sdk = SC2App.Companion.getSelf();
        sdk.setSDKInitialized(false);
        sdk.setProcessInit(false);
        sdk.setDelaySendFcmToken(false);
        set(SC2App.class, sdk, "activityReferences", 0);
        set(InAppMessageManager.class, null, "instance", null);
        set(WorkManagerImpl.class, null, "sDelegatedInstance", null);
        set(WorkManagerImpl.class, null, "sDefaultInstance", null);
        // As on a device, the app runs in the process named after its package (WorkManager runs work only there).
        app.getApplicationInfo().processName = app.getPackageName();
        WorkManager.initialize(app, new Configuration.Builder().build());
    }

    /** SC2App.init as the app calls it, waiting for its callback; returns the callback's result. */
    public static boolean init(Application app) throws Exception {
        boolean[] result = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        SC2App.init(app, APP_KEY, null, false, completed -> {
            result[0] = completed;
            done.countDown();
        });
        assertTrue("init answered", done.await(30, TimeUnit.SECONDS));
        waitFor("init finished", () -> !SC2App.Companion.getSelf().isProcessInit());
        return result[0];
    }

    public static String visitorId() {
        return SC2App.Companion.getSelf().repository("").get("VISITOR_ID", "");
    }

    /** Polls condition, running the main looper in between, for up to 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for: " + what);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
