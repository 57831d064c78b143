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
import com.lanretix.android.klop2.KLoP2Manager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** Job 1: consent given through the facade starts the checker's services; withdrawn, they stop and the logs go. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheisConsentTest {

    @Test
    public void agreementStartsTheServicesAndWithdrawalStopsThemAndWipesTheLogs() throws Exception {
        Application app = CheisTestSupport.start();
        CheisTestSupport.saveCatalog(app);
        KLoP2Manager.init(app, false, null);
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setForegroundServiceStatus(true));
        idle();
        startedServices(app);

        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setUserAgreement(true));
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
        Files.write(log.toPath(), "550410,row\n".getBytes());

        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setUserAgreement(false));
        idle();
        assertTrue(shadowOf(manager.get()).isStoppedBySelf());
        manager.destroy();
        assertEquals(5, manager.get().getState());
        assertFalse(log.exists());
        assertTrue(shadowOf(app).getNextStoppedService().getComponent().getClassName().equals(CheisService.class.getName()));
    }
}
