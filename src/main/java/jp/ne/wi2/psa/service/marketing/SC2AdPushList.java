/*
 * Turns an SC2 History array into a list of display items, one SC2AdPush per History, in array
 * order. Each item copies its text and URL fields at construction and reduces the delivery date to
 * "yyyy/MM/dd". From that date it decides whether the item counts as new, meaning delivered today
 * or yesterday. The image bitmap starts out null and is filled in later through setImageBitmap.
 */
package jp.ne.wi2.psa.service.marketing;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.ne.wi2.psa.common.log.Log;
import jp.obnotia.sc2.data.History;

/**
 * SC2が渡すPUSH情報をヒモづけする
 */
public class SC2AdPushList {
    /**
     * Tag for error logging when a delivery date fails to parse.
     */
    private static String LOG_TAG = SC2AdPushList.class.getSimpleName();

    // 新着フラグON
    private static final String NEW_VALUE = "1";

    /**
     * Starts empty; the no-argument constructor leaves it empty, and the getter returns this same
     * list rather than a copy.
     */
    private ArrayList<SC2AdPush> noticeList = new ArrayList<SC2AdPush>();

    /**
     * @return noticeList
     */
    public ArrayList<SC2AdPush> getNoticeList() {
        return noticeList;
    }

    public SC2AdPushList() {
    }

    /**
     * A null array throws NullPointerException here.
     */
    public SC2AdPushList(History[] historys) {
        for (History history : historys) {
            noticeList.add(new SC2AdPush(history));
        }
    }
        /**
     * 広告Push情報クラス
     */
    public static class SC2AdPush {
        private String notificationlist_id;
        private String scheduleId;
        private String title;
        private String url_image;
        private String url_and;
        private String deliverydate;
        private String is_new;

        private Bitmap imageBitmap;
        /**
         * Each instance has its own formatter, so no SimpleDateFormat object is shared between
         * pushes.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        public SC2AdPush(History history) {
            this.notificationlist_id = history.getDeliveryId();
            this.scheduleId = String.valueOf(history.getScheduleId());
            this.title = history.getText();
            this.url_image = history.getImage_url();
            this.url_and = history.getClick_url();
            // Example: "YYYY-MM-DD hh:mm:ss" becomes "YYYY/MM/DD". An input shorter than ten
            // characters throws StringIndexOutOfBoundsException.
            this.deliverydate = history.getDeliveryDate().replaceAll("-", "/").substring(0, 10);
            // Must run after deliverydate is set, because isNewDate parses that field. The result
            // is fixed at construction time and does not change as the date moves on.
            this.is_new = isNewDate();
            this.imageBitmap = null;
        }

        /**
         * @return notice_id
         */
        public String getNotice_id() {
            return notificationlist_id;
        }

        /**
         * @return scheduleId
         */
        public String getScheduleId() {
            return scheduleId;
        }

        /**
         * @return title
         */
        public String getTitle() {
            return title;
        }

        /**
         * @return url_image
         */
        public String getImageUrl() {
            return url_image;
        }

        /**
         * @return url_and
         */
        public String getLpUrl() {
            return url_and;
        }
        /**
         * @return deliverydate
         */
        public String getDeliverydate() {
            return deliverydate;
        }

        /**
         * @return NEW_VALUE ? true : false
         */
        public boolean isNew() {
            // Only "1" counts as new; "0", and any parse failure, read as false.
            return NEW_VALUE.equals(is_new);
        }

        /**
         * @return imageBitmap
         */
        public Bitmap getImageBitmap() {
            return imageBitmap;
        }

        /**
         * @param imageBitmap セットする imageBitmap
         */
        public void setImageBitmap(Bitmap imageBitmap) {
            // Lets the caller attach the image once it has been loaded from getImageUrl.
            this.imageBitmap = imageBitmap;
        }

        /**
         * 「お知らせ」新着判断
         * 本日日付、本日から-1日日付の配信日を比較
         */
        private String isNewDate() {
            // Today and yesterday are formatted and parsed again, which cuts off the time of day,
            // so the comparisons below are by calendar day. If today is day D, a delivery on D or
            // D-1 gives "1", while one on D-2 or D+1 gives "0".
            String isNew = "0";
            Calendar calendar = Calendar.getInstance();
            Date todaydt = calendar.getTime();
            String today = sdf.format(todaydt);
            // -1日を計算
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            Date ago1dt = calendar.getTime();
            String ago1 = sdf.format(ago1dt);
            // 配信日付
            Date deliveryDate;
            try {
                deliveryDate = sdf.parse(this.deliverydate);
                Date todayDate = sdf.parse(today);
                Date ago1Date = sdf.parse(ago1);

                // 配信日付が-1日以降 　かつ　本日時点以前の場合
                if (deliveryDate.compareTo(ago1Date) >= 0 &&todayDate.compareTo(deliveryDate) >= 0) {
                    isNew = NEW_VALUE;
                }
            } catch (ParseException e) {
                // On a parse failure the item stays "0", so an unreadable date is never marked
                // new.
                Log.e(LOG_TAG, e.getMessage());
            }
            return isNew;
        }
    }
}
