/*
 * Holds one scanned Wi-Fi access point: its BSSID, SSID, hotspot flag, capabilities, frequency and
 * signal level, plus scan state such as scan time, interval, whether authentication ran, and an IP
 * address stored as an int. The public constructor takes the scan values and stamps scanDate with
 * DateUtil.now(). It starts scanInterval and ipAddress at 0 and authExecuted at false. Setters
 * then update them. isHotspot has no setter, so it keeps its constructor value.
 */
package jp.ne.wi2.psa.background.model;

import java.util.Date;

import jp.ne.wi2.psa.common.util.DateUtil;

public class AccessPointBean {
    private String bssid;
    private String ssid;
    private boolean isHotspot;
    private String capabilities;
    private int frequency;
    private int level;
    private Date scanDate;
    /**
     * Stored as long, though the private constructor takes an int; only setScanInterval can set a
     * value beyond the int range.
     */
    private long scanInterval;
    private boolean authExecuted;
    private int ipAddress;


    /**
     * Private, so its only caller is the public constructor; no outside code can supply a scan
     * date, interval, auth flag or IP directly.
     */
    private AccessPointBean(String bssid, String ssid, boolean isHotspot, String capabilities, int frequency, int level, Date scanDate, int scanInterval, boolean authExecuted, int ipAddress) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.isHotspot = isHotspot;
        this.capabilities = capabilities;
        this.frequency = frequency;
        this.level = level;
        this.scanDate = scanDate;
        this.scanInterval = scanInterval;
        this.authExecuted = authExecuted;
        this.ipAddress = ipAddress;
    }

    /**
     * A freshly scanned point: scan time is now, and interval, auth flag and IP start at their
     * zero values until the setters change them.
     */
    public AccessPointBean(String bssid, String ssid, boolean isHotspot, String capabilities, int frequency, int level) {
        this(bssid, ssid, isHotspot, capabilities, frequency, level, DateUtil.now(), 0, false, 0);
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Fixed at construction, since no setter exists for it.
     */
    public boolean isHotspot() {
        return isHotspot;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public Date getScanDate() {
        return scanDate;
    }

    public void setScanDate(Date scanDate) {
        this.scanDate = scanDate;
    }

    public long getScanInterval() {
        return scanInterval;
    }

    public void setScanInterval(long scanInterval) {
        this.scanInterval = scanInterval;
    }

    public boolean isAuthExecuted() {
        return authExecuted;
    }

    public void setAuthExecuted(boolean authExecuted) {
        this.authExecuted = authExecuted;
    }

    public int getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(int ipAddress) {
        this.ipAddress = ipAddress;
    }
}
