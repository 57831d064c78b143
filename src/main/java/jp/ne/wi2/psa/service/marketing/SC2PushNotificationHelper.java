/*
 * Turns SC2 push payloads into SC2PushNotification objects and fetches past pushes from the
 * SC2Push library. Both getParseSc2Notification overloads read the same seven keys, one from a Map
 * and one from a Bundle. addSc2Data copies those seven keys from a Bundle into Intent extras under
 * the same names, so the extras of an intent built by it carry exactly what the Bundle overload
 * reads. getHistory hands SC2Push's history result to an SC2PushCallback as an SC2AdPushList.
 */
package jp.ne.wi2.psa.service.marketing;

import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.obnotia.sc2.HistoryLoadCallback;
import jp.obnotia.sc2.data.History;
import jp.obnotia.sc2.push.SC2Push;

import org.json.JSONObject;

public class SC2PushNotificationHelper{
    /**
     * Receives the outcome of getHistory: the wrapped history list on success, or the reason text
     * SC2Push reported on failure.
     */
    public interface SC2PushCallback {
        void onSuccess(SC2AdPushList list);
        void onFailed(String message);
    }

    private static final String LOG_TAG = SC2PushNotificationHelper.class.getSimpleName();

    // SC2プッシュ通知のキー
    private final String KEY_TITLE = "title";
    private final String KEY_BODY = "body";
    private final String KEY_IMAGE_URL = "image_url";
    private final String KEY_EVENT = "event";
    private final String KEY_CLICK_URL = "click_url";
    private final String KEY_BEACON_STOP_TIME = "ble_stop_time";
    /**
     * Same text as KEY_BODY, but it is looked up inside the JSON held under KEY_EVENT, not in the
     * top-level payload.
     */
    private final String KEY_EVENT_BODY = "body";
    private final String KEY_DATA_ID = "id";
    private final String KEY_DATA_DELIVERY_ID = "delivery_id";
    private final String KEY_DATA_SCHEDULE_ID = "schedule_id";
    /**
     * Unlike the other KEY_DATA_* keys, notice_id is read from the top level of the payload, not
     * from the event body.
     */
    private final String KEY_DATA_NOTICE_ID = "notice_id";

    /**
     * SC2PushNotificationHelper クラスインスタンスの定義
     */
    private static final SC2PushNotificationHelper instance = new SC2PushNotificationHelper();

    /**
     * コンストラクタ
     */
    public SC2PushNotificationHelper() { }

    /**
     * インスタンスを取得
     *
     * @return SC2PushNotificationHelper
     */
    public static SC2PushNotificationHelper getInstance() {
        return instance;
    }

    /**
     * プッシュ通知の履歴取得
     */
    private final static int COUNT = 20;
    /**
     * Requests history from SC2Push with COUNT (20) and true as arguments; the result arrives
     * through the anonymous HistoryLoadCallback, and with a null callback it is only logged.
     */
    public void getHistory(final SC2PushCallback callback) {
        SC2Push.getHistory(COUNT, true, new HistoryLoadCallback() {
            @Override
            public void onSuccess(History[] histories) {
                Log.d(LOG_TAG, "getHistory success.");
                // The raw History array is wrapped before delivery, so callers only deal with
                // SC2AdPushList.
                SC2AdPushList list = new SC2AdPushList(histories);

                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onFailed(String reason, Throwable throwable) {
                Log.d(LOG_TAG, String.format("getHistory failed: %s", reason));

                if (callback != null) {
                    // Only the reason string is passed on; the Throwable stays here.
                    callback.onFailed(reason);
                }
            }
        });
    }

    /**
     * SC2Push用インスタンス取得
     *
     * @param params Map<String, String>型 SC2Pushから取得データ
     * @return SC2PushNotification
     */
    public SC2PushNotification getParseSc2Notification(Map<String, String> params){

        // Stays null until the first known key is found, so a payload with none of the seven keys
        // yields null rather than an empty notification; each later branch creates the object only
        // if it is still null.
        SC2PushNotification sc2=null;
		/*
		 * ----------------------------------------
		 * SC2プッシュのデータを解析
		 * ----------------------------------------
		 */
        if(params.containsKey(KEY_TITLE)){
            // Title is checked first, so the object can be created here without a null check.
            sc2=new SC2PushNotification();
            // A key present with a null value still creates the object and sets the field to null.
            sc2.setTitle(params.get(KEY_TITLE));
        }
        if(params.containsKey(KEY_BODY)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setBody(params.get(KEY_BODY));
        }
        if(params.containsKey(KEY_IMAGE_URL)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setImageUrl(params.get(KEY_IMAGE_URL));
        }
        if(params.containsKey(KEY_CLICK_URL)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setClickUrl(params.get(KEY_CLICK_URL));
        }

        if(params.containsKey(KEY_BEACON_STOP_TIME)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setBeaconStopTime(params.get(KEY_BEACON_STOP_TIME));
        }

        if(params.containsKey(KEY_DATA_NOTICE_ID)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setNoticeId(params.get(KEY_DATA_NOTICE_ID));
        }

        // The event value is a JSON string whose nested body object supplies the three ids; e.g.
        // {"body":{"id":"1","delivery_id":"2","schedule_id":"3"}} sets id 1, delivery id 2 and
        // schedule id 3.
        if(params.containsKey(KEY_EVENT)){
            if(sc2==null)sc2=new SC2PushNotification();
            SC2PushNotification.NotificationEvent event= new SC2PushNotification.NotificationEvent();
            JSONObject json= JsonUtil.createJSONObject(params.get(KEY_EVENT));
            JSONObject body=JsonUtil.getObject(json,KEY_EVENT_BODY);
            event.setScheduleId(JsonUtil.getString(body,KEY_DATA_SCHEDULE_ID));
            event.setId(JsonUtil.getString(body,KEY_DATA_ID));
            event.setDeliveryId(JsonUtil.getString(body,KEY_DATA_DELIVERY_ID));
            sc2.setEvent(event);
        }
        return sc2;
    }

    /**
     * SC2Push用インスタンス取得
     *
     * @param params Bundle型 SC2Pushから取得データ
     * @return SC2PushNotification
     */
    public SC2PushNotification getParseSc2Notification(Bundle params){

        // A null Bundle returns null at once; otherwise parsing matches the Map overload key for
        // key.
        if(params==null) return null;

        SC2PushNotification sc2=null;
		/*
		 * ----------------------------------------
		 * SC2プッシュのデータを解析
		 * ----------------------------------------
		 */
        if(params.containsKey(KEY_TITLE)){
            sc2=new SC2PushNotification();
            // Bundle.getString returns null when the stored value is not a String, so such an
            // entry still creates the object but leaves the field null.
            sc2.setTitle(params.getString(KEY_TITLE));
        }
        if(params.containsKey(KEY_BODY)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setBody(params.getString(KEY_BODY));
        }
        if(params.containsKey(KEY_IMAGE_URL)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setImageUrl(params.getString(KEY_IMAGE_URL));
        }
        if(params.containsKey(KEY_CLICK_URL)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setClickUrl(params.getString(KEY_CLICK_URL));
        }

        if(params.containsKey(KEY_BEACON_STOP_TIME)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setBeaconStopTime(params.getString(KEY_BEACON_STOP_TIME));
        }

        if(params.containsKey(KEY_DATA_NOTICE_ID)){
            if(sc2==null)sc2=new SC2PushNotification();
            sc2.setNoticeId(params.getString(KEY_DATA_NOTICE_ID));
        }

        if(params.containsKey(KEY_EVENT)){
            if(sc2==null)sc2=new SC2PushNotification();
            SC2PushNotification.NotificationEvent event= new SC2PushNotification.NotificationEvent();
            // KEY_EVENT must be stored as a String here; the JSON is then read the same way as in
            // the Map overload.
            JSONObject json=JsonUtil.createJSONObject(params.getString(KEY_EVENT));
            JSONObject body=JsonUtil.getObject(json,KEY_EVENT_BODY);
            event.setScheduleId(JsonUtil.getString(body,KEY_DATA_SCHEDULE_ID));
            event.setId(JsonUtil.getString(body,KEY_DATA_ID));
            event.setDeliveryId(JsonUtil.getString(body,KEY_DATA_DELIVERY_ID));
            sc2.setEvent(event);
        }
        return sc2;
    }

    /**
     * SC2 Pushの必要項目を挿入
     * @param intent
     * @param bundle
     * @return Intent
     */
    public Intent addSc2Data(Intent intent, Bundle bundle){
        // A null bundle leaves the intent untouched; the same intent object is returned in every
        // case, with extras added in place.
        if(bundle!=null){
            if(bundle.containsKey(KEY_TITLE)){
                intent.putExtra(KEY_TITLE,bundle.getString(KEY_TITLE));
            }
            if(bundle.containsKey(KEY_BODY)){
                intent.putExtra(KEY_BODY,bundle.getString(KEY_BODY));
            }
            if(bundle.containsKey(KEY_IMAGE_URL)){
                intent.putExtra(KEY_IMAGE_URL,bundle.getString(KEY_IMAGE_URL));
            }
            if(bundle.containsKey(KEY_CLICK_URL)){
                intent.putExtra(KEY_CLICK_URL,bundle.getString(KEY_CLICK_URL));
            }

            if(bundle.containsKey(KEY_BEACON_STOP_TIME)){
                intent.putExtra(KEY_BEACON_STOP_TIME,bundle.getString(KEY_BEACON_STOP_TIME));
            }

            if(bundle.containsKey(KEY_DATA_NOTICE_ID)){
                intent.putExtra(KEY_DATA_NOTICE_ID,bundle.getString(KEY_DATA_NOTICE_ID));
            }

            if(bundle.containsKey(KEY_EVENT)){
                // The event JSON is copied as its raw string; it is parsed only when
                // getParseSc2Notification reads it.
                intent.putExtra(KEY_EVENT,bundle.getString(KEY_EVENT));
            }
        }
        return intent;
    }

    private void TEST_LOG(SC2PushNotification sc2){
    }
}
