package jp.obnotia.sc2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import jp.ne.wi2.psa.PSAApp;
import jp.obnotia.sc2.utilities.InAppMessageManager;
import org.robolectric.RuntimeEnvironment;
import stubserver.Sc2Server;
import stubserver.StubServer;

/**
 * Test helper: the app started as Robolectric starts it (PSAApp from the manifest, which sets up SC2 through
 * SC2Manager), against the SC2 stand-in. The SDK keeps process-wide singletons (SC2App, InAppMessageManager,
 * WorkManager) that a real process creates once; each test gets a new application, so StartApp clears them
 * before PSAApp's own start runs.
 */
public final class Sc2TestSupport {

    private Sc2TestSupport() {
    }

    /** PSAApp, started in a process that is new for SC2. */
    public static class StartApp extends PSAApp {
        @Override
        public void onCreate() {
            try {
                StubServer.shared();
                reset(this);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    public static Sc2Server server() throws Exception {
        return Sc2Server.of(StubServer.shared());
    }

    /** Clears the singletons of an earlier test's application and starts WorkManager for this one. */
    static void reset(Application app) throws Exception {
        SC2App sdk = SC2App.Companion.getSelf();
        set(SC2App.class, sdk, "application", null);
        set(SC2App.class, sdk, "appKey", null);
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

    /** Waits until the start's SC2App.init has registered the device; returns the application. */
    public static Application started() throws InterruptedException {
        SC2App sdk = SC2App.Companion.getSelf();
        waitFor("SC2 set up by the start", () -> {
            try {
                return sdk.repository("").get("IS_INITIALIZED", false) && !sdk.isProcessInit();
            } catch (RuntimeException notSetUpYet) {
                return false;
            }
        });
        return RuntimeEnvironment.getApplication();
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
