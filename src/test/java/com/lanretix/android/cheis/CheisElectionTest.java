package com.lanretix.android.cheis;

import static com.lanretix.android.cheis.CheisTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.lanretix.android.cheis.receiver.CheisReceiver;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.KLoP2Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 2: two apps that carry Cheis elect one cheiser between them through the probe and notify broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheisElectionTest {

    /** Another app on the same phone: its own package and its own preferences. */
    private static final class OtherApp extends ContextWrapper {
        OtherApp(Context base) {
            super(base);
        }

        @Override
        public String getPackageName() {
            return "jp.example.otherapp";
        }

        @Override
        public SharedPreferences getSharedPreferences(String name, int mode) {
            return getBaseContext().getSharedPreferences("jp.example.otherapp:" + name, mode);
        }
    }

    @Test
    public void theAppWithTheNewerCatalogBecomesTheOnlyCheiser() throws Exception {
        Application app = CheisTestSupport.start();
        CheisTestSupport.saveCatalog(app);
        SharedPreferencesUtils.setCatalogLastModified(app, 1_700_000_000_000L);

        // The other app has consented, runs in the foreground and downloaded its catalog later.
        Context other = new OtherApp(app);
        SharedPreferencesUtils.setUserAgreementStatus(other, true);
        SharedPreferencesUtils.setForegroundServiceStatus(other, true);
        SharedPreferencesUtils.setCatalogLastModified(other, 1_700_000_600_000L);
        CheisReceiver otherReceiver = new CheisReceiver();
        BroadcastReceiver otherAppReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otherReceiver.setPendingResult(getPendingResult());
                otherReceiver.onReceive(other, intent);
            }
        };
        IntentFilter filter = new IntentFilter("com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE");
        filter.addAction("com.lanretix.android.cheis.action.NOTIFY_CHEISER");
        app.registerReceiver(otherAppReceiver, filter, Context.RECEIVER_EXPORTED);

        // This app consents; its CheisService is asked to probe for the cheiser.
        KLoP2Manager.init(app, false, null);
        idle();
        KLoP2Manager.setForegroundServiceStatus(true);
        idle();
        KLoP2Manager.setUserAgreement(true);
        idle();
        Intent start = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (CheisService.class.getName().equals(intent.getComponent().getClassName())) {
                start = intent;
            }
        }
        assertNotNull(start);
        Robolectric.buildService(CheisService.class, start).create().startCommand(0, 1);
        idle();

        assertEquals(0, SharedPreferencesUtils.getCheisStatus(app));
        assertEquals(1, SharedPreferencesUtils.getCheisStatus(other));
    }
}
