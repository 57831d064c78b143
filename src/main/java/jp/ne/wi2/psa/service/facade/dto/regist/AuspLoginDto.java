package jp.ne.wi2.psa.service.facade.dto.regist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/* *
 * AUSPログインDto
 * */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuspLoginDto extends BaseDto {

    // AUSP発行の認可コード
    public String code;
    // セッションID
    public String state;
}
