package jp.galsanor.loco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.service.beacon.BeaconManager;
import jp.ne.wi2.psa.service.logic.core.PSAFirebaseInstanceIdService;

import org.altbeacon.beacon.service.MonitoringData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The SDK as the app runs it: PSAApp, a push that starts a timed scan, the app's BeaconManager, its stop. */
@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest extends LocoTestSupport {

    @Before
    public void setUp() throws Exception {
        setUpDevice();
    }

    @Test
    public void aPushStartsTheScanAndARegionEntryPostsTheAdPushLog() throws Exception {
        assertTrue(app instanceof PSAApp);
        long adPushes = adPushes();
        Robolectric.setupService(PSAFirebaseInstanceIdService.class).onMessageReceived(new RemoteMessage.Builder("app")
                .addData("notice_id", "41").addData("title", "Beacon").addData("body", "Scan for 5 minutes")
                .addData("ble_stop_time", "5").build());
        shadowOf(Looper.getMainLooper()).idle();
        manager = BCLManager.getInstance(app);
        awaitState(manager, BCLState.READY);
        // BeaconManager asks again a second after it found the SDK initialising.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitState(manager, BCLState.SCANNING);
        shadowOf(Looper.getMainLooper()).idle();

        org.altbeacon.beacon.BeaconManager altBeacon = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(app);
        deliver("monitoringData", new MonitoringData(true, altBeacon.getMonitoredRegions().iterator().next()).toBundle());
        // The app's API gets the region entry (it answers 404 here: no member has logged in on this device).
        await("the ad push log", () -> adPushes() == adPushes + 1);

        // As DeleteUserInfoFragment does when the account is cancelled.
        String deviceId = BeaconManager.getInstance().getDeviceId();
        BeaconManager.getInstance().stopService();
        manager = null;
        assertEquals(36, deviceId.length());
        assertEquals("", BeaconManager.getInstance().getDeviceId());
        assertTrue(altBeacon.getMonitoredRegions().isEmpty());
        assertTrue(altBeacon.getRangedRegions().isEmpty());
    }

    private static long adPushes() throws Exception {
        return StubServer.shared().requests().stream().filter("POST 127.0.0.1 /api/account/adpush/logging"::equals).count();
    }
}
