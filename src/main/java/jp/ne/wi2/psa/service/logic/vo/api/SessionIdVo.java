/*
 * Reads a session id from the response and appends it to a page URL as a query parameter.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import org.json.JSONObject;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * セッションID取得レスポンス (feature/session): a session id to put on a web page's URL.
 */
public class SessionIdVo extends BaseApiResponseVo {

    private final String status_code;
    private final String session_id;

    public SessionIdVo(JSONObject base) {
        super(base);
        status_code = JsonUtil.getString(base, "response_code");
        session_id = JsonUtil.getString(base, "session_id");
    }

    public String getStatus_code() {
        return status_code;
    }

    /**
     * セッションIDを付与したURLを返します
     */
    public String getSessionIdUrl(String url) {
        // Uses & when the URL already has a query, and appends the id without URL encoding. For
        // example, a/b?x=1 gives a/b?x=1&session_id=S, and a/b gives a/b?session_id=S.
        return url + (url.contains("?") ? "&" : "?") + "session_id=" + session_id;
    }
}
