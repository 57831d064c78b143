/*
 * Turns the response's list array into DeviceInfoVo items in array order. Each item holds a device
 * number and a device id, both read as strings.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import org.json.JSONObject;

import java.util.ArrayList;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

/**
 * 端末情報一覧レスポンス (account/deviceInfo): the account's devices, a JSON array that
 * MainThreadCallback hands on as {"list":[...]}.
 */
public class DeviceInfoListVo extends BaseApiResponseVo {

    private final ArrayList<DeviceInfoVo> deviceInfoList = new ArrayList<>();

    public DeviceInfoListVo(JSONObject base) {
        super(base);
        // Each array element becomes one item, and the items keep the array's order.
        for (JSONObject item : JsonUtil.getObjectList(base, "list")) {
            deviceInfoList.add(new DeviceInfoVo(item));
        }
    }

    /**
     * Returns the live list, so changes made by a caller show up in this object.
     */
    public ArrayList<DeviceInfoVo> getDeviceInfoList() {
        return deviceInfoList;
    }

    public static class DeviceInfoVo extends BaseApiResponseVo {
        // 端末番号
        private final String id;
        // 端末ID
        private final String deviceId;

        /**
         * Uses the no-argument base constructor, as list items do, and reads only its own two
         * keys.
         */
        public DeviceInfoVo(JSONObject json) {
            id = JsonUtil.getString(json, "id");
            deviceId = JsonUtil.getString(json, "device_id");
        }

        public String getId() {
            return id;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
