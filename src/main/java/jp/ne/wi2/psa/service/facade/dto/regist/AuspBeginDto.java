package jp.ne.wi2.psa.service.facade.dto.regist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * AUSP認証DTO
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuspBeginDto extends BaseDto {

    // HTTPリダイレクションしてほしいURI
    public String redirect_uri;
}
