/*
 * Keeps a short-lived record of SSID/BSSID pairs the device has connected to, stored as a JSON
 * list under CONNECTED_SSID_LIST in default shared preferences. addConnectSsid appends a pair
 * stamped with the current time when it is not already listed, and isConnectedSsid reports whether
 * a pair is listed. Each load first drops entries older than the connect control time, read in
 * minutes from preferences or a resource default, and writes the pruned list back. Both entry
 * points therefore see only unexpired pairs.
 */
package jp.ne.wi2.psa.service.logic.wifi;

import android.preference.PreferenceManager;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;

public class WifiAdvertisementManager {
    private static final String LOG_TAG = "WifiAdvertisementManager";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Element type serialized by Gson; connectedAt is stored with DATE_FORMAT, so it keeps only
     * second precision across a save and load.
     */
    public static class ConnectWiFi {
        /** SSID */
        public String ssid;
        /** BSSID */
        public String bssid;
        /** 前回接続日時 */
        public Date connectedAt;
    }

    public static void addConnectSsid(String ssid, String bssid) {
        // A null or empty SSID, a null BSSID, or the 02:00:00:00:00:00 BSSID is never stored, and
        // isConnectedSsid rejects the same inputs.
        if (ssid == null || ssid.isEmpty() || bssid == null || bssid.equals("02:00:00:00:00:00")) {
            return;
        }
        // Loading also prunes and saves expired entries before the duplicate check runs.
        ArrayList<ConnectWiFi> connectedSsidList = loadConnectedSsidList();

        // 取得したリスト内に接続SSID・BSSID情報が存在しない場合はリスト追加
        if (!isExistConnectedSsidList(ssid, bssid, connectedSsidList)) {

            // An already listed pair is not refreshed, so its expiry counts from the first
            // recorded connection and not the latest one.
            ConnectWiFi info = new ConnectWiFi();
            info.ssid = ssid;
            info.bssid = bssid;
            info.connectedAt = new Date();

            connectedSsidList.add(info);

            // 保存
            saveConnectedSsidList(connectedSsidList);
        }
    }

    public static boolean isConnectedSsid(String ssid, String bssid) {

        if (ssid == null || ssid.isEmpty() || bssid == null || bssid.equals("02:00:00:00:00:00")) {
            return false;
        }

        ArrayList<ConnectWiFi> connectedSsidList = loadConnectedSsidList();
        return isExistConnectedSsidList(ssid, bssid, connectedSsidList);
    }

    /**
     * 引数のSSID・BSSIDが接続済みリスト内に存在しているかチェックする
     *
     * @param ssid                接続SSID
     * @param bssid               接続BSSID
     * @param connectedSsidLiset  接続SSIDリスト
     * @return 接続済み true / 未接続 false
     */
    private static boolean isExistConnectedSsidList(String ssid, String bssid, ArrayList<ConnectWiFi> connectedSsidLiset) {
        for (ConnectWiFi info : connectedSsidLiset) {
            // Both SSID and BSSID must match exactly, case included, so the same SSID seen through
            // another access point counts as new.
            if (info.ssid.equals(ssid) && info.bssid.equals(bssid)) {
                Log.d(LOG_TAG, "前回接続 " + DateUtil.format(info.connectedAt, "MM/dd HH:mm:ss") + " | " + ssid + " | " + bssid);
                return true;
            }
        }
        Log.d(LOG_TAG, "未接続 " + ssid);
        return false;
    }
    
    private static ArrayList<ConnectWiFi> loadConnectedSsidList() {

        // 接続済み WiFi 一覧
        ArrayList<ConnectWiFi> result = new ArrayList<>();
        try {
            // 設定情報取得 (設定情報は JSON で保持する)
            String json = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getString("CONNECTED_SSID_LIST", "[]");
            Type type = new TypeToken<List<ConnectWiFi>>() {}.getType();
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat(DATE_FORMAT);
            result = builder.create().fromJson(json, type);
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadConnectedSsidList error.", e);
            // On a read or parse failure, result is still the empty list, and saving it overwrites
            // the stored value so the bad JSON is not read again.
            saveConnectedSsidList(result);
        }

        // 接続期限切れリスト判定
        Date current = new Date();
        ArrayList<ConnectWiFi> deleteList = new ArrayList<>();

        Log.d(LOG_TAG, "接続済 WiFi一覧 -------");
        // 接続期限切れリスト取得
        for (ConnectWiFi item : result) {
            // Example: with a control time of 60 minutes, an entry stamped 10:00 is dropped once
            // the current time is after 11:00; at exactly 11:00 it is kept, because before() is
            // strict.
            Date deleteDate = DateUtil.add(item.connectedAt, Calendar.MINUTE, getConnectControlTime());
            // 現在の日時以降の場合は処理対象としない
            if (deleteDate.before(current)) {
                deleteList.add(item);
                Log.d(LOG_TAG, "D " + DateUtil.format(item.connectedAt, "MM/dd HH:mm:ss") + " | " + item.ssid + " | " + item.bssid);
            } else {
                Log.d(LOG_TAG, "◇ " + DateUtil.format(item.connectedAt, "MM/dd HH:mm:ss") + " | " + item.ssid + " | " + item.bssid);
            }
        }

        // 期限切れの WiFi を除外する
        if (deleteList.size() > 0) {
            // removeAll compares with equals, which ConnectWiFi leaves as identity; this works
            // because deleteList holds the same objects taken from result.
            result.removeAll(deleteList);
            saveConnectedSsidList(result);
        }

        return result;
    }

    private static void saveConnectedSsidList(ArrayList<ConnectWiFi> connectedSsidList) {
        String json;
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat(DATE_FORMAT);
        // The same date format is used as in loading, and the value is written with commit, which
        // blocks until it is stored.
        json = builder.create().toJson(connectedSsidList);

        // 保存
        PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).edit().putString("CONNECTED_SSID_LIST", json).commit();

        Log.d(LOG_TAG, "接続済 WiFi一覧保存 ------- " + connectedSsidList.size());
        for (ConnectWiFi item : connectedSsidList) {
            Log.d(LOG_TAG, "◇ " + DateUtil.format(item.connectedAt, "MM/dd HH:mm:ss") + " | " + item.ssid + " | " + item.bssid);
        }

    }

    /**
     * 接続制御時間を取得.
     *
     * @return 接続制御時間
     */
    private final static int getConnectControlTime() {
        // The value is in minutes, matching the Calendar.MINUTE addition in loadConnectedSsidList.
        int setting = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt("SETTING_NETWORK_CONNECT_CONTROL_TIME", ResourceUtil.getInteger(R.integer.wifi_connect_control_time));
        return setting;
    }
}
