package jp.ne.wi2.psa.service.facade.dto.wifi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * 設定変更DTO (POST feature/setting): the TMS and VPN (secure Wi-Fi) settings, named as the role
 * master names them.
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class SettingDto extends BaseDto {

    // TMS利用設定
    public boolean tms;

    // VPN利用設定
    public boolean secure_wifi;

    public SettingDto(boolean tms, boolean secureWifi) {
        this.tms = tms;
        this.secure_wifi = secureWifi;
    }
}
