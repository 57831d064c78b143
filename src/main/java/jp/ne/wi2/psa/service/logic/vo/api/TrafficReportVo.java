/*
 * Parses a traffic report API response into totals and a list of per-month entries. Each entry
 * holds a detail block with Wi-Fi traffic split into secure and other, VPN connect time, and lists
 * of use-date strings. The outer constructor builds the nested MonthlyTraffic and TrafficDetail
 * objects in one pass over the "monthly" array, so the whole tree is ready once it returns. The
 * target date is not read from the JSON; the caller passes it in with the response.
 */
package jp.ne.wi2.psa.service.logic.vo.api;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.service.logic.vo.base.BaseApiResponseVo;

import org.json.JSONObject;

public class TrafficReportVo extends BaseApiResponseVo {

    private String status_code;
    private Double sum_wifi_traffic;
    private int sum_vpn_connect_time;
    private ArrayList<MonthlyTraffic> monthlyTraffics;
    private Date targetDate;

    /**
     * The numeric totals pass 0.0 and 0 as the defaults to JsonUtil, and the status code comes
     * from the "response_code" key, not a "status_code" key.
     */
    public TrafficReportVo(Date targetDate, JSONObject json) {
        super(json);
        this.status_code = JsonUtil.getString(json, "response_code");
        this.sum_wifi_traffic = JsonUtil.getDouble(json, "sum_wifi_traffic", 0.0);
        this.sum_vpn_connect_time = JsonUtil.getInt(json, "sum_vpn_connect_time", 0);

        this.monthlyTraffics = new ArrayList<>();
        for (JSONObject monthly : JsonUtil.getObjectList(json, "monthly")) {
            this.monthlyTraffics.add(new MonthlyTraffic(monthly));
        }

        this.targetDate = targetDate;
    }

    /**
     * This is an inner, non-static class, so each instance is tied to an enclosing
     * TrafficReportVo; the outer constructor is what creates them. It does not call super(json),
     * so the base class runs its no-argument constructor.
     */
    public class MonthlyTraffic extends BaseApiResponseVo {

        private String month;
        private TrafficDetail detail;

        public MonthlyTraffic(JSONObject json) {
            this.month = JsonUtil.getString(json, "month");
            this.detail = new TrafficDetail(JsonUtil.getObject(json, "detail"));
        }

        public String getMonth() { return month; }
        public TrafficDetail getDetail() { return detail; }
    }

    public class TrafficDetail extends BaseApiResponseVo {

        private Double wifi_traffic_secure;
        private Double wifi_traffic_other;
        private List<String> wifi_use_date;
        private int vpn_connect_time;
        private List<String> vpn_use_date;

        public TrafficDetail(JSONObject json) {
            this.wifi_traffic_secure = JsonUtil.getDouble(json, "wifi_traffic_secure", 0.0);
            this.wifi_traffic_other = JsonUtil.getDouble(json, "wifi_traffic_other", 0.0);
            this.wifi_use_date = JsonUtil.getStringList(json, "wifi_use_date");
            this.vpn_connect_time = JsonUtil.getInt(json, "vpn_connect_time", 0);
            this.vpn_use_date = JsonUtil.getStringList(json, "vpn_use_date");
        }

        public Double getWifi_traffic_secure() { return wifi_traffic_secure; }
        public Double getWifi_traffic_other() { return wifi_traffic_other; }
        public List<String> getWifi_use_date() { return wifi_use_date; }
        public int getVpn_connect_time() { return vpn_connect_time; }
        public List<String> getVpn_use_date() { return vpn_use_date; }
    }

    public String getStatusCode() { return status_code; }
    public Double getSum_wifi_traffic() { return sum_wifi_traffic; }
    public int getSum_vpn_connect_time() { return sum_vpn_connect_time; }
    public ArrayList<MonthlyTraffic> getMonthlyTraffics() { return monthlyTraffics; }
    /**
     * When no target date was given, each call returns a new current-time Date, so two calls can
     * return different instants.
     */
    public Date getTargetDate() { return (this.targetDate != null) ? this.targetDate : new Date(); }
}
