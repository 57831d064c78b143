/*
 * Reads the notice list response into NoticeVo items, each keeping its read state in read_flg,
 * where "1" means read. An item flagged pre_flg is marked read as it is built when the pref
 * FIRST_NOTIFICATION_READ is "1"; every other item keeps the server's read_flg. The no-argument
 * constructor gives an empty list and an empty status code.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import android.preference.PreferenceManager;

import org.json.JSONObject;

import java.util.ArrayList;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * お知らせ一覧レスポンス (feature/notice): a JSON array, handed on as {"list":[...]}. A notice
 * with pre_flg has no detail on the server; its read state is the pref FIRST_NOTIFICATION_READ.
 */
public class NoticeListVo extends BaseApiResponseVo {

    /**
     * Starts as "", so an instance built without a response returns "" rather than null.
     */
    private String statusCode = "";
    private final ArrayList<NoticeVo> noticeList = new ArrayList<>();

    public NoticeListVo() {
    }

    public NoticeListVo(JSONObject base) {
        super(base);
        statusCode = JsonUtil.getString(base, "response_code");
        for (JSONObject item : JsonUtil.getObjectList(base, "list")) {
            noticeList.add(new NoticeVo(item));
        }
    }

    public String getStatusCode() {
        return statusCode;
    }

    public ArrayList<NoticeVo> getNoticeList() {
        return noticeList;
    }

    public static class NoticeVo extends BaseApiResponseVo {
        private final String notice_id;
        private final String title;
        private final String deliverydate;
        /**
         * Not final, because readAsMark changes it after construction.
         */
        private String read_flg;
        private final boolean pre_flg;

        public NoticeVo(JSONObject json) {
            notice_id = JsonUtil.getString(json, "notice_id");
            title = JsonUtil.getString(json, "title");
            deliverydate = JsonUtil.getString(json, "deliverydate");
            read_flg = JsonUtil.getString(json, "read_flg");
            pre_flg = JsonUtil.getBoolean(json, "pre_flg");
            // For such a notice, only local state is checked here. The server's read_flg is
            // overridden when the pref is "1" and kept otherwise.
            if (pre_flg && "1".equals(PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext())
                    .getString("FIRST_NOTIFICATION_READ", ""))) {
                // Because this runs in the constructor, the item is already read when the list is
                // handed on.
                readAsMark();
            }
        }

        public String getNotice_id() {
            return notice_id;
        }

        public String getTitle() {
            return title;
        }

        public String getDeliverydate() {
            return deliverydate;
        }

        public String getRead_flg() {
            return read_flg;
        }

        public boolean getPre_flg() {
            return pre_flg;
        }

        /**
         * 既読にします
         */
        public void readAsMark() {
            // Changes only this object. Nothing is saved or sent, so the mark is lost when the
            // list is rebuilt from a response.
            read_flg = "1";
        }
    }
}
