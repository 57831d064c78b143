/*
 * Drives the checker library only through CheckerManager's public calls and checks the effects on
 * preferences, started and stopped services, the manager's state and a log file. The foreground
 * status is set first and its started services are discarded, so the list read after consent shows
 * only what consent started. Withdrawal is checked after the manager has been driven as Android
 * would drive it: built, created and given a start command.
 */
package com.lanretix.android.cheis;

import static com.lanretix.android.cheis.CheisTestSupport.idle;
import static com.lanretix.android.cheis.CheisTestSupport.startedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import jp.ne.wi2.psa.service.checker.CheckerManager;
import stubserver.StubServer;

/**
 * Job 1: consent given in the app (the opt-out switch's CheckerManager call) starts the checker's
 * services; withdrawn, they stop and the logs go. The app (PSAApp) starts the checker library itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CheisConsentTest {

    @BeforeClass
    public static void servers() throws Exception {
        // One stub server shared by every test in the class, started before any of them runs.
        StubServer.shared();
    }

    @Test
    public void agreementStartsTheServicesAndWithdrawalStopsThemAndWipesTheLogs() throws Exception {
        Application app = CheisTestSupport.start();
        CheisTestSupport.saveCatalog(app);
        // The app's foreground service is running (ForegroundServiceManager).
        CheckerManager.getInstance().setForegroundServiceStatus(true);
        idle();
        startedServices(app);

        CheckerManager.getInstance().setUserAgreementStatus(true);
        idle();
        assertTrue(SharedPreferencesUtils.getUserAgreementStatus(app));
        java.util.List<String> started = startedServices(app);
        assertTrue(started.toString(), started.containsAll(Arrays.asList(MgrService.class.getName(), CheisService.class.getName())));

        // Android runs the started manager: it loads the catalog and starts measuring.
        ServiceController<MgrService> manager = Robolectric.buildService(MgrService.class,
                new Intent(app, MgrService.class)).create().startCommand(0, 1);
        idle();
        assertEquals(3, manager.get().getState());
        File log = new File(FileUtils.getLocalDir(app), "commList-data.csv");
        // A row written by hand gives withdrawal something to delete, so the missing file
        // afterwards proves the logs were wiped.
        Files.write(log.toPath(), "550410,row\n".getBytes());

        CheckerManager.getInstance().setUserAgreementStatus(false);
        idle();
        assertTrue(shadowOf(manager.get()).isStoppedBySelf());
        // The manager stopped itself; destroying it runs its teardown, after which its state is
        // expected to be 5 and the log file gone.
        manager.destroy();
        assertEquals(5, manager.get().getState());
        assertFalse(log.exists());
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().equals(CheisService.class.getName()));
    }
}
