/*
 * Sends a poikatsu stamp to the server and, on success, raises a local notification. addStamp
 * returns quietly when there is no network connection; otherwise callPoikatsuStampApi sends a WIFI
 * stamp through ApiAccessorImpl and handles the reply in a MainThreadCallback.
 */
package jp.ne.wi2.psa.service.poikatsu;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.NetworkUtil;
import jp.ne.wi2.psa.common.util.NotificationUtil;
import jp.ne.wi2.psa.service.facade.dto.poikatsu.PoikatsuStampDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.PoikatsuStampVo;

import org.json.JSONObject;

public class StampManager {

    private static final String LOG_TAG =  StampManager.class.getSimpleName();

    private static StampManager instance = new StampManager();
    public static StampManager getInstance() { return instance; }
    private StampManager() { }

    public void addStamp(String stampId) {
        Log.d(LOG_TAG, "addStamp | " + stampId);

        // Offline calls are dropped here, with no queue and no retry.
        if(!NetworkUtil.isConnectedNetwork()) {
            return;
        }

        callPoikatsuStampApi();
    }

    private void callPoikatsuStampApi() {
        PoikatsuStampDto poikatsuStampDto = new PoikatsuStampDto(PoikatsuStampDto.StampId.WIFI);

        ApiAccessorImpl.getInstance().callPoikatsuStampApi(poikatsuStampDto, new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                PoikatsuStampVo vo = new PoikatsuStampVo(jsonObject);

                String responseCode = vo.getResponseCode();
                // Any response code other than the text "200" is only logged and shows no
                // notification; on "200" the push type from the response decides which local
                // notification is sent.
                if(!responseCode.equals("200")) {
                    Log.d(LOG_TAG, "callPoikatsuStampApi onFail. code: " + responseCode);
                    return;
                }

                NotificationUtil.sendPoikatsuLocalPush(vo.getPushType());
            }

            @Override
            public void onFail(Exception e) {
                // Request failures are only logged; the exception goes no further.
                Log.d(LOG_TAG, "callPoikatsuStampApi onFail.");
            }
        });
    }
}
