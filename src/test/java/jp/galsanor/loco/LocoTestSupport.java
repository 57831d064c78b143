package jp.galsanor.loco;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.IntentHandler;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** A device as the SDK needs it (online, Bluetooth on, location granted), the stand-in server, and a recording listener. */
abstract class LocoTestSupport {

    Application app;
    /** The app's key for the SDK, which the stand-in server's data file lists. */
    String apiKey;
    BCLManager manager;
    final Recorder events = new Recorder();

    void setUpDevice() throws Exception {
        StubServer.shared();
        app = RuntimeEnvironment.getApplication();
        apiKey = app.getString(jp.ne.wi2.psa.R.string.beacon_sdk_key);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Binding to AltBeacon's scanning service reaches the real service, as on a device.
        BeaconService service = Robolectric.setupService(BeaconService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                service.onBind(new Intent(app, BeaconService.class)));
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
        manager = BCLManager.getInstance(app);
        manager.setListener(events);
        manager.initWithApiKey(apiKey, false);
        return manager;
    }

    /** The SDK is one instance per process: each test ends it. */
    @After
    public void tearDownSdk() {
        System.clearProperty("stubserver.data");
        if (manager != null) {
            manager.terminateService();
        }
    }

    /** Serves a changed copy of the stand-in server's data, as when its master data is edited there. */
    static void changeServerData(Consumer<JsonObject> change) throws IOException {
        File from = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        File to = Files.createTempDirectory("stubserver-data").toFile();
        for (File file : from.listFiles()) {
            Files.copy(file.toPath(), new File(to, file.getName()).toPath());
        }
        JsonObject data = JsonParser.parseString(StubServer.data("loco_master.json")).getAsJsonObject();
        change.accept(data);
        Files.writeString(new File(to, "loco_master.json").toPath(), data.toString());
        System.setProperty("stubserver.data", to.getPath());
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

    /** A ranged beacon of the master data's UUID and major 100, its last identifier a packet with an 85 % battery. */
    static Beacon beacon(int minor) {
        return new Beacon.Builder().setIdentifiers(Arrays.asList(Identifier.parse("48534442-4c45-4144-80c0-1800ffffffff"),
                Identifier.fromInt(100), Identifier.fromInt(minor), Identifier.parse("0x0a160dd000000000000055")))
                .setRssi(-60).setTxPower(-59).build();
    }

    /** Hands scan results to AltBeacon's dispatch, as its scanning service does with what it detects. */
    void deliver(String kind, Bundle data) {
        Intent intent = new Intent();
        intent.putExtra(kind, data);
        new IntentHandler().convertIntentsToCallbacks(app, intent);
    }

    static List<String> ids(List<BCLBeacon> beacons) {
        List<String> ids = new ArrayList<>();
        for (BCLBeacon beacon : beacons) {
            ids.add(beacon.getBeaconId());
        }
        return ids;
    }

    /** The rows of one table of the SDK's database. */
    static <E extends RealmObject> List<E> rows(BCLManager manager, Class<E> table) {
        try (Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration)) {
            return new ArrayList<>(realm.where(table).findAll());
        }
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
