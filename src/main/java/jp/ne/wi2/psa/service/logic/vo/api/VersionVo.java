package jp.ne.wi2.psa.service.logic.vo.api;

import org.json.JSONObject;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * アプリバージョン情報レスポンス (feature/version): the version the app requires ("x.y.z") and
 * whether updating is forced ("force") or optional.
 */
public class VersionVo extends BaseApiResponseVo {

    public String mResponseCode;
    public String mRequiredVersion;
    public String mUpdateType;

    public VersionVo(JSONObject base) {
        super(base);
        mResponseCode = JsonUtil.getString(base, "response_code");
        mRequiredVersion = JsonUtil.getString(base, "required_version");
        mUpdateType = JsonUtil.getString(base, "update_type");
    }
}
