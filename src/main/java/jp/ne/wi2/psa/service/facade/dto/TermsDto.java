/*
 * Carries one terms acceptance status as an int whose field name matches its JSON key; unknown
 * JSON properties are ignored.
 */
package jp.ne.wi2.psa.service.facade.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class TermsDto {

    public int terms_acceptance_status;

    public TermsDto(int status) {
        this.terms_acceptance_status = status;
    }
}
