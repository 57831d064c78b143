/*
 * Each test starts the checker, runs the manager and then produces one kind of event: a voice
 * call, Wi-Fi notices through CheckerManager, network traffic, an area-quality request through
 * KLoP2, or an out-of-service automatic measurement. Rows are read back through rowsOf, which uses
 * the support's rows helper, from commList-data.csv by default or from wifi.csv. Rows written on
 * SDK worker threads are awaited either with locateUntil or with waitFor, which polls in real time
 * while idling the main looper.
 */
package com.lanretix.android.cheis;

import static com.lanretix.android.cheis.CheisTestSupport.idle;
import static com.lanretix.android.cheis.CheisTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.data.TrafficBehaviorOperation;
import com.lanretix.android.cheis.service.CheckerAction;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.klop2.common.areaqualityinfo.AQIGetter;

import java.time.Duration;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import stubserver.StubServer;

/** Job 3: the measurements write their rows to the encrypted CSV logs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheisMeasurementTest {

    @Test
    public void aVoiceCallWritesOneRowWhenItEnds() throws Exception {
        Application app = CheisTestSupport.start();
        ServiceController<MgrService> manager = CheisTestSupport.runManager(app);
        assertEquals(3, manager.get().getState());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing then idle, with the looper idled after each change, makes a complete incoming
        // call that ends, which is when the row is expected.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();

        assertTrue(CheisTestSupport.locateUntil(app, () -> !rowsOf(app).isEmpty()));
        List<String> rows = rowsOf(app);
        assertEquals(1, rows.size());
        // The row must open with the 550410 field and carry the 音声着信 label as a whole field
        // between commas.
        assertTrue(rows.get(0), rows.get(0).startsWith("550410,") && rows.get(0).contains(",音声着信,"));
    }

    @Test
    public void aTrafficWindowWithNoStoredPercentileGivesNoData() throws Exception {
        Application app = CheisTestSupport.start();
        // What a call's traffic check reads for each window: an app with no stored history has none.
        TrafficBehaviorOperation history = new TrafficBehaviorOperation(app, 10050, 1);
        history.openDataBase(true);
        // A history object built for a fresh app has nothing stored, so reading window 0 must
        // return null rather than a zero value.
        assertNull(history.getTrafficBehaviorPercentileData(0));
        history.closeDataBase();
    }

    @Test
    @Config(application = PSAApp.class)
    public void wifiNoticesFromTheAppWriteAConnectAndADisconnectRow() throws Exception {
        StubServer.shared();
        Application app = CheisTestSupport.start();
        // A member is logged in and the app's foreground service runs (the app started the checker library).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ACCOUNT_USER_ID", "user0001").commit();
        CheckerManager.getInstance().setForegroundServiceStatus(true);
        idle();
        MgrService manager = CheisTestSupport.runManager(app).get();

        // The app's traffic service reports the Wi-Fi it joins and leaves.
        WifiInfo home = CheisTestSupport.useWifi(app, "MyHome", "00:11:22:33:44:55");
        CheckerManager.getInstance().wifiConnecting(home);
        CheckerManager.getInstance().wifiConnected(home);
        idle();
        // Advances the main looper's clock three seconds so that work posted with a delay after
        // the connect notice also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The connect row alone is not enough: the manager must also have stopped running before
        // the disconnect is reported.
        assertTrue(waitFor(() -> rowsOf(app, "wifi.csv").size() == 1 && !manager.getRunning()));
        // Switches the device to cellular before the disconnect notice, so the state read at
        // disconnect is no longer Wi-Fi.
        CheisTestSupport.useCellular(app);
        CheckerManager.getInstance().wifiDisconnected();
        idle();
        assertTrue(waitFor(() -> rowsOf(app, "wifi.csv").size() == 2));

        List<String> rows = rowsOf(app, "wifi.csv");
        // The connect row carries 0.0 in a field and the disconnect row -55; both name the same
        // BSSID and SSID.
        assertTrue(rows.get(0), rows.get(0).contains(",00:11:22:33:44:55,MyHome,") && rows.get(0).contains(",0.0,"));
        assertTrue(rows.get(1), rows.get(1).contains(",00:11:22:33:44:55,MyHome,") && rows.get(1).contains(",-55,"));
    }

    @Test
    public void throughputMonitoringWritesARowForABusyDownload() throws Exception {
        // 2 MB come in during the catalog's 60 s monitoring span: the measurement starts.
        List<String> rows = rowsOfAMeasuredDownload(2_000_000);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(",TP測定,"));
    }

    @Test
    public void aDownloadExactlyAtTheStartThresholdIsMeasuredAsADownload() throws Exception {
        // Exactly the catalog's 1000 KB start size comes in during the monitoring span, nothing goes out.
        List<String> rows = rowsOfAMeasuredDownload(1000 * 1024);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(",TP測定,") && rows.get(0).contains(",1464,"));
    }

    /**
     * Throughput monitoring sees monitoredBytes come in during its 60 s span, and then a download of
     * 1.5 MB in the next 5 s span followed by almost nothing (the transfer is over); the rows written.
     */
    private static List<String> rowsOfAMeasuredDownload(int monitoredBytes) throws Exception {
        Application app = CheisTestSupport.start();
        StubServer.shared();
        ServiceController<MgrService> manager = CheisTestSupport.runManager(app);
        // Running receive counter, starting at 10,000,000 bytes; ShadowTrafficStats takes an int,
        // and the largest total here, 13,510,000 after a 2,000,000-byte span, fits.
        long rx = 10_000_000;
        ShadowTrafficStats.setTotalRxBytes((int) rx);
        ShadowTrafficStats.setTotalTxBytes(200_000);

        // The counters are set before the TP_LOG_TIME command, so whatever the manager reads at
        // its start already shows 10,000,000 received and 200,000 sent bytes.
        manager.withIntent(new Intent(app, MgrService.class).setAction(CheckerAction.TP_LOG_TIME)).startCommand(0, 2);
        idle();
        // Adds the monitored bytes, then advances the clock through the 60 s span; in the
        // threshold case 1000 × 1024 = 1,024,000 bytes arrive while sent bytes stay at 200,000.
        ShadowTrafficStats.setTotalRxBytes((int) (rx += monitoredBytes));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(19, manager.get().getActiveLogType());
        ShadowTrafficStats.setTotalRxBytes((int) (rx += 1_500_000));
        // Each locate call, with 50 as its argument, follows a counter step: 1,500,000 more bytes
        // first, then only 10,000, the small second step marking the transfer as over.
        CheisTestSupport.locate(app, 50);
        ShadowTrafficStats.setTotalRxBytes((int) (rx += 10_000));
        CheisTestSupport.locate(app, 50);

        assertTrue(CheisTestSupport.locateUntil(app, () -> !rowsOf(app).isEmpty()));
        return rowsOf(app);
    }

    @Test
    public void anAreaQualityInfoThatKlop2GathersForAnotherUserBecomesASharedRow() throws Exception {
        Application app = CheisTestSupport.start();
        CheisTestSupport.runManager(app);

        // Another user of KLoP2's area-quality engine asks for the area quality; Cheis listens in.
        assertEquals(AQIGetter.SUCCESS, new AQIGetter(app).requestAreaQualityInfo(
                AQIGetter.REQUEST_FLAG_FORCE_REQUEST | AQIGetter.REQUEST_FLAG_LOCATION_HIGH_QUALITY, info -> { }));

        assertTrue(CheisTestSupport.locateUntil(app, () -> !rowsOf(app).isEmpty()));
        List<String> rows = rowsOf(app);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(",他アプリ測位S,") && rows.get(0).contains(",35.68119999,139.76709999,"));
    }

    @Test
    public void anAutoMeasurementOutOfServiceWritesAnOutOfServiceRow() throws Exception {
        Application app = CheisTestSupport.start();
        ServiceController<MgrService> manager = CheisTestSupport.runManager(app);
        // A ServiceState set to out of service is given to the shadow telephony manager before the
        // AUTO_LOG_TIME command, so the automatic measurement sees it.
        ServiceState outOfService = new ServiceState();
        outOfService.setState(ServiceState.STATE_OUT_OF_SERVICE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(outOfService);

        manager.withIntent(new Intent(app, MgrService.class).setAction(CheckerAction.AUTO_LOG_TIME)).startCommand(0, 2);
        idle();

        assertTrue(CheisTestSupport.locateUntil(app, () -> !rowsOf(app).isEmpty()));
        List<String> rows = rowsOf(app);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains(",圏外検出,"));
    }

    /** Waits for a row that a worker thread of the SDK writes. */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds in all; the real sleep lets SDK worker
        // threads run, and idle then runs anything they posted to the main looper.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Checked once more after the loop, so a condition met during the last sleep still counts.
        return done.getAsBoolean();
    }

    private static List<String> rowsOf(Context context) {
        return rowsOf(context, "commList-data.csv");
    }

    /**
     * Wraps any exception from the rows helper in an AssertionError, so lambdas such as a
     * BooleanSupplier can call it without declaring a checked exception.
     */
    private static List<String> rowsOf(Context context, String fileName) {
        try {
            return rows(context, fileName);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
