package jp.ne.wi2.psa.service.facade.dto.regist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * 解約DTO (PUT account/cancellation)
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccountCancellationDto extends BaseDto {

    // 解約種別
    public String type;

    // 解約モード
    public String mode;
}
