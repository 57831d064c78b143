package jp.ne.wi2.psa.background.receiver;

import static jp.ne.wi2.psa.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jp.ne.wi2.psa.CoreTestSupport;
import jp.ne.wi2.psa.background.service.ReceiverRegistService;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

/**
 * Scan results, as the system broadcasts them to the receiver that boot registers for a member on
 * the security plan, against the networks of the profile (WI2_SSID_LIST). One test in the class:
 * FringeSettings keeps the first application's preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiScanResultSuggestionReceiverTest.KeptSuggestions.class)
public class WifiScanResultSuggestionReceiverTest {

    /** The phone's suggestions as Android keeps them: added ones stay until removed, an empty removal takes all. */
    @Implements(WifiManager.class)
    public static class KeptSuggestions extends ShadowWifiManager {
        private final List<WifiNetworkSuggestion> kept = new ArrayList<>();

        @Implementation
        @Override
        protected int addNetworkSuggestions(List<WifiNetworkSuggestion> added) {
            kept.removeAll(added);
            kept.addAll(added);
            return WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
        }

        @Implementation
        protected int removeNetworkSuggestions(List<WifiNetworkSuggestion> removed) {
            kept.removeAll(removed.isEmpty() ? new ArrayList<>(kept) : removed);
            return WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
        }

        @Implementation
        @Override
        protected List<WifiNetworkSuggestion> getNetworkSuggestions() {
            return new ArrayList<>(kept);
        }
    }

    private static Set<String> networks(WifiManager wifi) {
        return wifi.getNetworkSuggestions().stream().filter(s -> s.getPasspointConfig() == null)
                .map(s -> s.getSsid() + " " + s.getBssid()).collect(Collectors.toSet());
    }

    @Test
    public void aScanPinsTheProfilesNetworksInRangeToTheirBestAccessPoint() throws Exception {
        CoreTestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        CoreTestSupport.signUp();
        // The security plan, as account/status saves it; the fringe master the API distributes
        // (weak-signal check and 5 GHz priority on).
        prefs.edit().putInt("PLAN_TYPE", 6).commit();
        FringeSettings.callFringeSettingsApi(true);
        assertTrue(await(() -> prefs.contains("SETTING_NETWORK_UPDATE_DATE")));
        // The widest profile (the member's Wi-Fi area option), with its Passpoint provider: parsed
        // into WI2_SSID_LIST and suggested SSID-wide.
        CoreTestSupport.downloadProfile(ProfileDto.ProfileType.EXTENDED3);
        ProfileParser.parseProfile(app, false);
        assertTrue(networks(wifi).toString(), networks(wifi).contains("Wi2premium null"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReceiverRegistService.getInstance().isRegisterWifiScanResultReceiver());

        shadowOf(wifi).setScanResults(List.of(
                ShadowScanResult.newInstance("Wi2premium", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -60, 5180),
                ShadowScanResult.newInstance("Wi2premium", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
                ShadowScanResult.newInstance("Wi2eap", "aa:bb:cc:00:00:03", "[WPA2-EAP-CCMP][ESS]", -88, 2437),
                ShadowScanResult.newInstance("CafeNet", "aa:bb:cc:00:00:04", "[ESS]", -40, 2462)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
        shadowOf(Looper.getMainLooper()).idle();

        // In range: pinned to the 5 GHz AP, the weak one too (first sight); their SSID-wide
        // suggestions removed. Out of range: kept SSID-wide; open networks are not suggested.
        assertEquals(Set.of("Wi2premium aa:bb:cc:00:00:01", "Wi2eap aa:bb:cc:00:00:03",
                "Wi2_club null", "Wi2premium_club null", "0000Wi2 null", "au_Wi-Fi2 null", "Beach WiFi null"), networks(wifi));
    }
}
