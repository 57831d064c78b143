/*
 * Reads the saved wifi_config.profile text from the app's files directory, cuts out the plist, and
 * turns each PayloadContent entry into SsidVo records, EAP credentials or a stored CA certificate.
 * It always appends one built-in Passpoint entry. It then removes saved networks, and registers
 * the entries either as WifiNetworkSuggestions (Q and later) or as legacy WifiConfigurations
 * (before Q). The full list is stored as JSON under WI2_SSID_LIST. parseProfileAsync runs the same
 * work on a one-shot HandlerThread, and parseProfile serialises all callers on the class lock. A
 * missing file triggers a profile download, and parsing runs again once the download succeeds.
 */
package jp.ne.wi2.psa.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.logic.api.FileGetCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.wifi.SsidVo;
import jp.ne.wi2.psa.service.logic.wifi.WifiConfigurationState;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkSuggestionState;
import jp.ne.wi2.psa.service.logic.wifi.WifiPasspointConfigurationState;
import jp.ne.wi2.psa.service.vpn.VPNManager;

/**
 * 構成プロファイルパーサー。
 */
public class ProfileParser {

    /**
     * Tag passed to every Log call in this class.
     */
    private static String LOG_TAG = "ProfileParser";

    /**
     * プロファイルを別スレッドでパースする。
     *
     * @param regist true の場合は既存のサジェストを削除する
     */
    public static void parseProfileAsync(boolean regist) {
        // A new thread is created on each call, so two quick calls run on two threads; the class
        // lock in parseProfile keeps them from interleaving.
        HandlerThread handlerThread = new HandlerThread("ProfileParser");
        handlerThread.start();
        Handler h = new Handler(handlerThread.getLooper());
        h.post(() -> {
            // quitSafely only stops the looper after messages that are already due have been
            // handled, so the running task still finishes; the thread then exits once parseProfile
            // returns.
            handlerThread.quitSafely();
            parseProfile(PSAApp.getContext(), regist);
        });
    }

    /**
     * The only exit is the final return, because file-missing and all other exceptions are caught
     * and logged, so the result is true whenever the method returns normally. A true result says
     * nothing about whether any network was registered.
     */
    public static boolean parseProfile(Context context, boolean regist) {
        // Locks on the class object, so the async path, direct calls and the post-download retry
        // never edit networks or preferences at the same time.
        synchronized (ProfileParser.class) {
            try {
                // Builds the path from PSAApp's context rather than the context argument; the
                // context argument is only used for preferences and the WifiManager.
                String configFileName = PSAApp.getContext().getFilesDir() + "/wifi_config.profile";
                File f = new File(configFileName);
                // A missing file throws FileNotFoundException here, before any flag or network is
                // touched, and control moves to the download-and-retry branch at the end.
                FileReader fr = new FileReader(f);

                StringBuffer profileBuf = new StringBuffer();
                try (BufferedReader br = new BufferedReader(fr)) {
                    String str;
                    // readLine drops line terminators, so the whole profile ends up as one line
                    // with its lines joined directly.
                    while ((str = br.readLine()) != null) {
                        profileBuf.append(str);
                    }
                }

                // フラグ更新
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // The flag is committed synchronously as soon as the file has been read, so it
                // stays true even if the later plist parse fails.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("PROFILE_ACCESS_ALLOWED", true);
                editor.commit();

                // 余計なデータ削除
                String allStr = profileBuf.toString();
                // Keeps only the text from "<!DOCTYPE" to the end of "</plist>". Example: for
                // "xx<!DOCTYPE…</plist>yy", begin is 2 and end is the index of "</plist>" plus 8.
                // If a marker is absent, indexOf gives -1, so the substring or the parse throws
                // and the outer catch logs it.
                allStr = allStr.substring(allStr.indexOf("<!DOCTYPE"),
                        allStr.indexOf("</plist>") + "</plist>".length());

                ArrayList<SsidVo> ssids = new ArrayList<SsidVo>();

                // Bytes use the platform default charset. A root that is not a dictionary, or a
                // missing PayloadContent array, throws and ends the parse through the outer catch.
                NSDictionary root = (NSDictionary) PropertyListParser.parse(allStr.getBytes());
                NSArray payloadContent = (NSArray) root.objectForKey("PayloadContent");
                // Captured before any network is removed or added, so the later skip checks
                // compare against the network in use when parsing started.
                String nowSSID = WifiUtil.getNowSSID();
                // These three are filled from dictionaries without FriendlyName; if several such
                // dictionaries carry them, the last one read wins.
                String vpnUserName = null;
                String vpnPassword = null;
                String vpnOuterIdentity = null;
                // Dictionaries with FriendlyName become Passpoint-style entries. Any other
                // dictionary may match the EAP-credential, certificate and SSID_STR checks below,
                // and can match more than one of them.
                for(NSObject obj : payloadContent.getArray()) {
                    // Uses an exact class match, so only plain NSDictionary entries take the
                    // Passpoint path.
                    if (obj.getClass().equals(NSDictionary.class)
                            && ((NSDictionary) obj).containsKey("FriendlyName")) {
                        // ドメイン＆OIDのSSID情報
                        NSDictionary ssidCfg = (NSDictionary) obj;
                        SsidVo vo = new SsidVo();

                        vo.friendlyName = ssidCfg.objectForKey("FriendlyName").toString();

                        if(ssidCfg.containsKey("DomainName")) {
                            vo.domain = ssidCfg.objectForKey("DomainName").toString();
                        }

                        // NAIRealmNamesは先頭の1つだけ取得
                        if(ssidCfg.containsKey("NAIRealmNames")) {
                            NSArray curArray = (NSArray) ssidCfg.objectForKey("NAIRealmNames");
                            if(curArray.getArray().length > 0){
                                // Only the first realm is kept; an empty array leaves realmName
                                // unset.
                                vo.realmName = curArray.getArray()[0].toString();
                            }
                        }

                        // RoamingConsortiumOIsの設定
                        if(ssidCfg.containsKey("RoamingConsortiumOIs_android")) {
                            NSArray curArray = (NSArray) ssidCfg.objectForKey("RoamingConsortiumOIs_android");
                            for(NSObject obj2 : curArray.getArray()){
                                // Each OI is parsed from its string form as a decimal long. A
                                // non-numeric value throws NumberFormatException, which aborts the
                                // whole parse through the outer catch, not just this entry.
                                vo.roamingConsortiumOis.add(Long.parseLong(obj2.toString()));
                            }
                        }

                        // Hotspot設定
                        if(ssidCfg.containsKey("_UsingHotspot20")) {
                            // Only the exact text "true" sets isHotspot; any other value,
                            // including "TRUE", gives false.
                            vo.isHotspot = "true".equals(ssidCfg.objectForKey("_UsingHotspot20").toString());
                        }

                        // EncryptionType
                        if (ssidCfg.containsKey("EncryptionType")) {
                            vo.encryptionType = ssidCfg.objectForKey("EncryptionType").toString();
                        }

                        // EAP設定
                        if(obj.getClass().equals(NSDictionary.class) && ((NSDictionary) obj).containsKey("EAPClientConfiguration")) {
                            NSDictionary eapCfg = (NSDictionary) ((NSDictionary) obj).objectForKey("EAPClientConfiguration");

                            // EAPタイプ
                            if(eapCfg.containsKey("AcceptEAPTypes")) {
                                NSArray curArray = (NSArray) eapCfg.objectForKey("AcceptEAPTypes");
                                if(curArray.getArray().length > 0) {
                                    // Only the first accepted EAP type is kept, as its string
                                    // form, for example "21".
                                    vo.eapType = curArray.getArray()[0].toString();
                                }
                            }

                            // EAPメソッド
                            if(eapCfg.containsKey("InnerMethod")) {
                                vo.eapInnerMethod = eapCfg.objectForKey("InnerMethod").toString();
                            }

                            // EAP OuterIdentity
                            if(eapCfg.containsKey("OuterIdentity")) {
                                vo.eapOuterIdentity = eapCfg.objectForKey("OuterIdentity").toString();
                            }

                            // Server Credentials
                            // 先頭の1つだけ取得
                            if(eapCfg.containsKey("TLSTrustedServerNames")) {
                                NSArray curArray = (NSArray) eapCfg.objectForKey("TLSTrustedServerNames");
                                if(curArray.getArray().length > 0) {
                                    NSObject obj2 = curArray.getArray()[0];
                                    // Only the first trusted server name is added to the list,
                                    // even when the profile lists more.
                                    vo.eapTLSTrustedServerNames.add(obj2.toString());
                                }
                            }
                        }
                        // The entry is added whether or not it had an EAPClientConfiguration
                        // section.
                        ssids.add(vo);
                    } else {
                        // VPN用のユーザ名パスワード取得
                        if(obj.getClass().equals(NSDictionary.class) && ((NSDictionary) obj).containsKey("EAPClientConfiguration")) {
                            NSDictionary eapCfg = (NSDictionary) ((NSDictionary) obj).objectForKey("EAPClientConfiguration");

                            if(eapCfg.containsKey("UserName")) {
                                // Username and password are kept here but only saved after the
                                // loop, and only if both were found.
                                vpnUserName = eapCfg.objectForKey("UserName").toString();
                            }

                            if(eapCfg.containsKey("UserPassword")) {
                                vpnPassword = eapCfg.objectForKey("UserPassword").toString();
                            }

                            if(eapCfg.containsKey("OuterIdentity")) {
                                vpnOuterIdentity = eapCfg.objectForKey("OuterIdentity").toString();
                            }
                        }

                        // セキュリティ証明書を取得
                        if(obj.getClass().equals(NSDictionary.class) && ((NSDictionary) obj).containsKey("PayloadCertificateFileName")) {
                            // The certificate dictionary's own PayloadContent must be NSData; it
                            // is stored base64-encoded under EAP_CA_CERT. With several certificate
                            // payloads, the last one committed stays.
                            SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(context);
                            SharedPreferences.Editor editor2 = sp2.edit();
                            NSData caCert = (NSData) ((NSDictionary) obj).objectForKey("PayloadContent");
                            editor2.putString("EAP_CA_CERT", caCert.getBase64EncodedData());
                            editor2.commit();
                        }

                        // 固定SSID設定
                        if(obj.getClass().equals(NSDictionary.class) && ((NSDictionary) obj).containsKey("SSID_STR")) {
                            NSDictionary ssidCfg = (NSDictionary) obj;
                            SsidVo vo = new SsidVo();

                            // These fixed-SSID entries get no realm, domain or EAP fields; later
                            // registration relies on ssidStr, encryptionType, isHotspot and
                            // password.
                            vo.ssidStr = ssidCfg.objectForKey("SSID_STR").toString();

                            // 暗号化方式
                            if(ssidCfg.containsKey("EncryptionType")) {
                                vo.encryptionType = ssidCfg.objectForKey("EncryptionType").toString();
                            }

                            // IsHotspot
                            if(ssidCfg.containsKey("IsHotspot")) {
                                vo.isHotspot = "true".equals(ssidCfg.objectForKey("IsHotspot").toString());
                            }

                            // Password
                            if(ssidCfg.containsKey("Password")) {
                                vo.password = ssidCfg.objectForKey("Password").toString();
                            }

                            if(ssidCfg.containsKey("PayloadDisplayName")) {
                                vo.payloadDisplayName = ssidCfg.objectForKey("PayloadDisplayName").toString();
                            }

                            if(ssidCfg.containsKey("SSID_STR")) {
                                vo.ssidStr = ssidCfg.objectForKey("SSID_STR").toString();
                            }

                            ssids.add(vo);
                        }
                    }
                }

                // OpenRoaming用設定追加
                SsidVo openRoamingVo = new SsidVo();
                openRoamingVo.isHotspot = true;
                openRoamingVo.ssidStr = "";
                openRoamingVo.friendlyName = "Example Passpoint Provider";
                openRoamingVo.realmName = "realm.provider.example";
                openRoamingVo.domain = "provider.example";
                openRoamingVo.eapType = "21";
                openRoamingVo.eapInnerMethod = "MS-CHAP-V2";
                openRoamingVo.eapTLSTrustedServerNames.add("aaa.provider.example");
                // Takes its single roaming OI from the constant defined in
                // WifiPasspointConfigurationState.PasspointData.
                openRoamingVo.roamingConsortiumOis.add(WifiPasspointConfigurationState.PasspointData.roamingConsortiumOi01);
                ssids.add(openRoamingVo);

                // ユーザ名とパスワードをSharePrefへ登録
                if(vpnUserName != null && vpnPassword != null) {
                    Log.d(LOG_TAG, "username: " + vpnUserName);

                    SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                    SharedPreferences.Editor editor2 = sp2.edit();
                    editor2.putString("WIFI_USERNAME", vpnUserName);
                    editor2.putString("WIFI_PASSWORD", vpnPassword);
                    editor2.putString("WIFI_EAP_OUTER_IDENTITY", vpnOuterIdentity);
                    // apply updates the in-memory preferences at once, so createVPNUserName can
                    // read these values even before they reach disk.
                    editor2.apply();

                    //　VPN設定登録
                    VPNManager.getInstance().createVPNUserName();
                }

                if (ssids.size() > 0) {
                    // 既存のWi-Fi情報をクリア
                    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // Remembered so that the finally block can restore the user's Wi-Fi switch
                    // state on releases before Q.
                    boolean wifiON = wm.isWifiEnabled();
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                    preferences.getString("ACCOUNT_STATUS", "");
                    boolean freeWifiSetting = preferences.getBoolean("SETTING_FREE_WIFI", false);
                    boolean openRoamingSetting = preferences.getBoolean("SETTING_OPEN_ROAMING", false);
                    // Both openRoamingSetting and usePasspoint must be true before any Passpoint
                    // suggestion is built below.
                    boolean usePasspoint = DeviceUtil.isWifiPasspointEnabled(context);

                    try {
                        // On Q and later the first test short-circuits and changeWifiSwitchOn is
                        // never called; before Q, no network work happens unless
                        // changeWifiSwitchOn returns true.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || DeviceUtil.changeWifiSwitchOn(wm)) {
                            // When SETTING_REGISTER_SKIP is set, matching saved networks are
                            // removed and nothing is added, yet the SSID list is still stored.
                            boolean gs2Register = preferences.getBoolean("SETTING_REGISTER_SKIP", false);

                            // 現在接続中のSSID設定情報を取得
                            int currentNetworkId = -1;
                            // currentNetworkId stays -1 when nothing is connected or the connected
                            // SSID has no saved configuration.
                            if (nowSSID != null) {
                                WifiConfiguration currentExWifiConfiguration = null;
                                currentExWifiConfiguration = getExitsWifiConfig(context, nowSSID);
                                currentNetworkId = (currentExWifiConfiguration == null ? -1 : currentExWifiConfiguration.networkId);
                            }

                            List<WifiConfiguration> wifiConfigurations = getExitsWifiConfigList(context);
                            if(wifiConfigurations != null) {
                                for (WifiConfiguration wc : wifiConfigurations) {
                                    int networkId = (wc == null ? -1 : wc.networkId);
                                    // Non-saved networks are never removed. Other saved networks
                                    // are removed when the current network id is known. The
                                    // connected one, or every saved one when the id is unknown, is
                                    // removed only with the skip flag. Example: connected to id 5
                                    // with saved ids 5 and 7: 7 is removed, 5 is kept unless the
                                    // flag is set.
                                    if (currentNetworkId == -1 || currentNetworkId == networkId
                                            || ! WifiUtil.isSavedNetwork(WifiUtil.trimQuote(wc.SSID))) {
                                        if (gs2Register && WifiUtil.isSavedNetwork(WifiUtil.trimQuote(wc.SSID))) {
                                            wm.removeNetwork(networkId);
                                        }
                                    } else {
                                        // 接続中以外の保存済みネットワークは削除
                                        wm.removeNetwork(networkId);
                                    }
                                }
                            }

                            final List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
                            // Looked up once before the loop, so the connected network's kept
                            // suggestion is checked against the state before any change.
                            WifiNetworkSuggestion notRemoveSuggestion = getNotRemoveSuggestion(wm);
                            for (SsidVo vo : ssids) {
                                // With the skip flag set, the loop ends at its first pass, so no
                                // suggestion or configuration is created.
                                if (gs2Register) {
                                    break;
                                }
                                try {
                                    // With free Wi-Fi turned off, entries whose SSID WifiUtil
                                    // treats as free Wi-Fi are skipped on every release.
                                    if (freeWifiSetting == false && WifiUtil.isFreeWifi(vo.ssidStr) == true) {
                                        continue;
                                    }
                                    WifiNetworkSuggestion suggestion = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // Entries matching the kept suggestion's SSID are not
                                        // suggested again.
                                        if (notRemoveSuggestion != null && notRemoveSuggestion.getSsid().equals(vo.ssidStr)) {
                                            Log.d(LOG_TAG, "IS USING(ssid:" + vo.ssidStr + ")");
                                            continue;
                                        }

                                        WifiNetworkSuggestionState wifiState = null;
                                        if (vo.isHotspot) {
                                            // Hotspot entries yield a suggestion only when both
                                            // settings are on and the release is above Q; on Q
                                            // itself the state object is built but suggestion
                                            // stays null.
                                            if (openRoamingSetting && usePasspoint) {
                                                WifiInfo wifiInfo = WifiUtil.getConnectionInfo(wm);
                                                // Skips the entry when the device is connected
                                                // through a Passpoint provider with the same
                                                // friendly name.
                                                if (wifiInfo != null && wifiInfo.getPasspointProviderFriendlyName() != null
                                                        && wifiInfo.getPasspointProviderFriendlyName().equals(vo.friendlyName )){
                                                    Log.d(LOG_TAG, "IS USING PASSPOINT (friendlyName:" + vo.friendlyName + ")");
                                                    continue;
                                                }

                                                final WifiPasspointConfigurationState wifiPasspointConfigurationState = new WifiPasspointConfigurationState(vo);
                                                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                                                    suggestion = wifiPasspointConfigurationState.createPasspointNetworkSuggestion();
                                                    Log.d(LOG_TAG, "Passpoint createPasspointNetworkSuggestion: Android11");
                                                }
                                            }
                                        } else if(WifiUtil.isEap(vo.ssidStr)) {
                                            wifiState = new WifiNetworkSuggestionState(vo.ssidStr, vo.password, WifiNetworkSuggestionState.Type.ORIGINAL );
                                            suggestion = wifiState.createEapNetworkSuggestion();
                                            Log.d(LOG_TAG, "EAP(ssid:" + wifiState.ssid + ")");
                                        }else{
                                            WifiNetworkSuggestionState.Type type = null;
                                            // A null encryptionType makes this string switch
                                            // throw; the per-entry catch logs it and the loop
                                            // moves on. Types other than WPA, OPEN and None leave
                                            // wifiState null, so no suggestion is made.
                                            switch(vo.encryptionType){
                                                case "WPA":
                                                    type = WifiNetworkSuggestionState.Type.WPA;
                                                    wifiState = new WifiNetworkSuggestionState(vo.ssidStr, vo.password, WifiNetworkSuggestionState.Type.WPA);
                                                    break;
                                                case "OPEN":
                                                case "None":
                                                    // With fringe settings on, open networks are not
                                                    // suggested: the break leaves wifiState null.
                                                    if (FringeSettings.useFringeSettings()) {
                                                        break;
                                                    }
                                                    type = WifiNetworkSuggestionState.Type.OPEN;
                                                    wifiState = new WifiNetworkSuggestionState(vo.ssidStr, vo.password, WifiNetworkSuggestionState.Type.OPEN);
                                                    break;
                                            }

                                            if (wifiState != null) {
                                                suggestion = wifiState.createAndroidNetworkSuggestion();
                                                Log.d(LOG_TAG, type + "(ssid:" + wifiState.ssid + ")");
                                            }

                                        }

                                        if (suggestion != null) {
                                            suggestions.add(suggestion);
                                        }
                                        // Every Q-and-later entry stops here, so the legacy
                                        // configuration code below runs only on older releases.
                                        continue;
                                    }

                                    // Before Q, the network connected at parse time is left
                                    // untouched.
                                    if (nowSSID != null && nowSSID.equals(vo.ssidStr)) {
                                        Log.d(LOG_TAG, "IS USING(ssid:" + vo.ssidStr + ")");
                                        continue;
                                    }

                                    WifiConfigurationState wifiState = null;
                                    int networkId = -1;
                                    WifiConfigurationState.Type configType = null;

                                    WifiConfiguration exWifiConfiguration = getExitsWifiConfig(context, vo.ssidStr);
                                    networkId = (exWifiConfiguration == null ? -1 : exWifiConfiguration.networkId);
                                    // An SSID that already has a saved configuration is only
                                    // re-enabled, with disableOthers false, and is not replaced
                                    // with profile values.
                                    if (networkId >= 0) {
                                        Log.d(LOG_TAG, "HAS DENY ACCESS(ssid:" + vo.ssidStr + ")");
                                        wm.enableNetwork(networkId, false);
                                        continue;
                                    }

                                    // Setup conditions
                                    if (vo.isHotspot) {
                                        // Hotspot entries are never configured before Q.
                                        continue;
                                    } else if(WifiUtil.isEap(vo.ssidStr)) {
                                        // EAP entries get 300 as the fourth constructor argument,
                                        // WPA and WEP get 200, and open networks get 100.
                                        wifiState = new WifiConfigurationState(vo.ssidStr, vo.password, WifiConfigurationState.Type.ORIGINAL, 300 );
                                        networkId = wm.addNetwork(wifiState.createEapConfig(true));
                                        Log.d(LOG_TAG, "EAP(ssid:" + wifiState.ssid + "):networkId=" + networkId);
                                        if(networkId == -1) {
                                            // EAPにCA_Certが設定されていなかった場合に対策
                                            networkId = wm.addNetwork(wifiState.createEapConfig(false));
                                            Log.d(LOG_TAG, "Retry NotCaCertificate EAP(ssid:" + wifiState.ssid + "):networkId=" + networkId);
                                        }
                                    }else{
                                        // The same null-type rule applies: a null encryptionType
                                        // throws into the per-entry catch, and unknown types reach
                                        // the NOT FOUND log.
                                        switch(vo.encryptionType){
                                            case "WPA":
                                                configType = WifiConfigurationState.Type.WPA;
                                                wifiState = new WifiConfigurationState(vo.ssidStr, vo.password, WifiConfigurationState.Type.WPA,200);
                                                break;
                                            case "WEP":
                                                configType = WifiConfigurationState.Type.WEP;
                                                wifiState = new WifiConfigurationState(vo.ssidStr, vo.password, WifiConfigurationState.Type.WEP,200);
                                                break;
                                            case "OPEN":
                                            case "None":
                                                configType = WifiConfigurationState.Type.OPEN;
                                                wifiState = new WifiConfigurationState(vo.ssidStr, vo.password, WifiConfigurationState.Type.OPEN,100);
                                                break;
                                        }

                                        // Add network configuration
                                        if (wifiState != null) {
                                            WifiConfiguration wifiConfig = wifiState.createAndroidWifiConfiguration();
                                            networkId = wm.addNetwork(wifiConfig);
                                            Log.d(LOG_TAG, configType + "(ssid:" + wifiState.ssid + "):networkId=" + networkId);
                                        } else {
                                            Log.d(LOG_TAG, "encryptionType NOT FOUND(ssid:" + vo.ssidStr + ")");
                                            networkId = -1;
                                        }
                                    }

                                    // addNetwork returns -1 on failure, so only successfully added
                                    // networks are enabled, and without disconnecting others.
                                    if (networkId >= 0) {
                                        wm.enableNetwork(networkId, false);
                                    }
                                } catch (Exception e) {
                                    // Catching per entry lets one bad entry be logged while the
                                    // rest still get registered.
                                    Log.w(LOG_TAG, e);
                                }
                            }

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                // Removal runs before the new suggestions are added, so the
                                // removal list reflects only suggestions that existed before this
                                // run.
                                if (regist) {
                                    List<WifiNetworkSuggestion> removeSuggestions = getRemoveSuggestions(wm);
                                    if (!removeSuggestions.isEmpty()) {
                                        String removeResult = suggestionsResult(wm.removeNetworkSuggestions(removeSuggestions));
                                        Log.d(LOG_TAG, "removeNetworkSuggestions result :" + removeResult);
                                    }
                                }

                                // An empty list is not passed to addNetworkSuggestions; the status
                                // code is translated to its constant name only for the log.
                                if (!suggestions.isEmpty()) {
                                    String suggestResult = suggestionsResult(wm.addNetworkSuggestions(suggestions));
                                    Log.d(LOG_TAG, "addNetworkSuggestions result :" + suggestResult + " List" + suggestions);
                                }
                            }

                            // Stores every parsed entry, including the built-in one and entries
                            // skipped above, so the saved list does not show what was actually
                            // registered.
                            Gson gson = new Gson();
                            sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                            editor = sp.edit();
                            editor.putString("WI2_SSID_LIST", gson.toJson(ssids));
                            editor.apply();
                        }
                    } finally {
                        // Runs even when an exception leaves the try, so the Wi-Fi switch returns
                        // to its earlier state on older releases before the outer catch logs the
                        // error.
                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            wm.setWifiEnabled(wifiON);
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "parseProfile Error", e);

                // プロファイルが無い場合はダウンロードしてから再度パースする
                ApiAccessorImpl.getInstance().callSubscribeProfileApi(new ProfileDto(ProfileDto.ProfileType.BASIC), new FileGetCallback() {
                    @Override
                    public void onSuccess() {
                        Log.d("Profile-download", "success");
                        // Re-enters parseProfile and waits on the class lock like any other
                        // caller; if the file is still missing, another download is requested.
                        parseProfile(context, false);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure only a log line is written; no retry is scheduled.
                        Log.d("Profile-download", "fail");
                    }
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, "parseProfile Error", e);
            }
            return true;
        }
    }

    /**
     * Returns the suggestion that belongs to the connected SSID and must survive removal, or null.
     * It always returns null on Q and below, for ignored manufacturers, and when no SSID is known.
     */
    private static WifiNetworkSuggestion getNotRemoveSuggestion(WifiManager wm) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            return null;
        }

        if (DeviceUtil.isIgnoringSuggestionManufacturer()) {
            return null;
        }

        // Uses WifiUtil.getSSID, not the getNowSSID value that parseProfile captured earlier.
        String nowSSID = WifiUtil.getSSID();
        Log.d(LOG_TAG, "getNotRemoveSuggestion: " + nowSSID);
        if (nowSSID == null || nowSSID.isEmpty()) {
            return null;
        }

        if (FringeSettings.useFringeSettings()) {
            // With fringe settings on, any non-Passpoint suggestion matching the SSID counts; the
            // first match in the platform's order is returned.
            return wm.getNetworkSuggestions().stream()
                    .filter(value -> value.getPasspointConfig() == null)
                    .filter(value -> value.getSsid().equals(nowSSID))
                    .findFirst()
                    .orElse(null);
        }

        // With fringe settings off, the suggestion must also have no BSSID and initial auto-join
        // on, the same test getRemoveSuggestions uses to keep a connected suggestion.
        return wm.getNetworkSuggestions().stream()
                .filter(value -> value.getPasspointConfig() == null)
                .filter(value -> value.getSsid().equals(nowSSID))
                .filter(value -> value.getBssid() == null && value.isInitialAutojoinEnabled())
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns this app's suggestions to remove. The list is empty when the skip flag is set, on
     * ignored manufacturers, and below R. Otherwise it holds every suggestion with an SSID except
     * the one kept for the connected network.
     */
    private static List<WifiNetworkSuggestion> getRemoveSuggestions(WifiManager wm) {
        List<WifiNetworkSuggestion> removes = new ArrayList<>();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        if (sp.getBoolean("SETTING_REGISTER_SKIP", false)) {
            // GS2登録スキップ
            return removes;
        }

        if (DeviceUtil.isIgnoringSuggestionManufacturer()) {
            // サジェスト無視対象のメーカ
            return removes;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // Android11未満は削除しない
            return removes;
        }

        // Passing an empty list to removeNetworkSuggestions makes the platform remove all of this
        // app's suggestions. The caller therefore skips the removal when this returns an empty
        // list.
        for (WifiNetworkSuggestion wns : wm.getNetworkSuggestions()) {
            // Suggestions without an SSID are never put in the removal list.
            if (wns.getSsid() == null) {
                continue;
            }

            // The connected SSID is read again on each pass rather than once before the loop.
            if (wns.getSsid().equals(WifiUtil.getSSID())) {
                // Example: connected to A with suggestions A (no BSSID, auto-join on), A (with
                // BSSID) and B. Fringe on removes only B. Fringe off removes the A with a BSSID
                // and B, keeping the plain A.
                if (FringeSettings.useFringeSettings()) {
                    Log.d(LOG_TAG, "接続中のサジェストは削除しない");
                    continue;
                }

                if (wns.getBssid() != null) {
                    Log.d(LOG_TAG, "BSSIDありのサジェストは接続中でも削除する");
                    removes.add(wns);
                } else if (! wns.isInitialAutojoinEnabled()) {
                    Log.d(LOG_TAG, "自動接続OFFのサジェストは接続中でも削除する");
                    removes.add(wns);
                } else {
                    Log.d(LOG_TAG, "フリンジOFF: 接続中のサジェストは削除しない");
                }
            } else {
                removes.add(wns);
            }
        }

        return removes;
    }

    /**
     * Maps a WifiManager suggestion status to its constant name for logging; any other code gives
     * an empty string.
     */
    private static String suggestionsResult(int statusCode) {
        switch (statusCode) {
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS:
                return "STATUS_NETWORK_SUGGESTIONS_SUCCESS";
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED:
                return "STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED";
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE:
                return "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE";
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP:
                return "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP";
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID:
                return "STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID";
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL:
                return "STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL";
            default:
                return "";
        }
    }

    /**
     * 既存のWi-FiConfigurationを取得する。
     * @param context
     * @param ssidName SSID名
     * @return 既存のWi-FiConfigurationもしくはnull
     */
    private static WifiConfiguration getExitsWifiConfig(Context context, String ssidName) {
        // A null context or blank SSID returns null without querying the WifiManager.
        if(context == null || StringUtil.isBlank(ssidName)) {
            return null;
        }

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Saved configurations hold text SSIDs wrapped in double quotes, so "Cafe" is compared as
        // "\"Cafe\"".
        String exSsidName = "\"" + ssidName + "\"";
        // The platform may return null here, which is treated as no saved configuration; otherwise
        // the first configuration with the matching SSID is returned.
        List<WifiConfiguration> wifiConfigurations = wm.getConfiguredNetworks();
        if(wifiConfigurations == null) {
            return null;
        }

        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            if (exSsidName.equals(wifiConfiguration.SSID)) {
                return wifiConfiguration;
            }
        }

        return null;
    }

    /**
     * 既存のWi-FiConfigurationを全て取得する。
     * @param context
     * @return 既存のWi-FiConfigurationのList、もしくはnull
     */
    private static List<WifiConfiguration> getExitsWifiConfigList(Context context) {
        // Returns the platform list directly, which may itself be null, so the caller has to check
        // for null before looping.
        if(context == null) {
            return null;
        }

        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConfiguredNetworks();
    }
}
