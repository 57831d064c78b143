package com.lanretix.android.cheis;

import static com.lanretix.android.cheis.CheisTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.service.CheckerAction;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Job 6: the log upload and the catalog download, followed to their server call. The log server's
 * address and key are in the native library libCheisCdata, which does not load here: the upload ends
 * as the code's link error, and the download's worker stops at the address. What follows a download
 * is tested from the point where the catalog has been saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheisServerCallTest {

    @Test
    public void theLogSendReachesTheHiddenServerAddressAndEndsAsALinkError() throws Exception {
        Application app = CheisTestSupport.start();
        ServiceController<MgrService> manager = CheisTestSupport.runManager(app);
        File log = new File(FileUtils.getLocalDir(app), "commList-data.csv");
        Files.write(log.toPath(), "550410,55_10_00,2.3.0,robolectric,,Android,15,音声着信,\n".getBytes("UTF-8"));

        manager.withIntent(new Intent(app, MgrService.class).setAction(CheckerAction.AUTO_SEND_TIME)
                .putExtra("extra_time", System.currentTimeMillis())).startCommand(0, 2);
        for (int i = 0; i < 100 && !shadowOf(manager.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            idle();
        }

        // The zip of the logs was made; the upload could not get the server's address: link error,
        // local data dropped and the manager stopped.
        assertTrue(shadowOf(manager.get()).isStoppedBySelf());
        assertEquals(4, manager.get().getState());
        assertFalse(log.exists());
    }

    @Test
    public void theCatalogDownloadReachesTheHiddenAddressAndASavedCatalogRestartsTheManager() throws Exception {
        Application app = CheisTestSupport.start();
        ServiceController<MgrService> manager = CheisTestSupport.runManager(app);
        AtomicReference<Throwable> stopped = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> stopped.set(e));
        try {
            // What the manager sends after a completed log send when the catalog is due.
            app.sendBroadcast(fmsEvent(app, "cfg_auto_update"));
            idle();
            assertEquals(7, manager.get().getState());
            for (int i = 0; i < 100 && stopped.get() == null; i++) {
                Thread.sleep(50);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNotNull(stopped.get());
        String chain = "";
        for (Throwable t = stopped.get(); t != null; t = t.getCause()) {
            chain += t + "\n";
        }
        assertTrue(chain, chain.contains("EncryptedData") || chain.contains("CheisCdata"));

        // Behind the server: the download saved a catalog and reported it as updated.
        CheisTestSupport.saveCatalog(app);
        app.sendBroadcast(fmsEvent(app, "cfg_download_completed").putExtra("updated", true));
        idle();
        assertTrue(shadowOf(manager.get()).isStoppedBySelf());
        manager.destroy();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && CheckerAction.SELF_RESTART.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                restart = alarm;
            }
        }
        assertNotNull(restart);
        CheisTestSupport.startedServices(app);
        shadowOf(alarms).fireAlarm(restart);
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MgrService.class.getName(), started.getComponent().getClassName());
        assertEquals(CheckerAction.SELF_RESTART, started.getAction());
    }

    private static Intent fmsEvent(Context context, String event) {
        return new Intent(CheckerAction.ACTION_FMS_EVENT).putExtra("event", event).putExtra("sendRequestType", 0)
                .setPackage(context.getPackageName());
    }
}
