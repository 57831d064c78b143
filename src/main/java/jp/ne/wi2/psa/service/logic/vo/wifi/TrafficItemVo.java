/*
 * Holds one month of traffic data in Parcelable form for passing between Android components: the
 * month as a "yyyy-MM" string, secure and other Wi-Fi traffic, VPN connect time, and two lists of
 * use-date strings. It can be built from a TrafficReportVo.MonthlyTraffic, as an empty placeholder
 * for a given month, or back from a Parcel. The Date lists are parsed lazily from the strings on
 * first request and then cached. They and monthDate are not written to the Parcel, so a restored
 * item re-derives the lists and has no monthDate until UsageReportVo sets it.
 */
package jp.ne.wi2.psa.service.logic.vo.wifi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.service.logic.vo.api.TrafficReportVo;

/**
 * monthly情報
 */
public class TrafficItemVo implements Parcelable {
    private final String DATE_FORMAT = "yyyy-MM-dd";

    String month = "";
    Double wifiSecuritySpot = 0.0;
    Double wifiOtherSpot = 0.0;
    List<String> wifiUseDateString = new ArrayList<>();
    int vpnConnectTime = 0;
    List<String> vpnUseDateString = new ArrayList<>();

    ArrayList<Date> wifiUseDate;
    ArrayList<Date> vpnUseDate;
    /**
     * Set by UsageReportVo.getTrafficItems, not by any constructor here.
     */
    Date monthDate;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each Double is preceded by a
     * presence byte, where 0 means null.
     */
    protected TrafficItemVo(Parcel in) {
        month = in.readString();
        if (in.readByte() == 0) {
            wifiSecuritySpot = null;
        } else {
            wifiSecuritySpot = in.readDouble();
        }
        if (in.readByte() == 0) {
            wifiOtherSpot = null;
        } else {
            wifiOtherSpot = in.readDouble();
        }
        wifiUseDateString = in.createStringArrayList();
        vpnConnectTime = in.readInt();
        vpnUseDateString = in.createStringArrayList();
    }

    /**
     * Placeholder for a month with no data: only month is set, every amount keeps its zero default
     * and both lists stay empty.
     */
    public TrafficItemVo(Date date) {
        this.month = DateUtil.format(date, "yyyy-MM");
    }

    public TrafficItemVo(TrafficReportVo.MonthlyTraffic monthly) {
        // A null input leaves every field at its default, which gives an empty item whose month is
        // "".
        if (monthly == null) {
            return;
        }

        this.month = monthly.getMonth();
        this.wifiSecuritySpot = monthly.getDetail().getWifi_traffic_secure();
        this.wifiOtherSpot = monthly.getDetail().getWifi_traffic_other();
        this.wifiUseDateString = monthly.getDetail().getWifi_use_date();
        this.vpnConnectTime = monthly.getDetail().getVpn_connect_time();
        this.vpnUseDateString = monthly.getDetail().getVpn_use_date();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(month);
        if (wifiSecuritySpot == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeDouble(wifiSecuritySpot);
        }
        if (wifiOtherSpot == null) {
            parcel.writeByte((byte) (0));
        } else {
            parcel.writeByte((byte) (1));
            parcel.writeDouble(wifiOtherSpot);
        }
        parcel.writeStringList(wifiUseDateString);
        parcel.writeInt(vpnConnectTime);
        parcel.writeStringList(vpnUseDateString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrafficItemVo> CREATOR = new Creator<TrafficItemVo>() {
        @Override
        public TrafficItemVo createFromParcel(Parcel in) {
            return new TrafficItemVo(in);
        }

        @Override
        public TrafficItemVo[] newArray(int size) {
            return new TrafficItemVo[size];
        }
    };

    public String getMonth() { return month; }
    public float getWifiSecuritySpot() { return wifiSecuritySpot.floatValue(); }
    public float getWifiOtherSpot() { return wifiOtherSpot.floatValue(); }
    public List<String> getWifiUseDateString() { return wifiUseDateString; }
    public int getVpnConnectTime() { return vpnConnectTime; }
    public List<String> getVpnUseDateString() { return vpnUseDateString; }

    /**
     * The strings are parsed once with "yyyy-MM-dd", and any that DateUtil returns null for are
     * dropped. Later changes to the string list are not reflected in the cached result.
     */
    public ArrayList<Date> getWifiUseDate() {
        if (wifiUseDate == null) {
            wifiUseDate = new ArrayList<>();

            for (String string: wifiUseDateString) {
                Date date = DateUtil.parseDate(string, DATE_FORMAT);

                if (date != null) {
                    wifiUseDate.add(date);
                }
            }
        }

        return wifiUseDate;
    }

    public ArrayList<Date> getVpnUseDate() {
        if (vpnUseDate == null) {
            vpnUseDate = new ArrayList<>();

            for (String string: vpnUseDateString) {
                Date date = DateUtil.parseDate(string, DATE_FORMAT);

                if (date != null) {
                    vpnUseDate.add(date);
                }
            }
        }

        return vpnUseDate;
    }
}
