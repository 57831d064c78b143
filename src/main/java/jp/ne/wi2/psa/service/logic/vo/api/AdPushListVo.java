/*
 * Turns SC2 History records into view objects for the ad notification list, one AdPushVo per
 * record, in array order. Each AdPushVo copies the record's texts and URLs and cuts the delivery
 * date down to a yyyy/MM/dd day. It flags the entry as new when that day is today or yesterday.
 * The image bitmap starts null, to be filled in later through setImageBitmap.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import android.graphics.Bitmap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;
import jp.obnotia.sc2.data.History;

/**
 * 広告通知リストVO
 */
@SuppressWarnings("unused")
public class AdPushListVo extends BaseApiResponseVo {

    private static String LOG_TAG = AdPushListVo.class.getSimpleName();

    /**
     * The is_new value that isNew() treats as new; isNewDate produces this or "0".
     */
    private static final String NEW_VALUE = "1";

    private ArrayList<AdPushVo> noticeList;

    public AdPushListVo() {
        noticeList = new ArrayList<AdPushVo>();
    }

    public AdPushListVo(History[] histories) {
        noticeList = new ArrayList<AdPushListVo.AdPushVo>();
        for(History h : histories) {
            noticeList.add(new AdPushVo(h));
        }
    }

    public static class AdPushVo extends BaseApiResponseVo {

        private String notificationlist_id;
        private String scheduleId;
        private String title;
        private String url_image;
        private String url_and;
        private String deliverydate;
        private String is_new;
        private Bitmap imageBitmap;

        /**
         * One formatter per item, used both to format and to parse whole days with no time part.
         */
        private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

        public AdPushVo(History history) {
            notificationlist_id = history.getDeliveryId();
            scheduleId = String.valueOf(history.getScheduleId());
            title = history.getText();
            url_image = history.getImage_url();
            url_and = history.getClick_url();
            // A delivery date shaped YYYY-MM-DD hh:mm:ss becomes YYYY/MM/DD hh:mm:ss and is then
            // cut to its first ten characters, YYYY/MM/DD. A shorter string throws from substring.
            deliverydate = history.getDeliveryDate().replaceAll("-","/").substring(0,10);
            // Must come after deliverydate is set, because isNewDate parses it.
            is_new = isNewDate();
            imageBitmap = null;
        }

        public boolean isNew() {
            return NEW_VALUE.equals(is_new);
        }

        /**
         * Builds today's and yesterday's dates and checks yesterday <= delivery <= today. A
         * delivery yesterday equals pDay and gives "1". Two days ago, or a future day, gives "0".
         * An unparsable date also gives "0".
         */
        private String isNewDate() {
            String ret = "0";
            Calendar cal = Calendar.getInstance();
            Date d1 = cal.getTime();
            String nowDate = sdf.format(d1);

            // Calendar.add carries across month and year ends, so on the first of January this
            // gives the last day of the previous year.
            cal.add(Calendar.DAY_OF_YEAR, -1);
            Date d2 = cal.getTime();
            String previousDate = sdf.format(d2);
            try {
                Date dlvDate = sdf.parse(deliverydate);
                // Re-parsing the formatted strings drops the time of day, so all three dates
                // compare at midnight.
                Date toDay = sdf.parse(nowDate);
                Date pDay = sdf.parse(previousDate);
                if (dlvDate.compareTo(pDay) >= 0 && toDay.compareTo(dlvDate) >= 0) {
                    ret = "1";
                }
            } catch(ParseException e) {
                Log.e(LOG_TAG, e.getMessage());
                return "0";
            }
            return ret;
        }
        public String getDeliverydate() {
            return deliverydate;
        }
        public Bitmap getImageBitmap() {
            return imageBitmap;
        }
        public String getImageUrl() {
            return url_image;
        }
        public String getLpUrl() {
            return url_and;
        }
        public String getNotice_id() {
            return notificationlist_id;
        }
        public String getScheduleId() {
            return scheduleId;
        }
        public String getTitle() {
            return title;
        }
        public void setImageBitmap(Bitmap bitmap) {
            this.imageBitmap = bitmap;
        }
    }

    public ArrayList<AdPushVo> getNoticeList() {
        return noticeList;
    }
}
