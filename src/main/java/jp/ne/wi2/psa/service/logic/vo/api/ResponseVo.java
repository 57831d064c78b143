/*
 * Concrete response class that adds no fields, relying entirely on BaseApiResponseVo to handle the
 * JSON object.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

/**
 * 共通の処理を行うレスポンスクラス
 *
 */
public class ResponseVo extends BaseApiResponseVo {

    public ResponseVo(JSONObject base) {
        super(base);
    }
}
