/*
 * Tests BCLManager against the stubserver HTTP server and AltBeacon's real scanning service. It
 * checks the states, errors, beacons, regions and actions the Recorder listener collects, and the
 * rows left in the SDK's Realm tables. Each test prepares the device, starts the SDK with a key,
 * and waits by running the main looper, where the server's answers arrive. No hardware produces
 * scan results here. The tests build ranging and monitoring bundles and pass them to AltBeacon's
 * dispatch, which hands them to the SDK as detections.
 */
package jp.galsanor.loco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.MonitoringData;
import org.altbeacon.beacon.service.RangingData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.LocoServer;

/** The SDK's jobs through BCLManager, the calls that the app's BeaconManager makes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BCLManagerTest extends LocoTestSupport {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @Test
    public void initAuthorisesStoresTheMasterDataAndKeepsTheDeviceId() throws Exception {
        BCLManager manager = start(apiKey);
        awaitState(manager, BCLState.READY);
        // A good key gives exactly two transitions, INITIALIZING then READY, and the master data
        // holds two beacons.
        assertEquals(Arrays.asList(BCLState.INITIALIZING, BCLState.READY), events.states);
        String deviceId = manager.getDeviceId();
        assertNotNull(deviceId);
        assertEquals(2, manager.getBeacons().size());

        // After termination a fresh start must come back with the same device id and the same two
        // beacons.
        manager.terminateService();
        BCLManager again = start(apiKey);
        awaitState(again, BCLState.READY);
        assertEquals(deviceId, again.getDeviceId());
        assertEquals(2, again.getBeacons().size());
        // The error list is the assertion message, so a failure shows which errors arrived.
        assertTrue(events.errors.toString(), events.errors.isEmpty());
    }

    @Test
    public void initReportsAnEmptyKeyAndTheServersRefusal() throws Exception {
        // An empty key fails at once, with no waiting: the state is already ERROR and the first
        // error is APIKEYNOTFOUND.
        BCLManager manager = start("");
        assertEquals(BCLState.ERROR, manager.getState());
        assertEquals(ErrorCode.BCLERROR_APIKEYNOTFOUND.code, events.errors.get(0).getCode());

        // An unknown key fails only after the server answers, as a communication error whose
        // message carries the server's text; no beacons are loaded.
        manager.initWithApiKey("a-key-the-server-does-not-know", false);
        await("the refusal", () -> events.errors.size() == 2);
        assertEquals(BCLState.ERROR, manager.getState());
        assertEquals(ErrorCode.BCLERROR_COMMUNICATION.code, events.errors.get(1).getCode());
        assertTrue(events.errors.get(1).getMessage(), events.errors.get(1).getMessage().contains("Invalid API key."));
        assertEquals(0, manager.getBeacons().size());
    }

    @Test
    public void scanRangesTheMasterBeaconsAndReportsRegionInAndOut() throws Exception {
        BCLManager manager = start(apiKey);
        awaitState(manager, BCLState.READY);
        manager.scanStart();
        awaitState(manager, BCLState.SCANNING);
        // Idling lets the SDK register its ranged and monitored regions before they are read
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        BeaconManager altBeacon = BeaconManager.getInstanceForApplication(app);
        // The first region of each set is taken, so the delivered data names a region the SDK
        // registered.
        Region everything = altBeacon.getRangedRegions().iterator().next();
        Region gates = altBeacon.getMonitoredRegions().iterator().next();

        // bc-1 of the master data with its battery level in the packet, and a beacon the master data lacks
        deliver("rangingData", new RangingData(Arrays.asList(beacon(1), beacon(9)), everything).toBundle());
        // Two deliveries give two beacon events and two beacon-log rows. The first event lists
        // only bc-1, so the beacon absent from the master data is dropped. Action ac-1 fires once
        // although bc-1 is seen twice, and the battery row takes 85 from the packet.
        deliver("rangingData", new RangingData(Arrays.asList(beacon(1)), everything).toBundle());
        assertEquals(2, events.beacons.size());
        assertEquals("bc-1", manager.getNearestBeaconId());
        assertEquals(Arrays.asList("bc-1"), ids(events.beacons.get(0)));
        assertEquals(Arrays.asList("Beacon ac-1"), events.actions);
        assertEquals(2, rows(manager, DBMBeaconLog.class).size());
        assertEquals(85, rows(manager, DBMBatteryLog.class).get(0).getBatteryLevel());

        // An entry then an exit give in and out events and region-log InOut values "1" and "0";
        // only the entry fires an action.
        deliver("monitoringData", new MonitoringData(true, gates).toBundle());
        deliver("monitoringData", new MonitoringData(false, gates).toBundle());
        assertEquals(Arrays.asList("in rg-1", "out rg-1"), events.regions);
        assertEquals(Arrays.asList("Beacon ac-1", "RegionIn ac-2"), events.actions);
        List<DBMRegionLog> regionLogs = rows(manager, DBMRegionLog.class);
        assertEquals(Arrays.asList("1", "0"), Arrays.asList(regionLogs.get(0).getInOut(), regionLogs.get(1).getInOut()));

        // scanStop returns the state to READY and removes the AltBeacon regions without any
        // waiting.
        manager.scanStop();
        assertEquals(BCLState.READY, manager.getState());
        assertTrue(altBeacon.getRangedRegions().isEmpty());
        assertTrue(altBeacon.getMonitoredRegions().isEmpty());
        assertTrue(events.errors.toString(), events.errors.isEmpty());
    }

    @Test
    public void logsAreUploadedOnTheirIntervalDeletedAfterTheServers200AndKeptAfterAnError() throws Exception {
        BCLManager manager = start(apiKey);
        awaitState(manager, BCLState.READY);
        // An event log and a device log are written before scanning; the beacon, battery and
        // region logs come from the deliveries below, making five kinds.
        manager.addEventLog("coupon", "opened");
        manager.addDeviceLog("settings screen");
        // The server's master data changes: the update that scanStart asks for brings it and starts the uploads.
        changeServerData(data -> {
            data.addProperty("lastUpdate", data.get("lastUpdate").getAsInt() + 60);
            data.getAsJsonArray("clusters").get(0).getAsJsonObject().addProperty("name", "Shinjuku south");
        });
        manager.scanStart();
        // The renamed first cluster shows the changed master data was downloaded.
        await("the new master data", () -> "Shinjuku south".equals(manager.getClusters().get(0).getName()));
        awaitState(manager, BCLState.SCANNING);
        shadowOf(Looper.getMainLooper()).idle();
        BeaconManager altBeacon = BeaconManager.getInstanceForApplication(app);
        deliver("rangingData", new RangingData(Arrays.asList(beacon(2)), altBeacon.getRangedRegions().iterator().next()).toBundle());
        deliver("monitoringData", new MonitoringData(true, altBeacon.getMonitoredRegions().iterator().next()).toBundle());

        // Sixty simulated seconds on the main looper let the timed uploads run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        for (String type : Arrays.asList("beacon", "battery", "event", "region", "device")) {
            // Each of the five log kinds must reach the server exactly once.
            await(type + " logs on the server", () -> LocoServer.storedLogs(type).size() == 1);
        }
        assertEquals("opened", LocoServer.storedLogs("event").get(0).get("eventValue").getAsString());
        assertEquals("bc-2", LocoServer.storedLogs("beacon").get(0).get("beaconId").getAsString());
        // Rows are removed only after the upload succeeds; this waits for four of the tables to
        // empty.
        await("the sent rows deleted", () -> rows(manager, DBMEventLog.class).isEmpty() && rows(manager, DBMBeaconLog.class).isEmpty()
                && rows(manager, DBMRegionLog.class).isEmpty() && rows(manager, DBMDeviceLog.class).isEmpty());

        // The server no longer takes the key the SDK holds: the upload is refused and the row stays.
        changeServerData(data -> data.addProperty("httpKey", "a-rotated-log-key"));
        manager.addEventLog("coupon", "used");
        // With the changed key the upload is refused: one HTTPSENDEVENTLOG error arrives, the new
        // row stays in the table, and the server still holds only the earlier event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        await("the refusal", () -> events.errors.size() == 1);
        assertEquals(ErrorCode.BCLERROR_HTTPSENDEVENTLOG.code, events.errors.get(0).getCode());
        assertEquals(1, rows(manager, DBMEventLog.class).size());
        assertEquals(1, LocoServer.storedLogs("event").size());
    }

    @Test
    public void masterDataQueriesAnswerFromTheDownload() throws Exception {
        BCLManager manager = start(apiKey);
        awaitState(manager, BCLState.READY);

        assertEquals(Arrays.asList("bc-1", "bc-2"), ids(manager.getClusters().get(0).getBeacons()));
        assertEquals(2, manager.getRegions().size());
        assertEquals(2, manager.getActions().size());
        // One filter map is reused; each query matches every key in it. Here the UUID plus minor 2
        // select only bc-2.
        HashMap<String, Object> filter = new HashMap<>();
        filter.put("uuid", "48534442-4c45-4144-80c0-1800ffffffff");
        filter.put("minor", 2);
        assertEquals(Arrays.asList("bc-2"), ids(manager.getBeaconByCondition(filter)));
        filter.clear();
        filter.put("type", "Geofence");
        assertEquals("rg-2", manager.getRegionByCondition(filter).get(0).getRegionId());
        filter.clear();
        filter.put("actionId", "ac-1");
        assertEquals("winter", manager.getActionByCondition(filter).get(0).getParams().get(0).getValue());
        filter.clear();
        filter.put("name", "Shinjuku station");
        assertEquals(1, manager.getClusterByCondition(filter).size());
        // An empty filter matches nothing, rather than every beacon.
        assertTrue(manager.getBeaconByCondition(new HashMap<>()).isEmpty());
    }
}
