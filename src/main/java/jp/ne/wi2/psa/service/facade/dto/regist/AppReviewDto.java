package jp.ne.wi2.psa.service.facade.dto.regist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

/**
 * アプリレビュー表示登録DTO (PUT account/app_review), for the same OS as the GET.
 **/
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppReviewDto extends BaseDto {

    // OS種別
    public String os_type = "android";
}
