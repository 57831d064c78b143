package com.lanretix.android.klop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanretix.android.klop2.KLoP2Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the app's calls through KLoP2Manager reach the modules it loads by name (KLoP and Cheis), and come back merged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KLoP2ManagerFacadeTest {

    @Test
    public void initLoadsTheKlopModuleAndEachCallReturnsTheMergedCode() throws Exception {
        Application app = KlopTestSupport.start();

        KLoP2Manager.init(app, false, null);

        // The KLoP module was created by name and initialised: its receiver is registered.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof Receiver));
        // KLoP does not handle user ids or Wi-Fi notices; the Cheis module takes them, so the merge succeeds.
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setUserId("user0001"));
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.clearUserId());
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS,
                KLoP2Manager.noticeWifiConnected("au_Wi-Fi", "00:11:22:33:44:55", "12.5"));
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS,
                KLoP2Manager.noticeWifiDisconnected("au_Wi-Fi", "00:11:22:33:44:55", -61));
        // The KLoP module takes the agreement; without a token it registers nothing yet.
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setUserAgreement(true));
        assertTrue(Preference.getBoolean(app, "agreement_klop2"));
        assertEquals(0, new KLoPLib(app).getPermissionState());
        // Not permitted yet, so the KLoP module refuses to start its service; Cheis takes the flag, and its
        // success wins the merge.
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setForegroundServiceStatus(true));
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.noticeApplicationLaunched());
        assertEquals(KLoP2Manager.KLOP2MANAGER_PARAM_ERROR, KLoP2Manager.setFamilyPolicy(3));
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setFamilyPolicy(1));
        assertEquals(1, Preference.getInt(app, "family_policy", 0));
    }
}
