package com.lanretix.android.klop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import com.lanretix.android.klop2.KLoP2Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: KlopProvider's URIs, the Receiver's actions, KlopService and KlopWork, between two KLoP apps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KlopComponentsTest {

    private static final String OTHER_APP = "jp.example.klopclient";

    @Test
    public void providerReceiverServiceAndWorkCarryTheMasterSlaveProtocol() throws Exception {
        Application app = KlopTestSupport.start();
        String self = app.getPackageName();
        PackageInfo other = new PackageInfo();
        other.packageName = OTHER_APP;
        shadowOf(app.getPackageManager()).installPackage(other);
        // This app is the authenticated Master; the other KLoP app is in its CP list.
        Client.save(app, self, self, 7, 1, KLoPLibLatest.KLOP_LIB_VERSION, "kt-components", 0);
        Client.save(app, self, OTHER_APP, 7, 2, KLoPLibLatest.KLOP_LIB_VERSION, null, 0);
        Preference.putBoolean(app, "agreement_klop2", true);
        KLoP2Manager.init(app, false, null);
        KlopConsentAndLocationTest.runStartedServices(app);

        // The provider answers through its URIs: both clients, and location permission held.
        try (Cursor clients = app.getContentResolver().query(KlopProvider.getUri(self, "client"), null, null, null, null)) {
            assertEquals(2, clients.getCount());
        }
        try (Cursor active = app.getContentResolver().query(KlopProvider.getUri(self, "location/isactive/"), null, null, null, null)) {
            assertTrue(active.moveToFirst());
            assertEquals(0, active.getInt(0));
        }

        // Boot: the Master remembers to locate at the next launch.
        new Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(Preference.getBoolean(app, "need_get_location_app_launched"));

        // The other app's data is cleared: KlopWork resets its client row.
        new Receiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_DATA_CLEARED, Uri.parse("package:" + OTHER_APP)));
        KlopConsentAndLocationTest.waitFor(() -> Client.get(app, OTHER_APP).mAgreement == 0);

        // The other app takes over as Master: it asks this one to become a Slave.
        Uri request = KlopService.getUriBase("interface_request_change_slave")
                .appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION)
                .appendQueryParameter("fromPackage", OTHER_APP).build();
        Intent communicate = new Intent("com.lanretix.android.klop.ACTION_COMMUNICATE", request);
        communicate.setClassName(self, Receiver.class.getName());
        app.sendBroadcast(communicate);
        KlopConsentAndLocationTest.waitFor(() -> Client.get(app, self).mOperatingMode == 2
                && KLoPLibProcessingEvent.getKLoPLibState() == KLoPLibProcessingEvent.STATUS_SLAVE);
        assertEquals(KlopService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void providerNamesTheTypeOfALocationRowAndOfTheAgreementQuery() throws Exception {
        Application app = KlopTestSupport.start();
        String self = app.getPackageName();

        assertEquals(KlopProvider.CONTENT_ITEM_TYPE_LOCATION,
                app.getContentResolver().getType(KlopProvider.getUri(self, "location/id/1")));
        assertEquals(KlopProvider.CONTENT_TYPE_LOCATION,
                app.getContentResolver().getType(KlopProvider.getUri(self, "location/isnewagreement/")));
    }
}
