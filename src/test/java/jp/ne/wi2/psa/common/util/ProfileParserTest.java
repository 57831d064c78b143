/*
 * Parses a downloaded member profile and checks what it leaves behind: the saved username, the
 * WifiManager's network suggestions and the stored Wi-Fi list. setUp starts a fresh process
 * through CoreTestSupport, reports Passpoint support, signs up, then clears the Wi-Fi credentials
 * and enables open roaming. The first test downloads an EXTENDED3 profile, parses it, and splits
 * the suggestions into plain SSIDs and Passpoint friendly names. The second test builds one EAP
 * configuration directly and compares its domain suffix match with certificate checks on and off.
 */
package jp.ne.wi2.psa.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.stream.Collectors;

import jp.ne.wi2.psa.CoreTestSupport;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.logic.wifi.WifiConfigurationState;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkManager;
import jp.ne.wi2.psa.service.logic.wifi.WifiPasspointConfigurationState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member's Wi-Fi profile from the API, parsed into the networks and Passpoint providers the phone is given. */
@RunWith(RobolectricTestRunner.class)
public class ProfileParserTest {
    /**
     * The friendly name of the Passpoint home provider, which must appear both in the suggestions
     * and in the stored list.
     */
    private static final String PROVIDER = "au Wi-Fi Access OpenRoaming";

    private Application app;
    private SharedPreferences prefs;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The package manager reports the Passpoint feature for the rest of the test.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.wifi.passpoint", true);
        CoreTestSupport.signUp();
        // commit() writes at once, so parsing sees the credentials gone and open roaming on. The
        // username asserted later therefore has to be written by the parse, not left from an
        // earlier step.
        prefs.edit().remove("WIFI_USERNAME").remove("WIFI_PASSWORD").putBoolean("SETTING_OPEN_ROAMING", true).commit();
    }

    /**
     * Keeps only the suggestions that carry a Passpoint config and maps them to their friendly
     * names. Plain SSID suggestions are dropped, so an empty result means no provider was
     * suggested.
     */
    private static List<String> providers(List<WifiNetworkSuggestion> suggestions) {
        return suggestions.stream().filter(s -> s.getPasspointConfig() != null)
                .map(s -> s.getPasspointConfig().getHomeSp().getFriendlyName()).collect(Collectors.toList());
    }

    @Test
    public void theDownloadedProfileGivesItsLoginNetworksAndPasspointProviders() throws Exception {
        CoreTestSupport.downloadProfile(ProfileDto.ProfileType.EXTENDED3);

        ProfileParser.parseProfile(app, true);

        assertEquals("user0001@wi2.example", prefs.getString("WIFI_USERNAME", ""));
        List<WifiNetworkSuggestion> suggested = wifi.getNetworkSuggestions();
        List<String> ssids = suggested.stream().filter(s -> s.getPasspointConfig() == null)
                .map(WifiNetworkSuggestion::getSsid).collect(Collectors.toList());
        // containsAll ignores order and allows extra SSIDs; the list itself is the failure text.
        assertTrue(ssids.toString(), ssids.containsAll(List.of("Wi2premium", "Wi2eap", "au_Wi-Fi2")));
        assertTrue(providers(suggested).toString(), providers(suggested).contains(PROVIDER));

        // The stored list, from which the Wi-Fi option screen adds the Passpoint networks again.
        assertTrue(WifiNetworkManager.getInstance().getWifiStateList().stream().anyMatch(vo -> vo.isHotspot && PROVIDER.equals(vo.friendlyName)));
        // Adding the Passpoint networks again, from the stored list, must report true.
        assertTrue(WifiNetworkManager.getInstance().addPasspointNetworks());
    }

    @Test
    public void anEapNetworkBelowAndroid10IsTiedToTheOperatorsServerWhenItsCertificatesAreChecked() {
        WifiConfigurationState eap = new WifiConfigurationState("Wi2eap", "", WifiConfigurationState.Type.ORIGINAL, WifiConfigurationState.PRIORITY_EAP);

        // With certificate checks on, the suffix match is the first trusted server name constant.
        // With checks off it is the empty string.
        assertEquals(WifiPasspointConfigurationState.PasspointData.eapTLSTrustedServerName01,
                eap.createEapConfig(true).enterpriseConfig.getDomainSuffixMatch());
        // The retry for a phone that refuses the CA certificates is added as before.
        assertEquals("", eap.createEapConfig(false).enterpriseConfig.getDomainSuffixMatch());
    }
}
