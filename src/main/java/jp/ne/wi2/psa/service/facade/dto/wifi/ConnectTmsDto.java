package jp.ne.wi2.psa.service.facade.dto.wifi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * TMS連携DTO (PUT feature/connect/tms): the VPN address and the Wi-Fi it runs over.
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConnectTmsDto extends BaseDto {

    // VPN接続IPアドレス
    public String ip;

    // 接続SSID
    public String ssid;

    public ConnectTmsDto(String ip, String ssid) {
        this.ip = ip;
        this.ssid = ssid;
    }
}
