/*
 * Holds Wi-Fi signal-control settings from an API response: switches for signal checking and 5 GHz
 * priority, a default level, five connect and five disconnect RSSI levels, and a connect control
 * time. Every value is final and set once in the constructor from the top-level JSON object; each
 * numeric one has an app integer resource passed as its default argument. The getters only expose
 * these values, and toString prints all of them.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

public class FringeSettingVo extends BaseApiResponseVo {

    /** レスポンスコード */
    private final String responseCode;

    /** 信号レベル判定をするか */
    private final boolean signalCheckSwitch;

    /** 5Ghz優先にするか */
    private final boolean prioritize5GSwitch;

    /** デフォルトの信号チェックレベル */
    private final int defaultLevel;

    /** 接続判定レベル1 */
    private final int rssiConnectLevel1;

    /** 接続判定レベル2 */
    private final int rssiConnectLevel2;

    /** 接続判定レベル3 */
    private final int rssiConnectLevel3;

    /** 接続判定レベル4 */
    private final int rssiConnectLevel4;

    /** 接続判定レベル5 */
    private final int rssiConnectLevel5;

    /** 切断判定レベル1 */
    private final int rssiDisconnectLevel1;

    /** 切断判定レベル2 */
    private final int rssiDisconnectLevel2;

    /** 切断判定レベル3 */
    private final int rssiDisconnectLevel3;

    /** 切断判定レベル4 */
    private final int rssiDisconnectLevel4;

    /** 切断判定レベル5 */
    private final int rssiDisconnectLevel5;


    /**
     * WiFi接続コントロールタイマーの時間
     */
    private final int connectControlTime;

    /**
     * Lists every field, including both RSSI level series, so a logged instance shows each parsed
     * or defaulted value side by side.
     */
    @Override
    public String toString() {
        return "FringeSettingVo{" +
                "responseCode='" + responseCode + '\'' +
                ", signalCheckSwitch=" + signalCheckSwitch +
                ", prioritize5GSwitch=" + prioritize5GSwitch +
                ", defaultLevel=" + defaultLevel +
                ", rssiConnectLevel1=" + rssiConnectLevel1 +
                ", rssiConnectLevel2=" + rssiConnectLevel2 +
                ", rssiConnectLevel3=" + rssiConnectLevel3 +
                ", rssiConnectLevel4=" + rssiConnectLevel4 +
                ", rssiConnectLevel5=" + rssiConnectLevel5 +
                ", rssiDisconnectLevel1=" + rssiDisconnectLevel1 +
                ", rssiDisconnectLevel2=" + rssiDisconnectLevel2 +
                ", rssiDisconnectLevel3=" + rssiDisconnectLevel3 +
                ", rssiDisconnectLevel4=" + rssiDisconnectLevel4 +
                ", rssiDisconnectLevel5=" + rssiDisconnectLevel5 +
                ", connectControlTime=" + connectControlTime +
                '}';
    }

    public FringeSettingVo(JSONObject base) {
        super(base);
        // response_code is read from the same top-level object as every setting; there is no
        // nested data object here.
        responseCode = JsonUtil.getString(base, "response_code");
        // The two switches are read with no default argument, unlike each numeric value below.
        signalCheckSwitch = JsonUtil.getBoolean(base, "signal_check_switch");
        // The 5 GHz switch comes from the key 5ghz_priority_switch, whose spelling differs from
        // the field name.
        prioritize5GSwitch = JsonUtil.getBoolean(base, "5ghz_priority_switch");

        // The default level uses the platform-specific key default_level_android, with the
        // default_level resource passed as JsonUtil.getInt's default argument.
        defaultLevel = JsonUtil.getInt(base, "default_level_android", ResourceUtil.getInteger(R.integer.default_level));
        // Connect levels 1 to 5 each pair an rssi_connect_levelN key with its own
        // default_connect_levelN resource, so the response can supply any one level while the
        // others keep their resource values.
        rssiConnectLevel1 = JsonUtil.getInt(base, "rssi_connect_level1", ResourceUtil.getInteger(R.integer.default_connect_level1));
        rssiConnectLevel2 = JsonUtil.getInt(base, "rssi_connect_level2", ResourceUtil.getInteger(R.integer.default_connect_level2));
        rssiConnectLevel3 = JsonUtil.getInt(base, "rssi_connect_level3", ResourceUtil.getInteger(R.integer.default_connect_level3));
        rssiConnectLevel4 = JsonUtil.getInt(base, "rssi_connect_level4", ResourceUtil.getInteger(R.integer.default_connect_level4));
        rssiConnectLevel5 = JsonUtil.getInt(base, "rssi_connect_level5", ResourceUtil.getInteger(R.integer.default_connect_level5));
        // Disconnect levels follow the same pattern with rssi_disconnect_levelN keys and
        // default_disconnect_levelN resources, giving each connect level a disconnect level with
        // the same number.
        rssiDisconnectLevel1 = JsonUtil.getInt(base, "rssi_disconnect_level1", ResourceUtil.getInteger(R.integer.default_disconnect_level1));
        rssiDisconnectLevel2 = JsonUtil.getInt(base, "rssi_disconnect_level2", ResourceUtil.getInteger(R.integer.default_disconnect_level2));
        rssiDisconnectLevel3 = JsonUtil.getInt(base, "rssi_disconnect_level3", ResourceUtil.getInteger(R.integer.default_disconnect_level3));
        rssiDisconnectLevel4 = JsonUtil.getInt(base, "rssi_disconnect_level4", ResourceUtil.getInteger(R.integer.default_disconnect_level4));
        rssiDisconnectLevel5 = JsonUtil.getInt(base, "rssi_disconnect_level5", ResourceUtil.getInteger(R.integer.default_disconnect_level5));
        // The control timer value comes from connect_control_time, with the
        // wifi_connect_control_time resource as its default argument.
        connectControlTime = JsonUtil.getInt(base, "connect_control_time", ResourceUtil.getInteger(R.integer.wifi_connect_control_time));
    }

    public String getResponseCode() {
        return responseCode;
    }

    public boolean isSignalCheckSwitch() {
        return signalCheckSwitch;
    }

    public boolean isPrioritize5GSwitch() {
        return prioritize5GSwitch;
    }

    /**
     * Returns the value read through default_level_android, not through a key named default_level.
     */
    public int getDefaultLevel() {
        return defaultLevel;
    }

    public int getRssiConnectLevel1() {
        return rssiConnectLevel1;
    }

    public int getRssiConnectLevel2() {
        return rssiConnectLevel2;
    }

    public int getRssiConnectLevel3() {
        return rssiConnectLevel3;
    }

    public int getRssiConnectLevel4() {
        return rssiConnectLevel4;
    }

    public int getRssiConnectLevel5() {
        return rssiConnectLevel5;
    }

    public int getRssiDisconnectLevel1() {
        return rssiDisconnectLevel1;
    }

    public int getRssiDisconnectLevel2() {
        return rssiDisconnectLevel2;
    }

    public int getRssiDisconnectLevel3() {
        return rssiDisconnectLevel3;
    }

    public int getRssiDisconnectLevel4() {
        return rssiDisconnectLevel4;
    }

    public int getRssiDisconnectLevel5() {
        return rssiDisconnectLevel5;
    }

    public int getConnectControlTime() {
        return connectControlTime;
    }
}
