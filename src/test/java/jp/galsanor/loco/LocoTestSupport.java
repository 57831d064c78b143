package jp.galsanor.loco;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A device as the SDK needs it (online, Bluetooth on, location granted), the stand-in server, and a recording listener. */
abstract class LocoTestSupport {

    /** The key that the stand-in server's data file lists. */
    static final String API_KEY = "psa-beacon-sdk-key";

    Application app;
    final Recorder events = new Recorder();

    void setUpDevice() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // AltBeacon keeps one BeaconManager per process; each test has a new application.
        Field instance = org.altbeacon.beacon.BeaconManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        BCLManager.setUseForegroundService(false);
    }

    BCLManager start(String apiKey) {
        BCLManager manager = BCLManager.getInstance(app);
        manager.setListener(events);
        manager.initWithApiKey(apiKey, false);
        return manager;
    }

    /** Runs the main looper (where the server's answers arrive) until the condition holds. */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void awaitState(BCLManager manager, BCLState state) throws Exception {
        await("state " + state, () -> manager.getState() == state);
    }

    /** Everything the SDK tells the app. */
    static final class Recorder implements BCLManagerEventListener {
        final List<BCLState> states = new ArrayList<>();
        final List<BCLError> errors = new ArrayList<>();
        final List<String> regions = new ArrayList<>();
        final List<ArrayList<BCLBeacon>> beacons = new ArrayList<>();
        final List<String> actions = new ArrayList<>();

        @Override
        public void onStateChange(BCLState state) {
            states.add(state);
        }

        @Override
        public void onBeaconDetected(ArrayList<BCLBeacon> detected) {
            beacons.add(detected);
        }

        @Override
        public void onRegionIn(BCLRegion region) {
            regions.add("in " + region.getRegionId());
        }

        @Override
        public void onRegionOut(BCLRegion region) {
            regions.add("out " + region.getRegionId());
        }

        @Override
        public void onActionDetected(BCLAction action, String title, Object message) {
            actions.add(title + " " + action.getActionId());
        }

        @Override
        public synchronized void onError(BCLError error) {
            errors.add(error);
        }
    }
}
