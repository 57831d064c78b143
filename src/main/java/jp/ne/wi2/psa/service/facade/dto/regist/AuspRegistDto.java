/*
 * Carries only the session ID in state for the AUSP registration call.
 */
package jp.ne.wi2.psa.service.facade.dto.regist;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jp.ne.wi2.psa.service.facade.dto.base.BaseDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuspRegistDto extends BaseDto {
    // セッションID
    public String state;
}
