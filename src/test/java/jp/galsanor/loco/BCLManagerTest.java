package jp.galsanor.loco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        BCLManager manager = start(API_KEY);
        awaitState(manager, BCLState.READY);
        assertEquals(Arrays.asList(BCLState.INITIALIZING, BCLState.READY), events.states);
        String deviceId = manager.getDeviceId();
        assertNotNull(deviceId);
        assertEquals(2, manager.getBeacons().size());

        manager.terminateService();
        BCLManager again = start(API_KEY);
        awaitState(again, BCLState.READY);
        assertEquals(deviceId, again.getDeviceId());
        assertEquals(2, again.getBeacons().size());
        assertTrue(events.errors.toString(), events.errors.isEmpty());
    }
}
