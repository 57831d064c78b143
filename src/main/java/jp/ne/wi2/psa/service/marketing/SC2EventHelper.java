package jp.ne.wi2.psa.service.marketing;

import android.content.Intent;

import java.util.Collection;
import java.util.HashMap;

import jp.ne.wi2.psa.common.log.Log;
import jp.obnotia.sc2.EventCallback;
import jp.obnotia.sc2.SC2App;

/**
 * SC2イベントヘルパー
 */
public class SC2EventHelper {

    /**
     * Created eagerly and shared. The helper keeps no per-call state, so every caller uses this
     * instance.
     */
    private static final SC2EventHelper instance = new SC2EventHelper();
    private final static String LOG_TAG = SC2EventHelper.class.getSimpleName();

    /**
     * インスタンス取得
     * @return インスタンス
     */
    public static SC2EventHelper getInstance() {
        return instance;
    }

    /**
     * SC2イベント送信(パラメータ指定)
     * @param event 対象SC2イベント
     * @param paramName パラメータ名
     * @param paramValue パラメータ値
     */
    public void sendEvent(ISC2Event event, String paramName, String paramValue){
        // Logs before the checks, so dropped events still appear in the log. A null event throws
        // NullPointerException here.
        Log.d(LOG_TAG, String.format("sendEvent: %s", event.getName()));
        // A null parameter name or value drops the event without any callback or error.
        if(!event.isValid() || paramName == null || paramValue == null){
            return;
        }
        // The callback only logs, so callers of this overload get no result.
        SC2App.setEvent(event.getName(),paramName, paramValue, new EventCallback() {
            @Override
            public void onSuccess(boolean result) {
                Log.d(LOG_TAG, "setEvent success. result: " + result);
            }
            @Override
            public void onFailed(String errorContent, Throwable throwable) {
                Log.d(LOG_TAG, String.format("setEvent failed: %s", errorContent));
            }
        });
    }

    /**
     * SC2イベント送信(プッシュ通知)
     * @param intent プッシュ通知内容
     * @param event 対象SC2イベント
     */
    public void sendEvent(Intent intent, ISC2Event event){
        Log.d(LOG_TAG, String.format("sendEvent: %s", event.getName()));
        // A null intent drops the event.
        if(!event.isValid() || intent == null){
            return;
        }
        SC2App.setEvent(intent, event.getName(), new EventCallback() {
            @Override
            public void onSuccess(boolean result) {
                Log.d(LOG_TAG, "setEvent success. result: " + result);
            }
            @Override
            public void onFailed(String errorContent, Throwable throwable) {
                Log.d(LOG_TAG, String.format("setEvent failed: %s", errorContent));
            }
        });
    }

    /**
     * SC2カスタムイベント送信(パラメータなし)
     * @param event 対象SC2イベント
     */
    public void sendCustomEvent(ISC2Event event){
        Log.d(LOG_TAG, String.format("sendCustomEvent: %s", event.getName()));
        if(!event.isValid()){
            return;
        }
        String name = event.getName();
        SC2App.setCustomEvent(name, new EventCallback() {
            @Override
            public void onSuccess(boolean result) {
                Log.d(LOG_TAG, String.format("setCustomEvent(%s) success. result: %b", name, result));
            }
            @Override
            public void onFailed(String errorContent, Throwable throwable) {
                Log.d(LOG_TAG, String.format("setCustomEvent(%s) failed: %s", name, errorContent));
            }
        });
    }

    /**
     * SC2カスタムイベント送信(パラメータ指定)
     * @param event 対象SC2イベント
     * @param params パラメータ
     */
    public void sendCustomEvent(ISC2Event event, HashMap<String, Object> params){
        // No caller callback, so the result is only logged.
        sendCustomEvent(event, params, null);
    }

    /**
     * SC2カスタムイベント送信(パラメータ指定)
     * @param event 対象SC2イベント
     * @param params パラメータ
     * @param callback コールバック
     */
    public void sendCustomEvent(ISC2Event event, HashMap<String, Object> params, SC2EventCallback callback){
        Log.d(LOG_TAG, String.format("sendCustomEvent: %s", event.getName()));
        if(!event.isValid()){
            return;
        }
        String name = event.getName();
        // isValid is checked only on this path. Calling the String overload directly skips it.
        sendCustomEvent(name, params, callback);
    }

    /**
     * SC2カスタムイベント送信(パラメータ指定)
     * @param name 対象SC2イベント
     * @param params パラメータ
     * @param callback コールバック
     */
    public void sendCustomEvent(final String name, HashMap<String, Object> params, SC2EventCallback callback) {
        // Keys and values are copied into parallel arrays. A HashMap's keySet and values iterate
        // in the same order, so index i pairs each key with its value. Each value is passed in
        // its string form, and null values stay null. A null params map throws
        // NullPointerException.
        SC2App.setCustomEvent(name
            , params.keySet().toArray(new String[]{})
            , toStringArray(params.values()),
            new EventCallback() {
                @Override
                public void onSuccess(boolean result) {
                    Log.d(LOG_TAG, String.format("setCustomEvent(%s) success. result: %b", name, result));
                    if(callback != null)
                        callback.onSuccess(result);
                }
                @Override
                public void onFailed(String errorContent, Throwable throwable) {
                    // The Throwable is not passed on; the caller callback receives only the error
                    // text.
                    Log.d(LOG_TAG, String.format("setCustomEvent(%s) failed: %s", name, errorContent));
                    if(callback != null)
                        callback.onFailed(errorContent);
                }
            });
    }

    private static String[] toStringArray(Collection<Object> values) {
        String[] result = new String[values.size()];
        int i = 0;
        for (Object value : values) {
            result[i++] = value == null ? null : value.toString();
        }
        return result;
    }

    /**
     * SC2コールバック
     */
    public interface SC2EventCallback{
        /**
         * 成功時
         * @param result 成功可否
         */
        void onSuccess(Boolean result);
        /**
         * 失敗時
         * @param message エラーメッセージ
         */
        void onFailed(String message);
    }

}
