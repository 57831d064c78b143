package jp.ne.wi2.psa.service.logic.vo.base;

import org.json.JSONObject;

/**
 * Base of the API response values. Each subclass reads its own keys from the response JSON
 * (which MainThreadCallback has given a response_code); list items use the no-argument form.
 */
public class BaseApiResponseVo {

    public BaseApiResponseVo() {
    }

    public BaseApiResponseVo(JSONObject base) {
    }
}
