/*
 * Reads the notice detail response: the response code, and one Notice for each element of its list
 * array. Each Notice holds a title, message, link URL, action type and delivery date, all as
 * strings.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import org.json.JSONObject;

import java.util.ArrayList;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * お知らせ詳細レスポンス (feature/notice/detail): a JSON array, handed on as {"list":[...]}.
 */
public class NoticeInfoVo extends BaseApiResponseVo {

    private final String statusCode;
    private final ArrayList<Notice> noticeInfoList = new ArrayList<>();

    public NoticeInfoVo(JSONObject base) {
        super(base);
        // Read from the response_code key, though the field and its getter call it a status code.
        statusCode = JsonUtil.getString(base, "response_code");
        // Items keep the array's order. The list is built whatever the response code says.
        for (JSONObject item : JsonUtil.getObjectList(base, "list")) {
            noticeInfoList.add(new Notice(item));
        }
    }

    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Returns the live list, so a caller that changes it changes this object's list.
     */
    public ArrayList<Notice> getNoticeInfoList() {
        return noticeInfoList;
    }

    public static class Notice extends BaseApiResponseVo {
        private final String title;
        private final String message;
        private final String url;
        private final String actionType;
        private final String deliverydate;

        /**
         * Uses the no-argument base constructor and reads only the keys of its own array element.
         */
        public Notice(JSONObject json) {
            title = JsonUtil.getString(json, "title");
            message = JsonUtil.getString(json, "message");
            url = JsonUtil.getString(json, "url");
            actionType = JsonUtil.getString(json, "action_type");
            deliverydate = JsonUtil.getString(json, "deliverydate");
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getUrl() {
            return url;
        }

        public String getActionType() {
            return actionType;
        }

        public String getDeliverydate() {
            return deliverydate;
        }
    }
}
