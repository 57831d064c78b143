/*
 * Parses an update response into Wi-Fi auth info (an update date and an SSID list) and app version
 * info. It then writes both straight into the app's default SharedPreferences. Building an
 * instance therefore has a side effect and needs PSAApp's context to be available.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

public class UpdateVo extends BaseApiResponseVo {
    private static final String LOG_TAG = UpdateVo.class.getSimpleName();
    public WifiAuthInfo wifiAuthInfo;
    public AppVersion appVersion;

    public UpdateVo(JSONObject json) {
        super(json);
        // Keys are case-sensitive: the auth block is read from "Wifiauthinfo" and the version
        // block from "app_version".
        wifiAuthInfo = new WifiAuthInfo(JsonUtil.getObject(json, "Wifiauthinfo"));
        appVersion = new AppVersion(JsonUtil.getObject(json, "app_version"));

        saveUpdate();
    }

    /**
     * Each block is written only when its update date is non-blank, so an empty section keeps
     * whatever was stored before. commit() writes synchronously before returning.
     */
    public void saveUpdate() {
        SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext()).edit();

        if (!StringUtil.isBlank(wifiAuthInfo.updateDate)) {
            Gson gson = new Gson();
            preferences.putString("NOT_AGREE_FREE_WIFI_UPDATE_DATE", wifiAuthInfo.updateDate);
            // The SSID list is stored as a Gson JSON string built from each Ssid's fields,
            // ssidName and secure.
            preferences.putString("NOT_AGREE_FREE_WIFI_SSID_LIST", gson.toJson(wifiAuthInfo.ssidList).toString());
        }

        if (!StringUtil.isBlank(appVersion.updateDate)) {
            preferences.putString("APP_VERSION_UPDATE_DATE", appVersion.updateDate);
            preferences.putString("APP_VERSION_I_OS", appVersion.ios);
            preferences.putString("APP_VERSION_ANDROID", appVersion.android);
        }

        preferences.commit();
    }

    public class WifiAuthInfo {
        public String updateDate;
        public List<Ssid> ssidList;

        public WifiAuthInfo(JSONObject json) {
            this.updateDate = JsonUtil.getString(json, "update_date");
            this.ssidList = new ArrayList<>();
            for(JSONObject ssidlist : JsonUtil.getObjectList(json, "ssidlist")) {
                this.ssidList.add(new Ssid(ssidlist));
            }
        }

        public class Ssid {
            public String ssidName;
            public boolean secure;

            public Ssid(JSONObject json) {
                this.ssidName = JsonUtil.getString(json, "ssidname");
                // Only the exact string "true" counts as secure; "TRUE", "1" or a missing key all
                // give false.
                this.secure = "true".equals(JsonUtil.getString(json, "secure"));
            }
        }
    }

    public class AppVersion {
        public String updateDate;
        public String ios;
        public String android;

        public AppVersion(JSONObject json) {
            this.updateDate = JsonUtil.getString(json, "update_date");
            this.ios = JsonUtil.getString(json, "ios");
            this.android = JsonUtil.getString(json, "android");
        }
    }
}
