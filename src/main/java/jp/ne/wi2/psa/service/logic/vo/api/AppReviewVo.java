/*
 * Reads the review-prompt response into three strings: the display flag, plus the title and text
 * of the message to show with it.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import org.json.JSONObject;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * アプリレビュー表示判定レスポンス (account/app_review): whether to ask for a review ("1") and the
 * message to show.
 */
public class AppReviewVo extends BaseApiResponseVo {

    public String display;
    public String causeMessageTitle;
    public String causeMessage;

    public AppReviewVo(JSONObject base) {
        super(base);
        // Kept as the raw string, so callers compare it with "1" themselves instead of getting a
        // boolean.
        display = JsonUtil.getString(base, "display");
        causeMessageTitle = JsonUtil.getString(base, "cause_message_title");
        causeMessage = JsonUtil.getString(base, "cause_message");
    }

    public String getDisplay() {
        return display;
    }

    public String getCauseMessageTitle() {
        return causeMessageTitle;
    }

    public String getCauseMessage() {
        return causeMessage;
    }
}
