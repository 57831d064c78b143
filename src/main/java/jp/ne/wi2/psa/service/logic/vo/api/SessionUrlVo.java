/*
 * Reads a response code and a ready page URL from the response into final strings, both set once
 * in the constructor.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import org.json.JSONObject;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * セッションURL取得レスポンス (account/sessionurl): the web page URL, already signed in.
 */
public class SessionUrlVo extends BaseApiResponseVo {

    private final String status_code;
    private final String url;

    public SessionUrlVo(JSONObject base) {
        super(base);
        status_code = JsonUtil.getString(base, "response_code");
        // getUrl returns this unchanged; unlike SessionIdVo, nothing is appended to it here.
        url = JsonUtil.getString(base, "url");
    }

    public String getStatus_code() {
        return status_code;
    }

    public String getUrl() {
        return url;
    }
}
