/*
 * Builds the request body for the ad push history and log session report. The constructor fills
 * the fields known at creation from the default shared preferences and the trigger type. Callers
 * then fill the trigger-specific SSID or BLE fields through the setters, and call setDetected to
 * stamp the BLE reception time. getSessionId exposes the session ID generated in the constructor
 * so it can be reused after sending.
 */
package jp.ne.wi2.psa.service.facade.dto.push;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AdPushDto extends BaseDto {

    // OS種別
    public String os_type;
    // トリガー種別
    public int trigger_type;
    // トリガーキー
    public String trigger_key;
    // アプリバンドルID
    public String bundle_id;
    // SSID
    public String ssid;
    // BLEデバイスID
    public String ble_device_id;
    // BLEリージョン名
    public String ble_region_name;
    // BLE UUID
    public String ble_uuid;
    // BLE major
    public Integer ble_region_major;
    // BLE minor
    public Integer ble_region_minor;
    // スマートフォンがトリガー時にBLEを受信した時刻
    public String ble_detected;
    // 通知設定（0:OFF　1:ON）
    public String device_notice;
    // セッションID
    public String session_id;

    public AdPushDto(TriggerType triggerType) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // The notification setting defaults to on when the preference was never written, so
        // device_notice becomes "1" in that case.
        boolean notice  = pref.getBoolean("SETTING_NOTIFICATION", true);
        String deviceId = pref.getString("DEVICE_ID", "");
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMddHHmmss.SSS");

        this.os_type        = "android";
        this.trigger_type   = triggerType.type;
        this.device_notice  = notice?"1":"0";
        // The session ID is the stored device ID followed by the local time to the millisecond,
        // e.g. device ID abc gives abc, 14 date-time digits, a dot and 3 millisecond digits; with
        // no stored DEVICE_ID it is only the timestamp.
        this.session_id     = deviceId + sdf.format(new Date());
    }

    public void setTriggerKey(String triggerKey) {
        this.trigger_key = triggerKey;
    }

    public void setBundleId(String bundleId) {
        this.bundle_id = bundleId;
    }

    public void setBleDeviceId(String bleDeviceId) {
        this.ble_device_id = bleDeviceId;
    }

    public void setBleRegionName(String region) {
        this.ble_region_name = region;
    }

    public void setBleRegionMajor(Integer major) {
        this.ble_region_major = major;
    }

    public void setBleRegionMinor(Integer minor) {
        this.ble_region_minor = minor;
    }

    public void setBleUuid(String uuid) {
        this.ble_uuid = uuid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setDetected() {
        // Uses a slash-separated format unlike the session ID, and takes the time of this call, so
        // call it when the beacon is received rather than when sending.
        SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
        this.ble_detected = sdf.format(new Date());

    }

    public String getSessionId(){

        return this.session_id;
    }

    // トリガータイプ
    public enum TriggerType {
        /**
         * WIFI and BEACON are sent as trigger_type 0 and 1.
         */
        WIFI(0),
        BEACON(1);

        private final int type;

        TriggerType(int type) {
            this.type = type;
        }
    }
}
