/*
 * Reads the response code and the interstitial ad share from an API response, deriving the
 * rewarded ad share as the remainder of 100.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

public class PoikatsuMasterVo extends BaseApiResponseVo {

    /**
     * レスポンスコード
     */
    private String responseCode;
    public String getResponseCode() {
        return responseCode;
    }

    /**
     * インタースティシャル広告の割合
     */
    private int interstitialAds_rate;
    public int getInterstitialAdsRate() {
        return this.interstitialAds_rate;
    }

    private int rewardedAds_rate;
    public int getRewardedAdsRate() {
        return this.rewardedAds_rate;
    }

    public PoikatsuMasterVo(JSONObject base) {
        super(base);
        responseCode = JsonUtil.getString(base, "response_code");

        // リワード広告の割合は残り
        this.interstitialAds_rate = JsonUtil.getInt(base, "interstitialAds_rate", 0);
        // For example, interstitialAds_rate 30 gives a rewarded rate of 70, and a missing key read
        // as 0 gives 100; the result is not clamped to any range.
        this.rewardedAds_rate = 100 - interstitialAds_rate;
    }
}
