/*
 * Static helpers around the platform WifiManager and ConnectivityManager: they read the current
 * connection, saved configurations and scan results, normalise SSIDs by adding or removing
 * surrounding double quotes, and classify an SSID against fixed name lists and a JSON list of
 * agreed free Wi-Fi SSIDs kept in default SharedPreferences. The key AGREE_FREE_WIFI_SSID_LIST,
 * read through getWifiAuthInfo, is shared state for isFreeWifi, isWifiAuthWebApi, isWi2Wifi and
 * isWi2Secure, so rewriting it changes all their answers. communicationAmountCalculate keeps a
 * traffic ledger in the same preferences. Each call reads the cumulative byte counters and SSID
 * saved by the previous call, adds the difference to a per-month bucket and stores the current
 * values, so it is meant to be called repeatedly over time. The last methods try to remove
 * leftover EAP network configurations and report whether any could not be removed.
 */
package jp.ne.wi2.psa.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.service.logic.vo.api.UpdateVo;
import jp.ne.wi2.psa.service.logic.vo.api.UpdateVo.WifiAuthInfo.Ssid;
import jp.ne.wi2.psa.service.logic.vo.wifi.SsidVo;

public final class WifiUtil {

    private static final String LOG_TAG = "WifiUtil";

    /**
     * コンストラクタ。
     * 本クラスはユーティリティクラスとするため、インスタンス化を抑制する。
     */
    private WifiUtil() {
    }

    /**
     * WifiManagerを取得する。
     * @param context コンテキスト。
     * @return WifiManager。
     */
    public static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 設定済みネットワーク一覧から引数ssidに対応するWifiConfigurationを取得する。
     * 比較は二重引用符を無視して行う。
     * @param wifiManager WifiManager
     * @param ssid SSID。
     * @return WifiConfiguration。ただしないときはnull
     */
    public static WifiConfiguration getWifiConfiguration(WifiManager wifiManager, String ssid) {
        // Linear search in list order where the first match wins, so of two entries that differ
        // only in quoting, the earlier one is returned. "Home" and Home compare equal here.
        final List<WifiConfiguration> list = getConfiguredNetworks(wifiManager);
        // A null list from the platform is treated the same as having no matching SSID.
        if (list == null) {
            return null;
        }
        for (final WifiConfiguration config : list) {
            if (equalsIgnoreQuote(config.SSID, ssid)) {
                return config;
            }
        }
        return null;
    }

    /**
     * WifiConfiguration一覧の取得。
     * @param wifimanager wifimanager
     * @return WifiConfiguration一覧。WifiManagerの返り値をそのまま返す。
     */
    public static List<WifiConfiguration> getConfiguredNetworks(WifiManager wifimanager) {
        return wifimanager.getConfiguredNetworks();
    }

    /**
     * 接続情報が正しいもののみを返す
     * @param wifimanager wifimanager
     * @return 接続情報。未接続や情報取得失敗ならnull。
     */
    public static WifiInfo getConnectionInfo(WifiManager wifimanager) {
        final WifiInfo wifiInfo = wifimanager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // The SSID is unquoted before the checks, so a quoted placeholder is rejected the same as
        // a bare one.
        final String ssid = trimQuote(wifiInfo.getSSID());
        // Blank names and the two placeholder strings make the whole WifiInfo count as not
        // connected. getNowSSID, getSSID, getNowBSSID and getNowFriendlyName rely on this to fall
        // back to their default results.
        if ("<unknown ssid>".equals(ssid) || StringUtil.isBlank(ssid) || "0x".equals(ssid)) {
            return null;
        } else {
            return wifiInfo;
        }
    }

    public static List<ScanResult> getScanResults(WifiManager wifiManager) {
        List<ScanResult> scanResultList = null;

        // Both failure paths return a new empty ArrayList instead of null, so callers can iterate
        // without checks: a SecurityException is logged as a missing permission, and a null list
        // from the platform is replaced at the return.
        try {
            scanResultList = wifiManager.getScanResults();
        } catch (SecurityException se) {
            Log.w(LOG_TAG, "WifiManagerよりScanResultの取得が失敗しました。おそらくアプリに権限が付与されていません。設定->アプリ->ギガぞうを確認してください。");
            return new ArrayList<>();
        }

        return (null == scanResultList) ? new ArrayList<ScanResult>() : scanResultList;
    }

    /**
     * disableNetwork
     * @param wifimanager wifimanager
     */
    public static void disableNetwork(WifiManager wifimanager) {
        // The network id comes from the platform getConnectionInfo at call time, not from the
        // filtered getConnectionInfo of this class.
        wifimanager.disableNetwork(wifimanager.getConnectionInfo().getNetworkId());
    }

    /**
     * SSIDが二重引用符でquoteされているかを返します。
     * @param s 確認対象
     * @return trueなら引用符付き。
     */
    private static boolean isQuoted(String s) {
        // At least two characters are needed so that a lone quote is not both the first and the
        // last character. A string of just two double quotes counts as quoted and trimQuote turns
        // it into an empty string, while a single double quote is left as is.
        return s != null
                && 2 <= s.length()
                && (s.charAt(0) == '"')
                && (s.charAt(s.length() - 1) == '"');
    }

    /**
     * SSIDをQuoteする。
     * @param ssid SSID。
     * @return 二重引用符付きなら引数で返す。でなければ引用符付きにした文字列。
     * @see #isQuoted(String)
     */
    public static String quote(String ssid) {
        // Quotes are added only when both ends are not already quotes, so applying quote twice
        // gives the same result: Home becomes "Home", and "Home" stays unchanged. By Java string
        // concatenation, a null input becomes the word null wrapped in quotes.
        return isQuoted(ssid) ? ssid : "\"" + ssid + "\"";
    }

    /**
     * SSIDからQuoteを取る。
     * @param ssid SSID。
     * @return 二重引用符付きなら取ったもの。でなければ引数で返す。
     */
    public static String trimQuote(String ssid) {
        // Exactly one character is removed from each end, and only when both ends are quotes.
        // Inner quotes are kept, and null passes through as null.
        return isQuoted(ssid) ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * 二重引用符を無視したSSIDの比較。
     * @param left SSID。
     * @param right SSID。
     * @return 引数のどちらかがnullならfalse。
     * @see #trimQuote(String)
     */
    public static boolean equalsIgnoreQuote(String left, String right) {
        // Either side may be quoted or bare, so "Home" equals Home. Null on either side always
        // gives false, even when both are null.
        return left != null && right != null
                && trimQuote(left).equals(trimQuote(right));
    }

    /**
     * フリーWi-Fi(同意済みSSID一覧に含まれるSSIDまたはWi2_free)かどうかを判定する。
     * @param ssid SSID
     * @return 当てはまればtrue
     */
    public static boolean isFreeWifi(String ssid) {
        try {
            // The stored agreed list is checked first and the fixed free SSID second. Stored names
            // are compared with the unquoted argument, so they only match if they were saved
            // unquoted.
            List<Ssid> wifiAuthInfo = getWifiAuthInfo();

            for (Ssid ssidInfo : wifiAuthInfo) {
                if (ssidInfo.ssidName.equals(trimQuote(ssid))) {
                    return true;
                }
            }
            if ("Wi2_free".equals(trimQuote(ssid))) {
                return true;
            }
        } catch (Exception ignore) {
            Log.w(LOG_TAG, "Free Wi-Fi List get Failed", ignore);
        }
        return false;
    }

    /**
     * 基本会員かどうか
     * @param memberType メンバータイプ
     * @return 基本会員ならtrue
     */
    public static boolean isBasicMember(String memberType) {
        // Member type is compared as a string. isAvailableSSID tests the same literal directly
        // instead of calling this method.
        return "3".equals(memberType);
    }

    /**
     * 基本会員の場合に接続不可なSSIDかどうかを判定する
     * @param ssid チェック対象のSSID
     * @return 接続不可ssidの場合True
     */
    private static boolean isBasicMemberUnavailableConnect(String ssid) {
        // Combines isEap with one fixed SSID. Both checks compare the argument exactly, without
        // trimming quotes.
        return WifiUtil.isEap(ssid) || "0000Wi2".equals(ssid);
    }

    /**
     * 基本会員かつプランを購入していない場合に使用不可とするSSIDかどうかの判定に利用する
     * @param ssid  SSID
     * @param memberType memberType
     * @return true:使用可 false:使用不可
     */
    public static boolean isAvailableSSID(String ssid, String memberType) {
        // Only member type "3" is restricted, and only for the three SSIDs in the switch. Every
        // other combination returns true.
        if ("3".equals(memberType)) {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
            switch (ssid) {
                case "Wi2":
                case "wifi_square":
                case "Wi2_club":
                    //プラン購入の場合に接続可能になるので、現在の課金SSIDを取得
                    int serviceId = preference.getInt("SERVICE_ID", 0);
                    // A stored SERVICE_ID of 0, or a missing key (which defaults to 0), means no
                    // plan was purchased, so these SSIDs are reported as unavailable.
                    return serviceId != 0;
            }
        }
        return true;
    }

    /**
     * EAPプロバイダかどうかを判定する。
     * @param ssid SSID
     * @return eapならtrue
     */
    public static boolean isEap(String ssid) {
        if (ssid == null) {
            return false;
        }
        // Exact, case-sensitive match without quote trimming, so callers must pass an unquoted
        // SSID. existsNetworkSetting strips quotes before calling this.
        switch (ssid) {
            case "au_Wi-Fi2":
            case "Beach WiFi":
            case "Wi2eap":
                return true;
        }
        return false;
    }

    /**
     * SSIDがPasspoint接続できるかどうかを判定する。
     * @param   ssid    判定対象SSID
     * @return  Passpointの場合にtrue
     *          Passpoint以外の場合にfalse
     */
    public static boolean isPasspoint(String ssid) {
        if (ssid == null) {
            return false;
        }
        // Same exact-match rule as isEap, over a separate fixed list.
        switch (ssid) {
            case "TOKYO_FREE_Wi-Fi":
            case "cityroam":
                return true;
        }
        return false;
    }

    /**
     * WISPrで認証するwifiかどうかを判定する。
     * Wi2_freeはフリーWi-Fi設定が有効な場合のみ対象とする。
     * @param ssid SSID
     * @return WISPrではtrue
     */
    public static boolean isWifiAuthWISPr(String ssid) {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // The free SSID counts as WISPr only while SETTING_FREE_WIFI is true, and that setting
        // defaults to false. The other names always count. All comparisons are exact, with no
        // quote trimming.
        return "Wi2".equals(ssid)
                || (preference.getBoolean("SETTING_FREE_WIFI", false) && "Wi2_free".equals(ssid))
                || "wifi_square".equals(ssid)
                || "Wi2premium".equals(ssid)
                || "Wi2_club".equals(ssid)
                || "Wi2premium_club".equals(ssid)
                || "0000Wi2".equals(ssid);
    }

    /**
     * WebApiで認証するwifiかどうかを判定する。
     * @param ssid SSID
     * @return WebApiではtrue
     */
    public static boolean isWifiAuthWebApi(String ssid) {
        final SharedPreferences settingPreference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // With SETTING_FREE_WIFI off (the default), this returns false for every SSID without
        // reading the stored list.
        if (settingPreference.getBoolean("SETTING_FREE_WIFI", false)) {
            for (UpdateVo.WifiAuthInfo.Ssid ssidInfo : getWifiAuthInfo()) {
                // Unlike isFreeWifi, the argument is compared as given, not through trimQuote.
                if (ssid.equals(ssidInfo.ssidName)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Wi2のwifiかどうかを判定する（会員保持のSSIDか会員取得のSSIDか）
     * @param ssid ssid
     * @return 当てはまればtrue
     */
    public static boolean isWi2MemberWifi(String ssid) {
        // SSIDがクォートされている対策で外した。
        final String SSID = trimQuote(ssid);
        // Only the fixed list is checked here. isWi2Wifi adds the stored agreed list on top of it.
        switch (SSID) {
            case "Wi2":
            case "Wi2premium":
            case "Wi2_club":
            case "Wi2premium_club":
            case "wifi_square":
            case "Wi2_free":
            case "0000Wi2":
            case "00000JAPAN":
            case "au_Wi-Fi2":
            case "Beach WiFi":
            case "Wi2eap":
                return true;
        }

        return false;
    }

    /**
     * Wi2のwifiかどうかを判定する（フリースポット、プレミアムスポット）
     * @param ssid ssid
     * @return 当てはまればtrue
     */
    public static boolean isWi2Wifi(String ssid) {
        // The fixed list is checked first, then the stored agreed list, so the result can change
        // whenever that preference is rewritten.
        if (isWi2MemberWifi(ssid)) {
            return true;
        }
        // SSIDがクォートされている対策で外した。
        for (UpdateVo.WifiAuthInfo.Ssid ssidInfo : getWifiAuthInfo()) {
            if (ssidInfo.ssidName.equals(trimQuote(ssid))) {
                return true;
            }
        }

        return false;
    }

    /**
     * 保存済みのWi2 SSID一覧に含まれているかどうかを判定する。
     * @param ssid ssid
     * @return 当てはまればtrue
     */
    public static boolean isSavedNetwork(String ssid) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

        // A missing key defaults to an empty JSON array, which gives an empty list and false.
        // ssidStr is compared with the argument as given, so both must use the same quoting.
        final String storedWi2SsidList = preference.getString("WI2_SSID_LIST", "[]");
        final Gson gson = new Gson();
        final List<SsidVo> savedSsidList = gson.fromJson(storedWi2SsidList, new TypeToken<List<SsidVo>>(){}.getType());

        for (SsidVo ssidVo: savedSsidList) {
            if (ssidVo.ssidStr.equals(ssid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deserialises AGREE_FREE_WIFI_SSID_LIST with Gson, and a missing key parses as an empty list.
     * Any exception, such as a Gson parse error on malformed JSON, is logged and the empty list
     * created here is returned.
     */
    public static List<Ssid> getWifiAuthInfo() {
        final List<Ssid> wifiAuthList = new ArrayList<>();

        try {
            final SharedPreferences settingPreference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
            final String storedSsidList = settingPreference.getString("AGREE_FREE_WIFI_SSID_LIST", "[]");
            final Gson gson = new Gson();

            final List<Ssid> ssidList = gson.fromJson(storedSsidList, new TypeToken<List<Ssid>>(){}.getType());

            return ssidList;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Free Wi-Fi List get Failed", e);
        }
        return wifiAuthList;
    }

    /**
     * WISPr/WebApiで認証するwifiのsecure属性を返す。
     * @param ssid SSID
     * @return WISPr/WebAPIでsecureならtrue
     */
    public static boolean isWi2Secure(String ssid) {
        // The fixed secure names match exactly. Any other name falls through to the stored list,
        // where it counts only if the unquoted name is present and that entry's secure flag is
        // true.
        switch (ssid) {
            case "Wi2_club":
            case "Wi2premium_club":
            case "0000Wi2":
            case "Wi2eap":
            case "au_Wi-Fi2":
            case "Beach WiFi":
                return true;
            default:
                // WISPr/WebAPI でsecureなSSID
                List<Ssid> wifiAuthInfo = getWifiAuthInfo();
                for (Ssid ssidInfo : wifiAuthInfo) {
                    if (ssidInfo.ssidName.equals(WifiUtil.trimQuote(ssid)) && ssidInfo.secure) {
                        return true;
                    }
                }
        }
        return false;
    }

    /**
     * Wifi接続判定。
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when an active network exists, is connected and has Wi-Fi type. A connected
        // mobile network gives false, and so does a Wi-Fi network that is still connecting.
        return networkInfo != null && networkInfo.isConnected()  && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 現在のrx(ダウンロード)とtx(アップロード)の累計バイトをPreferenceに合算していきます
     */
    public static void addRxTxBytes() {
        Context context = PSAApp.getInstance().getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifi.getConnectionInfo();
        // Without connection info, neither the TRAFFIC_INFO removal nor the ledger update runs.
        if (wifiInfo==null) return;

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences((PSAApp.getContext()));

        // apply changes the in-memory preferences at once and writes them to disk in the
        // background. The ledger update that follows uses commit instead.
        preference.edit().remove("TRAFFIC_INFO").apply();
        
        communicationAmountCalculate(wifiInfo);
    }

    /**
     * 今の通信量のデータを月ごとの集計に加算していく処理。
     * 判定結果の保存も行う。
     */
    public static void communicationAmountCalculate(WifiInfo info) {
        boolean isVpnEnabled = false;

        try {
            // VPN detection: any interface that is up and named tun followed by digits sets the
            // flag. Any failure while listing interfaces leaves the flag false.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (intf.isUp() && intf.getName().matches("tun[0-9]+")) {
                    isVpnEnabled = true;
                }
            }
        } catch (Exception ignore) {}
        
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences((PSAApp.getContext()));
        SharedPreferences.Editor editor = preference.edit();

        // 現在のSSID
        String nowConnectSSID = trimQuote(info.getSSID());
        // 現在のN/WがWi-Fi接続かどうか
        boolean isNowConnectWifi = WifiUtil.isWifiConnected(PSAApp.getContext());
        // 今の月
        Calendar cl = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        // The month suffix is formatted in the Asia/Tokyo zone, so buckets roll over at midnight
        // Tokyo time whatever the device zone is. Each yyyy-MM value gets its own set of keys.
        sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        String nowMonth = sdf.format(cl.getTime());

        // TrafficStats counters are cumulative since boot. Mobile counters are read separately so
        // that the Wi-Fi share can be derived as total minus mobile. The platform can report
        // UNSUPPORTED (-1), and negative values are clamped to 0 further down.
        long nowTotalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        // 前の計測時の累計量
        long beforeTotalBytes = preference.getLong("BEFORE_TOTAL_BYTES", 0);

        long nowMobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();

        // With no previous SSID there is no baseline, so only the counters and the SSID history
        // are saved. Because the old CONNECTED_SSID moves into CONNECTED_SSID_BEFORE, the first
        // call leaves that key empty again. Accumulation therefore starts on the third call at the
        // earliest.
        if (StringUtil.isBlank(trimQuote(preference.getString("CONNECTED_SSID_BEFORE", "")))) {
            // 前回のSSIDが空白の場合は、通信量加算は行わず、各種保存のみを行う。
            editor.putLong("BEFORE_TOTAL_BYTES", nowTotalBytes >= 0 ? nowTotalBytes : 0);
            editor.putLong("BEFORE_MOBILE_BYTES", nowMobileBytes >= 0 ? nowMobileBytes : 0);
            editor.putString("CONNECTED_SSID_BEFORE", preference.getString("CONNECTED_SSID", ""));
            editor.putBoolean("CONNECTED_SSID_IS_WIFI_BEFORE", preference.getBoolean("CONNECTED_SSID_IS_WIFI", true));
            editor.putString("CONNECTED_SSID",nowConnectSSID);
            editor.putBoolean("CONNECTED_SSID_IS_WIFI",isNowConnectWifi);
            editor.commit();
            return;
        }

        // まずはSSID、ネットワーク種類の保存を行う
        editor.putString("CONNECTED_SSID_BEFORE", preference.getString("CONNECTED_SSID", ""));
        editor.putBoolean("CONNECTED_SSID_IS_WIFI_BEFORE", preference.getBoolean("CONNECTED_SSID_IS_WIFI", true));
        editor.putString("CONNECTED_SSID",nowConnectSSID);
        editor.putBoolean("CONNECTED_SSID_IS_WIFI",isNowConnectWifi);
        editor.commit();
        
        // 端末再起動で累計値は0からになるので、今の累計が前回の累計より小さいかどうかで判断する。
        // 今の累計バイト数　-　前回の累計バイト数　が０未満（マイナス値）の場合は合算しない。
        long ForWifiBytes = nowTotalBytes - beforeTotalBytes;
        long beforeMobileBytes = preference.getLong("BEFORE_MOBILE_BYTES", 0);
        long ForMobileBytes = nowMobileBytes - beforeMobileBytes;

        // A negative difference means a counter went backwards, which is taken as a reboot. In
        // that case no bucket is updated, and only the current counters are stored as the new
        // baseline. For example, before 5,000 and now 1,200 gives -3,800, so nothing is added and
        // 1,200 is stored.
        boolean isRestartForWifi = (ForWifiBytes < 0);
        boolean isRestartForMobile = (ForMobileBytes < 0);
        if (isRestartForWifi || isRestartForMobile) {
            // 端末再起動後は今回のみ加算せず、今の累計を保存するだけにする
            if (isRestartForWifi && nowTotalBytes < 0) nowTotalBytes = 0;
            if (isRestartForMobile && nowMobileBytes < 0) nowMobileBytes = 0;
        } else {
            // 以下は、負を0へ変換する作業
            long forWifiDiffPlus = nowTotalBytes - nowMobileBytes;
            if (forWifiDiffPlus < 0) forWifiDiffPlus = 0;

            long forWifiDiffMius = beforeTotalBytes - beforeMobileBytes;
            if (forWifiDiffMius < 0) forWifiDiffMius = 0;

            ForWifiBytes = forWifiDiffPlus - forWifiDiffMius;
            if (ForWifiBytes < 0) ForWifiBytes = 0;

            if (ForMobileBytes < 0) ForMobileBytes = 0;

            // The bucket is chosen by the network of the previous call. An SSID that passes
            // isWi2Wifi goes to MONTHLY_WI2_TOTAL_BYTES, other Wi-Fi goes to
            // MONTHLY_OTHER_TOTAL_BYTES, and anything else goes to MONTHLY_MOBILE_TOTAL_BYTES.
            // Only one bucket grows per call.
            if (WifiUtil.isWi2Wifi(WifiUtil.trimQuote(preference.getString("CONNECTED_SSID_BEFORE", "")))) {
                // 前回のSSIDが Wi2のSSIDの場合、加算
                // VPN接続中は通信量が2倍に計上されるので1/2にする。
                if (isVpnEnabled) {
                    // Integer division, so 700 becomes 350 and 701 also becomes 350.
                    ForWifiBytes = ForWifiBytes / 2;
                }
                long nowWifiTotalBytes = preference.getLong("MONTHLY_WI2_TOTAL_BYTES" + nowMonth, 0) + ForWifiBytes;
                editor.putLong("MONTHLY_WI2_TOTAL_BYTES" + nowMonth, nowWifiTotalBytes);
            } else {
                // A missing flag defaults to true, so a previous network of unknown type is
                // counted as other Wi-Fi.
                if (preference.getBoolean("CONNECTED_SSID_IS_WIFI_BEFORE", true)) {
                    // 前回のネットワークが Wi-Fi の場合は　その他Wi-Fiの合算量に足す
                    if (isVpnEnabled) {
                        ForWifiBytes = ForWifiBytes / 2;
                    }
                    long nowWifiTotalBytes = preference.getLong("MONTHLY_OTHER_TOTAL_BYTES" + nowMonth, 0) + ForWifiBytes;
                    editor.putLong("MONTHLY_OTHER_TOTAL_BYTES" + nowMonth, nowWifiTotalBytes);
                } else {
                    // 前回のネットワークがそれ以外(モバイル)の場合は　モバイルの合算量に通信量を足す
                    long nowMobileTotalBytes = preference.getLong("MONTHLY_MOBILE_TOTAL_BYTES" + nowMonth, 0) + ForMobileBytes;
                    editor.putLong("MONTHLY_MOBILE_TOTAL_BYTES" + nowMonth, nowMobileTotalBytes);
                }
            }

        }
        // 次回の計測で比較するため、今回の累計を保持する
        editor.putLong("BEFORE_TOTAL_BYTES", nowTotalBytes);
        editor.putLong("BEFORE_MOBILE_BYTES", nowMobileBytes);
        editor.commit();
    }

    /**
     * 前回の接続がWi2のSSIDまたはWi-Fiだったかどうかを判定する
     * @return true=前回がWi2のSSIDかWi-Fi
     */
    public static boolean isSsid() {
        boolean isSsid = false;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        String oldSSID = trimQuote(preference.getString("CONNECTED_SSID_BEFORE", ""));
        // Reads the history written by communicationAmountCalculate. Because
        // CONNECTED_SSID_IS_WIFI_BEFORE defaults to true, this returns true when no history exists
        // yet.
        if (WifiUtil.isWi2Wifi(oldSSID) || preference.getBoolean("CONNECTED_SSID_IS_WIFI_BEFORE", true)) {
            isSsid = true;
        }
        return isSsid;
    }

    /**
     * 現在のネットワーク情報を取得するメソッド
     * @return SSID Wi-Fiの場合 mobileの場合は"mobile"を返す。
     */
    public static String getNowSSID() {
        Context context = PSAApp.getInstance().getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // 現在の接続ネットワークがWi-Fi接続である
        if (isNetworkTypeWifi(info) && wifi != null) {
            WifiInfo wifiInfo = getConnectionInfo(wifi);
            if (wifiInfo != null) {
                return trimQuote(wifiInfo.getSSID());
            }
        }
        return "mobile";
    }
    /**
     * Wi-FiのネットワークのSSIDを取得するメソッド
     * アクティブなネットワークがWi-Fiかどうかは判定しない。
     * @return SSID Wi-Fiの場合 mobileの場合は"mobile"を返す。
     */
    public static String getSSID() {
        Context context = PSAApp.getInstance().getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Uses the Wi-Fi NetworkInfo directly instead of the active network, so a Wi-Fi SSID can
        // be returned while another network is active. Here "mobile" is only a fallback label.
        if (info != null) {
            WifiInfo wifiInfo = getConnectionInfo(wifi);
            if (wifiInfo != null) {
                return trimQuote(wifiInfo.getSSID());
            }
        }
        return "mobile";
    }

    /**
     * 現在接続しているネットワークのBSSIDを取得する。
     * 接続情報が取得できない場合は"02:00:00:00:00:00"を返す。
     */
    public static String getNowBSSID() {
        Context context = PSAApp.getInstance().getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Goes through the filtered getConnectionInfo, so a blank or placeholder SSID also leads
        // to the fixed fallback string.
        final WifiInfo wifiInfo = getConnectionInfo(wifi);
        if (wifiInfo != null) {
            return wifiInfo.getBSSID();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * NetworkInfoがWifi接続かどうかを判断します。
     */
    private static boolean isNetworkTypeWifi(NetworkInfo info) {
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 現在接続しているネットワークのFriendlyNameを取得する。
     * Wi-Fiに接続していない場合は空文字を返す。
     * @return FriendlyName
     */
    public static String getNowFriendlyName() {
        Context context = PSAApp.getInstance().getApplicationContext();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // 接続状態かチェック
        if (isNetworkTypeWifi(info) && wifi != null) {
            WifiInfo wifiInfo = getConnectionInfo(wifi);
            if (wifiInfo != null) {
                // The friendly name comes straight from WifiInfo, with no fallback to the empty
                // string.
                return wifiInfo.getPasspointProviderFriendlyName();
            }
        }
        return "";
    }

    /**
     * UNKNOWN_SSID means the SSID is known neither to the fixed and stored Wi2 lists nor to the
     * saved usage map.
     */
    public enum SecureSSIDType { UNKNOWN_SSID, NOT_SECURE_SSID, SECURE_SSID }

    /**
     * Known Wi2 SSIDs are classified through isWi2Secure. Any other SSID is looked up in
     * MY_USED_SSID, a JSON object that maps an SSID to an enum name, and the result falls back to
     * UNKNOWN_SSID when the SSID is absent.
     */
    public static SecureSSIDType getSSIDSecureType() {

        WifiManager wifiManager = (WifiManager) PSAApp.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final String SSID = trimQuote(wifiManager.getConnectionInfo().getSSID());
        if (isWi2Wifi(SSID)) {
            if (WifiUtil.isWi2Secure(SSID)) {
                return SecureSSIDType.SECURE_SSID;
            }
            else {
                return SecureSSIDType.NOT_SECURE_SSID;
            }
        } else {
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
            final HashMap<String, SecureSSIDType> usedSsid = new Gson().fromJson(preference.getString("MY_USED_SSID", "[]"),
                    new TypeToken<HashMap<String, SecureSSIDType>>() {
                    }.getType());

            Log.d(LOG_TAG,"usedSSID : " + usedSsid);

            if (usedSsid != null && usedSsid.size() != 0) {
                for (Map.Entry<String, SecureSSIDType> entry : usedSsid.entrySet()) {
                    // Exact key comparison against the unquoted current SSID, so keys only match
                    // if they were stored unquoted.
                    if (entry.getKey().equals(SSID)) {
                        return (entry.getValue());
                    }
                }
            }
        }
        return SecureSSIDType.UNKNOWN_SSID;
    }

    /**
     * 現在の接続状況を返す
     * 接続状態
     * @return true/false
     */
    public static boolean isWifiConnectedOrConnecting(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null) {
            Log.d(LOG_TAG, "NetworkInfo: " + wifiNetworkInfo.toString());

            final WifiManager wifimgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifimgr.getConnectionInfo();
            Log.d(LOG_TAG, "WifiInfo: " + wifiInfo.toString());

            // True for supplicant states from authentication through COMPLETED, so a network that
            // is still handshaking counts as connected or connecting. All other states give false,
            // as does a missing Wi-Fi NetworkInfo.
            switch (wifiInfo.getSupplicantState()) {
                case AUTHENTICATING:
                case ASSOCIATING:
                case ASSOCIATED:
                case FOUR_WAY_HANDSHAKE:
                case GROUP_HANDSHAKE:
                case COMPLETED:
                    return true;
                case DISCONNECTED:
                case INTERFACE_DISABLED:
                case INACTIVE:
                case DORMANT:
                case UNINITIALIZED:
                case INVALID:
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * EAP系ネットワーク情報(au_Wi-Fi2を除く)の残存チェックを行う。
     * 存在する場合、削除する。
     * @param context コンテキスト
     * @return 削除できないネットワーク情報が残っていたらTRUE
     */
    public static boolean existsNetworkSetting(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networkList = WifiUtil.getConfiguredNetworks(wifiManager);
        if (networkList == null) {
            return false;
        }
        // Removal is tried for each saved configuration whose SSID, with every quote character
        // stripped, is an EAP name other than the one excluded by nonTargetEapCheck. Entries with
        // a negative networkId are skipped and do not count as remaining.
        for (WifiConfiguration config : networkList) {
            if (config.SSID != null
                    && WifiUtil.isEap(config.SSID.replaceAll("\"", ""))
                    && !WifiUtil.nonTargetEapCheck(config.SSID.replaceAll("\"", ""))) {
                // 残っているものを削除
                if (config.networkId >= 0
                        && !wifiManager.removeNetwork(config.networkId)) {

                    // Returns at the first failed removal and leaves later entries untouched. The
                    // method returns false when every removal succeeded or nothing matched.
                    return true;
                }

            }
        }
        return false;
    }

    public static boolean nonTargetEapCheck(String ssid) {
        if (ssid == null) {
            return false;
        }
        // Exempts the single SSID in this switch from the cleanup in existsNetworkSetting.
        // existsAuWiFiNetworkSetting removes that SSID on its own.
        switch (ssid) {
            case "au_Wi-Fi2":
                return true;
        }
        return false;
    }

    public static boolean existsAuWiFiNetworkSetting(Context context) {
        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // The lookup ignores quotes and takes only the first match. The result is true only when
        // the entry exists, has a non-negative networkId and could not be removed. It is false
        // when the entry is absent, has a negative id or was removed.
        WifiConfiguration auWiFiConfig = WifiUtil.getWifiConfiguration(wifiManager, "au_Wi-Fi2");
        if (auWiFiConfig == null) {
            return false;
        }
        // 残っている設定を削除
        if (auWiFiConfig.networkId >= 0
                && !wifiManager.removeNetwork(auWiFiConfig.networkId)) {
            return true;
        }
        return false;
    }
}
