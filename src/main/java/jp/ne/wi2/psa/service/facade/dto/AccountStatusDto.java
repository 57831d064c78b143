/*
 * Builds the query string that selects which account status fields a request returns; the
 * no-argument constructor asks for a fixed default list and the List constructor for the caller's
 * own names.
 */
package jp.ne.wi2.psa.service.facade.dto;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AccountStatusDto {

    private String[] array;
    private String snsType;
    private String token;
    private String email;

    public AccountStatusDto(String email) {
        this.email = email;
    }

    public AccountStatusDto(String snsType, String token) {
        this.snsType = snsType;
        this.token = token;
    }

    public AccountStatusDto() {
        this.array = new String[]{"status", "user_id", "cancellation", "period", "payment_type", "email", "sns", "birthday", "gender", "permission", "service_domain", "menu_id", "del_flg", "plan_name", "agreement_info", "past_sales_agree", "trial_limit", "banner_type", "unread_message", "auid_link", "is_password", "macaddress_regist_max", "terms_acceptance_status"};
    }

    public AccountStatusDto(List<String> fields) {
        this.array = fields.toArray(new String[fields.size()]);
    }

    /**
     * Produces "?fields=" followed by the names joined with commas, so [status, email] gives
     * "?fields=status,email".
     */
    public String GenerateParameter() {
        StringBuilder criteria = new StringBuilder();

        criteria.insert(0, "?");
        criteria.append(String.format("fields=%s", TextUtils.join(",", array)));

        return criteria.toString();
    }
}
