package jp.ne.wi2.psa.service.facade.dto.wifi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * Wi-Fi登録DTO (PUT/PATCH feature/wifi)
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class WifiDto extends BaseDto {
}
