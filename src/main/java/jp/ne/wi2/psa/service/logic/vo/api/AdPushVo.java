/*
 * Wraps an ad-push API response, reading its response_code into statusCode and the ap_mac_list
 * string array into ApMacList once at construction and exposing both through getters.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import java.util.List;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

public class AdPushVo extends BaseApiResponseVo {

    public String getStatusCode() {
        return statusCode;
    }

    private String statusCode;

    public List<String> getApMacList() {
        return ApMacList;
    }

    private List<String> ApMacList;

    public AdPushVo(JSONObject base) {
        super(base);
        statusCode = JsonUtil.getString(base, "response_code");
        ApMacList = JsonUtil.getStringList(base, "ap_mac_list");
    }
}
