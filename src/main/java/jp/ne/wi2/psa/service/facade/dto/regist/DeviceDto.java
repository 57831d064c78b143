/*
 * Gathers device, app and setting values into one request body for the device subscribe and update
 * calls. Both constructors read the same default shared preferences and platform values and differ
 * only in where push_token comes from: the stored preference or an argument. saveDeviceData writes
 * a subset of the fields back to the preferences, taking the push token from its argument.
 * getLocationService turns the location permission grants and the OS level into the code string
 * that callers pass in as locationService.
 */
package jp.ne.wi2.psa.service.facade.dto.regist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.appsflyer.AppsFlyerLib;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceDto extends BaseDto {

    /**
     * Read from the DEVICE_ID preference; empty when none was stored.
     */
    public String device_id;
    // OS種別
    public String os_type;
    // OSバージョン
    public String os_version;
    // 端末の機種名
    public String model;
    // アプリバージョン
    public String app_version;
    // アプリ内部バージョン
    public String app_version_internal;
    // アプリビルドバージョン
    public String build_version;
    // PUSH通知トークン
    public String push_token;
    // 端末ユニークID
    public String device_unique_id;
    // AppsFlyer ユニークID
    public String appsflyer_id;
    // BLEデバイスID
    public String ble_device_id;
    // 測位サービス
    public String location_service;
    // 測位サービスステータス "0":OFF "1":ON
    public String location_service_status;
    // PUSH通知受信許可フラグ
    public boolean push_notice;
    // アプリ内通知状態 "0":OFF　"1":ON
    public String app_notice;
    // 垣根フラグ "0": OFF"1": ON
    public String openroaming;
    // 品質改善フラグ
    public String quality_improvement;

    /**
     * Takes push_token from the PUSH_TOKEN preference, empty if absent; the four-argument
     * constructor takes it from the caller instead.
     */
    public DeviceDto(String locationService, boolean locationServiceStatus, boolean allowedPushReception) {

        Context context = PSAApp.getContext().getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        this.device_id              = pref.getString("DEVICE_ID", "");
        this.os_type                = "android";
        this.os_version             = android.os.Build.VERSION.RELEASE;
        // model holds Build.BRAND, the brand name, not Build.MODEL.
        this.model                  = android.os.Build.BRAND;
        // Version values are fixed literals here rather than read from the package, so they change
        // only when this code is edited.
        this.app_version            = "2.3.0";
        this.app_version_internal   = String.valueOf(610);
        this.build_version          = "";
        this.push_token             = pref.getString("PUSH_TOKEN", "");
        this.device_unique_id       = Settings.Secure.getString(PSAApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        this.appsflyer_id           = AppsFlyerLib.getInstance().getAppsFlyerUID(PSAApp.getContext());
        this.ble_device_id          = pref.getString("BLE_DEVICE_ID", "");
        this.location_service       = locationService;
        // Flags become "1" or "0" strings, except push_notice, which stays a boolean and
        // serializes as true or false.
        this.location_service_status = locationServiceStatus?"1":"0";
        this.push_notice            = allowedPushReception;
        // Defaults differ: in-app notification counts as on when unset, while the opt-out and
        // roaming flags count as off when unset.
        this.app_notice             = pref.getBoolean("SETTING_NOTIFICATION", true)?"1":"0";
        this.quality_improvement    = pref.getBoolean("SETTING_OPTOUT", false)?"1":"0";
        this.openroaming            = pref.getBoolean("SETTING_OPEN_ROAMING", false)?"1":"0";
    }

    /**
     * Same as the other constructor except push_token takes the argument as given, so a null
     * argument leaves push_token null.
     */
    public DeviceDto(String pushToken, String locationService, boolean locationServiceStatus, boolean allowedPushReception) {

        Context context = PSAApp.getContext().getApplicationContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        this.device_id              = pref.getString("DEVICE_ID", "");
        this.os_type                = "android";
        this.os_version             = android.os.Build.VERSION.RELEASE;
        this.model                  = android.os.Build.BRAND;
        this.app_version            = "2.3.0";
        this.app_version_internal   = String.valueOf(610);
        this.build_version          = "";
        this.push_token             = pushToken;
        this.device_unique_id       = Settings.Secure.getString(PSAApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        this.appsflyer_id           = AppsFlyerLib.getInstance().getAppsFlyerUID(PSAApp.getContext());
        this.ble_device_id          = pref.getString("BLE_DEVICE_ID", "");
        this.location_service       = locationService;
        this.location_service_status = locationServiceStatus?"1":"0";
        this.push_notice            = allowedPushReception;
        this.app_notice             = pref.getBoolean("SETTING_NOTIFICATION", true)?"1":"0";
        this.quality_improvement    = pref.getBoolean("SETTING_OPTOUT", false)?"1":"0";
        this.openroaming            = pref.getBoolean("SETTING_OPEN_ROAMING", false)?"1":"0";
    }

    /**
     * PUSH_TOKEN is saved from the argument, not from push_token; device_id, location and
     * notification fields are not saved here.
     */
    public void saveDeviceData(String token) {

        Context context = PSAApp.getContext().getApplicationContext();
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();

        pref.putString("OS_TYPE", this.os_type);
        pref.putString("OS_VERSION", this.os_version);
        pref.putString("MODEL", this.model);
        pref.putString("APP_VERSION", this.app_version);
        pref.putString("APP_VERSION_INTERNAL", this.app_version_internal);
        pref.putString("BUILD_VERSION", this.build_version);
        pref.putString("PUSH_TOKEN", token);
        pref.putString("DEVICE_UNIQUE_ID", this.device_unique_id);
        pref.putString("APPSFLYER_ID", this.appsflyer_id);
        pref.putString("BLE_DEVICE_ID", this.ble_device_id);
        // commit writes synchronously and blocks the calling thread until the preferences are
        // stored, unlike apply.
        pref.commit();
    }

    /**
     * 端末位置情報の権限状態とOSバージョンから測位サービスの設定値を取得
     *
     * @param isGrantedCoarseLocation
     * @param isGrantedFineLocation
     * @param isGrantedBackGroundLocationService
     * @return 測位サービスの設定値（"0"～"4"）
     */
    public static String getLocationService(boolean isGrantedCoarseLocation, boolean isGrantedFineLocation, boolean isGrantedBackGroundLocationService) {
        // The default "0" covers no usable grant, e.g. only coarse location granted on API 30 or
        // lower.
        String result = "0";
        // Above API 30, background takes priority: background plus fine gives "3", background
        // alone "4", fine without background "1", coarse alone "2".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            if (isGrantedBackGroundLocationService && isGrantedFineLocation) {
                result = "3";
            } else if (isGrantedBackGroundLocationService) {
                result = "4";
            } else if (isGrantedFineLocation) {
                result = "1";
            } else if (isGrantedCoarseLocation) {
                result = "2";
            }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R) {
            if (isGrantedBackGroundLocationService) {
                result = "3";
            } else if (isGrantedFineLocation) {
                result = "1";
            }
        } else if (isGrantedFineLocation) {
            result = "1";
        }
        return result;
    }
}
