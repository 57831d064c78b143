/*
 * Parses a role list from an API response, keeping its size and the tms_init_value, tms and
 * secure_wifi strings of the first role only; each of the three Boolean methods returns false when
 * the list was empty.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import java.util.List;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

public class RoleMasterVo extends BaseApiResponseVo {

    /**
     * レスポンスコード
     */
    private String responseCode;

    public String getResponseCode() {
        return responseCode;
    }

    /** 件数 */
    private int count = 0;
    public int getCount() {
        return count;
    }

    /** TMS初期値 */
    private String initTms;

    /** TMS使用フラグ */
    private String tms;

    /** VPN使用フラグ */
    private String secureWifi;

    public RoleMasterVo(JSONObject base) {
        super(base);
        responseCode = JsonUtil.getString(base, "response_code");
        List<JSONObject> role = JsonUtil.getObjectList(base, "role");
        // Later roles are counted but their values are not read.
        if(role != null && role.size() != 0){
            count = role.size();
            initTms = JsonUtil.getString(role.get(0), "tms_init_value");
            tms = JsonUtil.getString(role.get(0), "tms");
            secureWifi = JsonUtil.getString(role.get(0), "secure_wifi");
        }
        else{
            count = 0;
        }
    }

    /**
     * True only when TMS is in use and tms_init_value is "1"; for example tms "2" with init "1"
     * gives true, while tms "1" gives false whatever the init value.
     */
    public Boolean getInitTms(){
        if(count <= 0){
            return false;
        }
        if(!useTms()){
            return false;
        }
        return initTms.equals("1");
    }

    public Boolean useTms(){
        if(count <= 0){
            return false;
        }
        return tms.equals("2");
    }

    public Boolean useVpn(){
        if(count <= 0){
            return false;
        }
        // secure_wifi "2" enables VPN; any other value gives false.
        return secureWifi.equals("2");
    }
}
