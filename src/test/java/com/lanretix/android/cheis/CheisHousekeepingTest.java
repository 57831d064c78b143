/*
 * Three scenarios each start the checker through the test support and then send a system or in-app
 * broadcast: boot completed, package replaced, and a location request from the checker app.
 * Results are read from the shadow alarm manager, the files and database on disk, the
 * stopped-service queue and the broadcasts sent. Two scenarios run under PSAApp instead of the
 * plain Application the class sets, and use the shared stub server.
 */
package com.lanretix.android.cheis;

import static com.lanretix.android.cheis.CheisTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.lanretix.android.cheis.service.CheckerAction;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.v1.service.LocationService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.ne.wi2.psa.PSAApp;
import stubserver.StubServer;

/** Job 5: what the checker does after a reboot and an app update, and its location relay to the checker app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheisHousekeepingTest {

    @Test
    @Config(application = PSAApp.class)
    public void afterARebootWithoutPhonePermissionOnlyTheLogSendAlarmsAreSet() throws Exception {
        StubServer.shared();
        Application app = CheisTestSupport.start();
        idle();
        SharedPreferencesUtils.setUserAgreementStatus(app, true);
        // Consent is stored directly and READ_PHONE_STATE is denied before boot, so the boot
        // handling runs with consent but without that permission.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        java.util.Set<String> actions = new java.util.TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms with no PendingIntent become an empty action, which the prefix check below
            // discards along with alarms of other packages.
            String action = alarm.operation == null ? "" : shadowOf(alarm.operation).getSavedIntent().getAction();
            if (action != null && action.startsWith("com.lanretix.android.checker_android.")) {
                actions.add(action);
            }
        }
        // The sub send alarm comes only when a slot of the day, counted from a random start, still
        // lies between now and the main alarm: late in the day there is none.
        java.util.Set<String> expected = new java.util.TreeSet<>();
        expected.add(CheckerAction.AUTO_SEND_TIME);
        // Reading the stored state, rather than fixing the count, keeps the assertion true
        // whichever way the day's slot falls.
        if (SharedPreferencesUtils.getSubSendLogAlarmState(app) == 1) {
            expected.add(CheckerAction.AUTO_SUBSEND_TIME);
        }
        assertEquals(expected, actions);
    }

    @Test
    @Config(application = PSAApp.class)
    public void anAppUpdateStopsTheManagerAndWipesItsFilesAndDatabases() throws Exception {
        StubServer.shared();
        Application app = CheisTestSupport.start();
        idle();
        CheisTestSupport.runManager(app);
        File log = new File(FileUtils.getLocalDir(app), "commList-data.csv");
        // A log row and an empty database are created so that their absence afterwards shows the
        // update deleted them.
        java.nio.file.Files.write(log.toPath(), "550410,row\n".getBytes());
        app.openOrCreateDatabase("qchecker.db", Context.MODE_PRIVATE, null).close();
        // Started and stopped services recorded while the manager was set up are drained, so the
        // first stop read after the broadcast is the update's.
        CheisTestSupport.startedServices(app);
        while (shadowOf(app).getNextStoppedService() != null) {
            // only what the update stops counts
        }

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle();

        assertEquals(MgrService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(log.exists());
        // The file 55_default_35.xml in the local directory, which this test does not write
        // itself, must also be gone.
        assertFalse(new File(FileUtils.getLocalDir(app), "55_default_35.xml").exists());
        assertFalse(app.getDatabasePath("qchecker.db").exists());
    }

    @Test
    public void aLocationRequestFromTheCheckerAppIsAnsweredWithEncryptedFixes() throws Exception {
        Application app = CheisTestSupport.start();
        // A package record for the checker app with long version code 300000 is installed, so the
        // package manager reports that app as present.
        PackageInfo checker = new PackageInfo();
        checker.packageName = "com.lanretix.android.checker_android";
        checker.setLongVersionCode(300000);
        shadowOf(app.getPackageManager()).installPackage(checker);
        CheisTestSupport.saveCatalog(app);
        SharedPreferencesUtils.setUserAgreementStatus(app, true);
        SharedPreferencesUtils.setForegroundServiceStatus(app, true);
        // Consent, foreground status and a Cheis status of 1 are written straight to preferences,
        // without any election, before CheisService starts.
        SharedPreferencesUtils.setCheisStatus(app, 1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(CheisService.class, new Intent(app, CheisService.class)).create().startCommand(0, 1);
        // Drops what CheisService itself started, so the next started service read is the one the
        // location request causes.
        CheisTestSupport.startedServices(app);

        // The checker app asks for GPS fixes.
        app.sendBroadcast(new Intent("com.lanretix.android.cheis.action.REQUEST_LOCATION")
                .putExtra("com.lanretix.android.cheis.extra.REQUEST_GPS_LOCATION", true));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull(start);
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        // A GPS fix at 35.6812, 139.7671 with 8 m accuracy, stamped now, is fed to the shadow
        // location manager for the enabled GPS provider.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        Intent relayed = null;
        // Scans every broadcast sent and keeps the last one with ACTION_1.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lanretix.android.cheis.action.ACTION_1".equals(sent.getAction())) {
                relayed = sent;
            }
        }
        assertNotNull(relayed);
        assertEquals("com.lanretix.android.checker_android", relayed.getPackage());
        byte[] data = relayed.getByteArrayExtra("com.lanretix.android.cheis.extra.EXTRA_1");
        assertTrue(data != null && data.length > 0);
        // ISO-8859-1 maps each byte to one character, so if the latitude text sat in the payload
        // as plain ASCII, "35.68" would show up in this string.
        assertFalse(new String(data, java.nio.charset.StandardCharsets.ISO_8859_1).contains("35.68"));
    }
}
