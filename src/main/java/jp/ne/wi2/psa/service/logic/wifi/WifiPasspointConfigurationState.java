/*
 * Builds an Android Passpoint network suggestion from an SsidVo and the user name and password
 * stored in default SharedPreferences. The constructor reads the credentials and profile values
 * once. createPasspointNetworkSuggestion calls createPasspointConfiguration, which joins
 * createUserCredential and createHomeSp into one PasspointConfiguration. When the stored user name
 * or password is empty, both configuration builders return null and the suggestion builder returns
 * that null too. The Android 10 variant sets a CA certificate instead of a client certificate
 * chain, and it does not log.
 */
package jp.ne.wi2.psa.service.logic.wifi;

import android.content.SharedPreferences;
import android.net.wifi.WifiNetworkSuggestion;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.net.wifi.hotspot2.pps.Credential;
import android.net.wifi.hotspot2.pps.HomeSp;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.util.ArrayList;
import java.util.stream.Collectors;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.CertUtil;
import jp.ne.wi2.psa.service.logic.vo.wifi.SsidVo;

/**
 * Wifi パスポイント設定
 */
public class WifiPasspointConfigurationState{

    /**
     * Tag for Log.d, taken from the simple class name.
     */
    private static final String LOG_TAG = WifiPasspointConfigurationState.class.getSimpleName();

    /**
     * Priority used by the no-argument createPasspointNetworkSuggestion; the one-argument form
     * applies a priority only when it is above zero.
     */
    public static final int PRIORITY_PASSPOINT = 250;

    /**
     * Passpointプロファイル設定
     */
    public static class PasspointData {
        // au Wi-Fi Access OpenRoaming
        public static final String ssid = "";
        /**
         * The shown constructor reads none of these constants; it takes every profile value from
         * SsidVo.
         */
        public static final String friendlyName = "au Wi-Fi Access OpenRoaming";
        public static final String domain = "cityroam.jp";
        public static final String realmName = "w-jp2.wi2.cityroam.jp";
        public static final Long roamingConsortiumOi01 = 0x5a03ba0000L;
        public static final String eapType = "21"; // TTLS
        public static final String eapInnerMethod = "MS-CHAP-V2";
        public static final String eapTLSTrustedServerName01 = "gigazo.wi2.ne.jp";
    }

    /**
     * Read once in the constructor, so a later change to the stored preferences only takes effect
     * in a new instance.
     */
    public final String password;
    public final String userName;
    public final String friendlyName;
    public final String realmName;
    /**
     * Refers to the same list object as the SsidVo field; createHomeSp converts it into a long
     * array each time it runs.
     */
    private final ArrayList<Long> roamingConsortiumOis;
    private final String eapType;
    private final String eapInnerMethod;
    private final ArrayList<String> eapTLSTrustedServerNames;
    /**
     * FQDN handed to HomeSp; the constructor builds it from the trusted server names and the
     * SsidVo domain.
     */
    private final String domain;

    /**
     * Example: trusted names [a, b] and domain d give the FQDN "a;b;d". An empty name list gives
     * ";d", because joining returns prefix plus suffix. A null name list throws
     * NullPointerException here.
     */
    public WifiPasspointConfigurationState(SsidVo ssidVo) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // A missing key yields "", and createUserCredential then returns null, so no configuration
        // or suggestion is built.
        password    = preferences.getString("WIFI_PASSWORD", "");
        userName    = preferences.getString("WIFI_USERNAME", "");
        friendlyName    = ssidVo.friendlyName;
        realmName   = ssidVo.realmName;
        roamingConsortiumOis = ssidVo.roamingConsortiumOis;
        eapType           = ssidVo.eapType;
        eapInnerMethod    = ssidVo.eapInnerMethod;
        eapTLSTrustedServerNames = ssidVo.eapTLSTrustedServerNames;
        // 信頼するサーバー名を";"区切りで連結し、末尾にドメインを付与
        domain = eapTLSTrustedServerNames.stream().collect(Collectors.joining(";", "", ";")) + ssidVo.domain;
    }

    public WifiNetworkSuggestion createPasspointNetworkSuggestion() {
        // Delegates with PRIORITY_PASSPOINT, which is 250.
        return createPasspointNetworkSuggestion(PRIORITY_PASSPOINT);
    }

    /**
     * WifiNetworkSuggestion for Passpoint
     * @return
     */
    public WifiNetworkSuggestion createPasspointNetworkSuggestion(int proprity) {
        // Null here means the user name or password was empty, and the caller receives null rather
        // than a suggestion.
        PasspointConfiguration config = createPasspointConfiguration();
        if(config == null) {
            return null;
        }
        WifiNetworkSuggestion.Builder wifiNetworkSpecifierBuilder = new WifiNetworkSuggestion.Builder()
                .setIsAppInteractionRequired(true)
                .setIsUserInteractionRequired(false)
                .setPasspointConfig(config);
        // Zero or a negative value skips setPriority, so the builder's default priority stays in
        // place.
        if (proprity > 0) {
            wifiNetworkSpecifierBuilder.setPriority(proprity);
        }
        return wifiNetworkSpecifierBuilder.build();
    }

        /**
     * Passpointの接続プロファイル取得
     * @return
     */
    public PasspointConfiguration createPasspointConfiguration() {
        Credential.UserCredential userCredential = createUserCredential();
        if(userCredential == null){
            return null;
        }
        // ローミングコンソーシアムID
        // OUI-1 : 0x5a03ba
        HomeSp homeSp = createHomeSp();
        // Only user-credential authentication is configured; the certificate credential and the
        // private key are set to null explicitly.
        Credential credential = new Credential();
        credential.setRealm(realmName);
        credential.setUserCredential(userCredential);
        credential.setCertCredential(null);
        credential.setCaCertificate(null);
        // This variant attaches the certificates from CertUtil as the client certificate chain and
        // sets no CA certificate.
        credential.setClientCertificateChain(CertUtil.getGlobalSignCertificates());
        credential.setClientPrivateKey(null);
        PasspointConfiguration passpointConfig = new PasspointConfiguration();
        passpointConfig.setCredential(credential);
        passpointConfig.setHomeSp(homeSp);
        Log.d(LOG_TAG, "passpoint config settings");
        return passpointConfig;

    }

    /**
     * Passpointの接続プロファイル取得
     * Android 10用
     * @return
     */
    public PasspointConfiguration createPasspointConfigurationAndroid10() {
        // Same flow as createPasspointConfiguration, but the credential gets a single CA
        // certificate and no client certificate chain.
        Credential.UserCredential userCredential = createUserCredential();
        if(userCredential == null){
            return null;
        }
        // ローミングコンソーシアムID
        // OUI-1 : 0x5a03ba
        HomeSp homeSp = createHomeSp();
        Credential credential = new Credential();
        credential.setRealm(realmName);
        credential.setUserCredential(userCredential);
        credential.setCertCredential(null);
        credential.setCaCertificate(CertUtil.getGlobalSignCertificate());
        credential.setClientPrivateKey(null);
        PasspointConfiguration passpointConfig = new PasspointConfiguration();
        passpointConfig.setCredential(credential);
        passpointConfig.setHomeSp(homeSp);
        return passpointConfig;

    }

    /**
     * 認証情報
     * @return
     */
    private final Credential.UserCredential createUserCredential() {
        // An empty or null user name or password stops the whole build path, and both
        // configuration methods return null.
        if (userName == null || userName.isEmpty() ||
                password == null || password.isEmpty()) {
            return null;
        }
        Credential.UserCredential userCredential = new Credential.UserCredential();
        // Set the EAP authentication method
        // Android's WifiConfiguration.Eap.TTLS = 21 (default)
        if (!eapType.isEmpty()) {
            // A non-numeric eapType throws NumberFormatException, and a null eapType throws
            // NullPointerException at isEmpty. An empty eapType leaves the credential's own EAP
            // type unchanged.
            userCredential.setEapType(Integer.parseInt(eapType));
        }
        // Set the non-EAP inner authentication method
        userCredential.setNonEapInnerMethod(eapInnerMethod);
        // Set the password (Base64 encoded)
        userCredential.setPassword(Base64.encodeToString(password.getBytes(), Base64.DEFAULT));
        // Set the username
        userCredential.setUsername(userName);

        return userCredential;
    }

    /**
     * 認証プロファイル
     * @return
     */
    private final HomeSp createHomeSp() {
        // ローミングコンソーシアムID
        // OUI-1 : 0x5a03ba
        long[] longArray = new long[roamingConsortiumOis.size()];
        // Each Long is unboxed into the array, so a null element throws NullPointerException; an
        // empty list gives an empty array.
        for (int i = 0; i < roamingConsortiumOis.size(); i++) {
            longArray[i] = roamingConsortiumOis.get(i);
        }
        HomeSp homeSp = new HomeSp();
        // Set the FQDN and the friendly name
        homeSp.setFqdn(domain);
        // The friendly name comes from SsidVo and is passed through unchanged.
        homeSp.setFriendlyName(friendlyName);
        // Set the roaming consortium values
        homeSp.setRoamingConsortiumOis(longArray);

        return homeSp;
    }
}
