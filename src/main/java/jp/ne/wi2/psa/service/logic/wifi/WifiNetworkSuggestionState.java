/*
 * Turns one network's SSID, password and type into a WifiNetworkSuggestion. The EAP form reads the
 * user name, password and outer identity from default shared preferences, while the OPEN and WPA
 * forms use the stored password. Both go through builder, which sets the SSID and auto-join and
 * adds a priority and BSSID only when given. The short overloads pass WifiConfigurationState's
 * priorities, no BSSID, and auto-join on.
 */
package jp.ne.wi2.psa.service.logic.wifi;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.net.MacAddress;
import android.net.wifi.WifiEnterpriseConfig;
import android.net.wifi.WifiNetworkSuggestion;
import android.preference.PreferenceManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.CertUtil;

/**
 * Wi-Fi Suggestion設定 (Android 10以上): the WifiNetworkSuggestion form of WifiConfigurationState.
 * EAP networks use TTLS/MSCHAPv2 with the profile's credentials and the GlobalSign roots.
 */
@TargetApi(29)
public class WifiNetworkSuggestionState {
    public final String ssid;
    public final String password;
    public final Type type;

    public enum Type {
        OPEN("OPEN"),
        WPA("WPA"),
        /**
         * ORIGINAL has no Android suggestion form, so createAndroidNetworkSuggestion returns null
         * for it.
         */
        ORIGINAL("");

        private String value;

        Type(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    public WifiNetworkSuggestionState(String ssid, String password, Type type) {
        this.ssid = ssid;
        this.password = password;
        this.type = type;
    }

    public WifiNetworkSuggestion createEapNetworkSuggestion() {
        // Ignores this object's password and type; of its own fields, only the SSID is used.
        return createEapNetworkSuggestion(WifiConfigurationState.PRIORITY_EAP, null, true);
    }

    public WifiNetworkSuggestion createEapNetworkSuggestion(int priority, String bssid, boolean initialAutojoin) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        WifiEnterpriseConfig config = new WifiEnterpriseConfig();
        config.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
        config.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
        config.setIdentity(settings.getString("WIFI_USERNAME", ""));
        config.setPassword(settings.getString("WIFI_PASSWORD", ""));
        config.setAnonymousIdentity(settings.getString("WIFI_EAP_OUTER_IDENTITY", ""));
        config.setCaCertificates(CertUtil.getGlobalSignCertificates());
        // The server certificate must chain to the GlobalSign roots, and its name must end with
        // the Passpoint trusted server name.
        config.setDomainSuffixMatch(WifiPasspointConfigurationState.PasspointData.eapTLSTrustedServerName01);
        return builder(priority, bssid, initialAutojoin).setWpa2EnterpriseConfig(config).build();
    }

    /**
     * OPEN または WPA のSuggestion; ORIGINAL は null
     */
    public WifiNetworkSuggestion createAndroidNetworkSuggestion() {
        // Every type other than WPA gets the OPEN priority, including ORIGINAL, for which the call
        // below returns null anyway.
        int priority = type == Type.WPA ? WifiConfigurationState.PRIORITY_WPA : WifiConfigurationState.PRIORITY_OPEN;
        return createAndroidNetworkSuggestion(priority, null, true);
    }

    public WifiNetworkSuggestion createAndroidNetworkSuggestion(int priority, String bssid, boolean initialAutojoin) {
        switch (type) {
            case OPEN:
                return builder(priority, bssid, initialAutojoin).build();
            case WPA:
                return builder(priority, bssid, initialAutojoin).setWpa2Passphrase(password).build();
        }
        // Reached only for ORIGINAL, so callers must handle a null suggestion.
        return null;
    }

    private WifiNetworkSuggestion.Builder builder(int priority, String bssid, boolean initialAutojoin) {
        WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder()
                .setSsid(ssid)
                .setIsInitialAutojoinEnabled(initialAutojoin);
        // A priority of 0 or less leaves the builder's default priority.
        if (priority > 0) {
            builder.setPriority(priority);
        }
        // A null or empty BSSID lets the suggestion match any access point with the SSID. A
        // non-empty one must be valid MAC address text, or MacAddress.fromString throws.
        if (bssid != null && !bssid.isEmpty()) {
            builder.setBssid(MacAddress.fromString(bssid));
        }
        return builder;
    }
}
