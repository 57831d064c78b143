/*
 * Holds the SSID, password, optional BSSID, security type and priority of one network and turns
 * them into android.net.wifi.WifiConfiguration objects. createAndroidWifiConfiguration picks an
 * open, WEP or WPA-PSK builder by type and returns null for ORIGINAL. createEapConfig separately
 * builds a WPA/WPA2-Enterprise TTLS/MSCHAPV2 profile whose credentials come from default shared
 * preferences, not from the password field. Each builder applies the priority only when it is
 * positive and the BSSID only when it is non-empty. The four-argument constructor stores an empty
 * BSSID, so its configurations are not tied to one access point.
 */
package jp.ne.wi2.psa.service.logic.wifi;

import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.preference.PreferenceManager;

import java.util.Locale;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.CertUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;

public class WifiConfigurationState {
    private static final String LOG_TAG = "WifiConfigurationState";
    /**
     * Wraps a value in double quotes, the form WifiConfiguration expects for text SSIDs,
     * passphrases and ASCII WEP keys.
     */
    private static final String QUOTED_STRING_FORMAT = "\"%s\"";
    public final String ssid;
    public final String password;
    public final String bssid;
    private int priority;

    public enum Type {
        OPEN("OPEN"),
        WEP("WEP"),
        WPA("WPA"),
        /**
         * ORIGINAL prints as an empty string and has no builder, so createAndroidWifiConfiguration
         * returns null for it.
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

    public final Type type;

    /**
     * Priorities rise with security: open 100, WPA 200, EAP 300, and PRIORITY_5G shares the EAP
     * value. A priority of 0 or below leaves the configuration's default priority untouched.
     */
    public static final int PRIORITY_OPEN = 100;
    public static final int PRIORITY_WPA = 200;
    public static final int PRIORITY_EAP = 300;
    public static final int PRIORITY_5G = 300;

    public WifiConfigurationState(String ssid, String password, Type type, int priority) {
        this.ssid = ssid;
        this.password = password;
        this.type = type;
        this.priority = priority;
        // An empty string rather than null, so every builder's non-empty check skips setting
        // BSSID.
        this.bssid = "";
    }

    public WifiConfigurationState(String ssid, String password, Type type, int priority, String bssid) {
        this.ssid = ssid;
        this.password = password;
        this.type = type;
        this.priority = priority;
        this.bssid = bssid;
    }

    public WifiConfiguration createAndroidWifiConfiguration() {
        switch (type) {
            case OPEN:
                return createOpenConfig();
            case WEP:
                return createWepConfig();
            case WPA:
                return createWpaConfig();
        }
        // Reached for ORIGINAL, so callers must handle null; a null type throws
        // NullPointerException at the switch instead.
        return null;
    }

    private WifiConfiguration createOpenConfig() {
        WifiConfiguration result = new WifiConfiguration();
        result.SSID = WifiUtil.quote(ssid);
        // KeyMgmt.NONE together with cleared auth algorithms describes an unsecured network; the
        // protocol and cipher bits are set as well.
        result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        result.allowedAuthAlgorithms.clear();
        result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        if (this.priority > 0)
            result.priority = this.priority;
        if (this.bssid != null && !this.bssid.isEmpty()) {
            result.BSSID = this.bssid;
        }
        return result;
    }

    private WifiConfiguration createWepConfig() {
        WifiConfiguration result = new WifiConfiguration();
        result.SSID = WifiUtil.quote(ssid);
        result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        result.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        result.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        // The key length decides the format. 5 or 13 characters are ASCII keys and get quoted,
        // e.g. abcde becomes "abcde"; 10 or 26 characters are hex digits and stay unquoted. Any
        // other length leaves wepKeys[0] unset.
        switch (password.length()) {
            case 5:
            case 13:
                // ASCII キー
                result.wepKeys[0] = String.format(Locale.JAPAN, QUOTED_STRING_FORMAT, password);
                break;
            case 10:
            case 26:
                // 16進キー
                result.wepKeys[0] = password;
                break;
        }
        // Transmit index 0 points at the only key slot filled above.
        result.wepTxKeyIndex = 0;
        if (this.priority > 0)
            result.priority = this.priority;
        if (this.bssid != null && !this.bssid.isEmpty()) {
            result.BSSID = this.bssid;
        }
        return result;
    }

    private WifiConfiguration createWpaConfig() {
        WifiConfiguration result = new WifiConfiguration();
        result.SSID = WifiUtil.quote(ssid);
        result.allowedProtocols.set(WifiConfiguration.Protocol.RSN); // WPA2
        result.allowedProtocols.set(WifiConfiguration.Protocol.WPA); // WPA
        result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); // AES
        result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP); // TKIP
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        // The passphrase is always quoted, so the framework reads it as ASCII text; e.g. secret
        // becomes "secret".
        result.preSharedKey = String.format(Locale.JAPAN, QUOTED_STRING_FORMAT, password);
        if (this.priority > 0)
            result.priority = this.priority;
        if (this.bssid != null && !this.bssid.isEmpty()) {
            result.BSSID = this.bssid;
        }
        return result;
    }

    /**
     * Builds an enterprise profile independent of type and password: identity, password and outer
     * identity are read from preferences, and the CA and domain check is applied only when
     * setCaCertificates is true.
     */
    public WifiConfiguration createEapConfig(boolean setCaCertificates) {

        // 設定情報取得
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

        // Configuration deviceSettings
        WifiConfiguration config = new WifiConfiguration();

        // Authentication
        config.allowedAuthAlgorithms.clear();
        // Every bit set is cleared first, so the profile contains only the protocols, ciphers and
        // key management set below.
        config.allowedGroupCiphers.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.allowedKeyManagement.clear();

        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);  // For WPA
        config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);  // For WPA2
        // Quotes the SSID directly with the shared format, giving the same "ssid" form as
        // WifiUtil.quote is used for in the other builders.
        config.SSID = String.format(QUOTED_STRING_FORMAT, ssid);
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        // Both WPA_EAP and IEEE8021X are allowed, so the profile accepts either enterprise key
        // management.
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        config.status = WifiConfiguration.Status.ENABLED;

        // TTLS / MSCHAPV2
        config.enterpriseConfig.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
        config.enterpriseConfig.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
        // ユーザ情報
        config.enterpriseConfig.setIdentity(settings.getString("WIFI_USERNAME", ""));
        // Missing preferences fall back to empty strings, so the profile is still built but
        // carries empty credentials.
        config.enterpriseConfig.setPassword(settings.getString("WIFI_PASSWORD", ""));
        config.enterpriseConfig.setAnonymousIdentity(settings.getString("WIFI_EAP_OUTER_IDENTITY", ""));

        // GlobalSign 証明書許可フラグ有効
        if (setCaCertificates) {
            // Without this flag, no CA certificate and no server domain are set on the configuration.
            config.enterpriseConfig.setCaCertificates(CertUtil.getGlobalSignCertificates());
            // The GlobalSign CA set and the domain suffix are applied together, so the server must
            // present a chain from those certificates and a matching domain name.
            config.enterpriseConfig.setDomainSuffixMatch(WifiPasspointConfigurationState.PasspointData.eapTLSTrustedServerName01);
        }

        // The same priority and BSSID rules as the other builders apply to the enterprise profile.
        if (this.priority > 0)
            config.priority = this.priority;
        if (this.bssid != null && !this.bssid.isEmpty()) {
            config.BSSID = this.bssid;
        }

        return config;
    }
}
