/*
 * Assembles a usage report over a window of months ending at a target month, built from
 * TrafficReportVo totals and its monthly entries converted to TrafficItemVo, and makes it
 * Parcelable. getTrafficItems lines the raw monthly items up against each month of the window and
 * fills gaps with empty placeholders. getWifiUseDate and getVpnUseDate instead merge dates across
 * all raw items, regardless of the window. The windowed list is cached and not parceled, so it is
 * rebuilt on first access after unparceling.
 */
package jp.ne.wi2.psa.service.logic.vo.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.service.logic.vo.api.TrafficReportVo;

public class UsageReportVo implements Parcelable {

    private final Date targetMonth;
    private final int period;
    private final Double wifiTraffic;
    private final int vpnConnectTime;
    private final ArrayList<TrafficItemVo> trafficItems;
    private ArrayList<TrafficItemVo> monthlyTrafficItems;

    /**
     * Must mirror writeToParcel's order: target month as Serializable, period, Wi-Fi total, VPN
     * time, then the item array. Entries that are not TrafficItemVo are skipped.
     */
    protected UsageReportVo(Parcel in) {
        targetMonth = (Date) in.readSerializable();
        period = in.readInt();
        wifiTraffic = in.readDouble();
        vpnConnectTime = in.readInt();
        trafficItems = new ArrayList<>();

        for (Parcelable parcelable: in.readParcelableArray(getClass().getClassLoader())) {
            if (parcelable instanceof TrafficItemVo) {
                trafficItems.add((TrafficItemVo) parcelable);
            }
        }
    }

    public UsageReportVo(Date targetMonth, int period, TrafficReportVo trafficReportVo) {
        this.targetMonth = targetMonth;
        this.period = period;
        this.trafficItems = new ArrayList<>();
        this.wifiTraffic = trafficReportVo.getSum_wifi_traffic();
        this.vpnConnectTime = trafficReportVo.getSum_vpn_connect_time();

        for (TrafficReportVo.MonthlyTraffic monthly : trafficReportVo.getMonthlyTraffics()) {
            trafficItems.add(new TrafficItemVo(monthly));
        }
    }

    /**
     * Empty report: period is 0, so getTrafficItems returns an empty list.
     */
    public UsageReportVo() {
        this.targetMonth = new Date();
        this.period = 0;
        this.wifiTraffic = 0.0;
        this.vpnConnectTime = 0;
        this.trafficItems = new ArrayList<>();
    }

    public static final Creator<UsageReportVo> CREATOR = new Creator<UsageReportVo>() {
        @Override
        public UsageReportVo createFromParcel(Parcel in) {
            return new UsageReportVo(in);
        }

        @Override
        public UsageReportVo[] newArray(int size) {
            return new UsageReportVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int length = trafficItems.size();
        TrafficItemVo[] array = new TrafficItemVo[length];

        for (int index = 0; index < length; index ++) {
            array[index] = trafficItems.get(index);
        }

        parcel.writeSerializable(targetMonth);
        parcel.writeInt(period);
        parcel.writeDouble(wifiTraffic);
        parcel.writeInt(vpnConnectTime);
        parcel.writeParcelableArray(array, 0);
    }

    public Date getTargetMonth() { return targetMonth; }
    public int getPeriod() { return period; }
    public Double getWifiTraffic() { return wifiTraffic; }
    public int getVpnConnectTime() { return vpnConnectTime; }

    public ArrayList<TrafficItemVo> getTrafficItems() {
        // The list is built once; later changes to trafficItems do not alter the returned list.
        if (monthlyTrafficItems != null) return monthlyTrafficItems;

        monthlyTrafficItems = new ArrayList<>();

        // Offsets run from -(period-1) up to 0, oldest first. With period 3 they are -2, -1 and 0,
        // so the list covers two months before targetMonth through targetMonth itself.
        for (int i = 0; i < period; i++) {
            Date date = DateUtil.addMonth(targetMonth, i - (period - 1));
            TrafficItemVo item = getTrafficItemAtMonth(date);

            if (item == null) {
                item = new TrafficItemVo(date);
            }

            // This sets monthDate on the same object held in trafficItems, not on a copy.
            item.monthDate = date;
            monthlyTrafficItems.add(item);
        }

        return monthlyTrafficItems;
    }

    /**
     * Collects from every raw item in trafficItems order, including months outside the period
     * window.
     */
    public ArrayList<Date> getWifiUseDate() {
        ArrayList<Date> wifiUseDate = new ArrayList<>();

        for(TrafficItemVo trafficItemVo : trafficItems) {
            wifiUseDate.addAll(trafficItemVo.getWifiUseDate());
        }

        return wifiUseDate;
    }

    public ArrayList<Date> getVpnUseDate() {
        ArrayList<Date> vpnUseDate = new ArrayList<>();

        for(TrafficItemVo trafficItemVo : trafficItems) {
            vpnUseDate.addAll(trafficItemVo.getVpnUseDate());
        }

        return vpnUseDate;
    }

    public TrafficItemVo getTrafficItemAtMonth(Date month) {
        for (TrafficItemVo trafficItemVo : trafficItems) {
            // Matches by "yyyy-MM" text, so any day within the month finds the item. The first
            // match wins, and null means no entry for that month.
            if (DateUtil.format(month, "yyyy-MM").equals(trafficItemVo.getMonth())) {
                return trafficItemVo;
            }
        }

        return null;
    }
}
