/*
 * Parses a stamp API response's response code and push_type string, and maps that string to a
 * PushType constant each time getPushType is called.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

public class PoikatsuStampVo extends BaseApiResponseVo {

    public enum PushType {
        FIRST("first"),
        FULL("full"),
        NULL("null");

        private PushType(String text) {
            this.text = text;
        }

        private final String text;

        public String getString() {
            return text;
        }
    }

    /**
     * レスポンスコード
     */
    private String responseCode;
    public String getResponseCode() {
        return responseCode;
    }

    /** プッシュログの種別 */
    private String push_type;
    /**
     * Compares push_type case-sensitively with each constant's text: "full" gives FULL, while
     * "FULL", an unknown value or a null field gives NULL, as does the literal string "null".
     */
    public PushType getPushType() {
        for (PushType pushType : PushType.values()) {
            if (push_type == null) {
                return PushType.NULL;
            }
            if (pushType.getString().equals(push_type)) {
                return pushType;
            }
        }
        return PushType.NULL;
    }

    public PoikatsuStampVo(JSONObject base) {
        super(base);
        responseCode = JsonUtil.getString(base, "response_code");
        push_type = JsonUtil.getString(base, "push_type");
    }

}
