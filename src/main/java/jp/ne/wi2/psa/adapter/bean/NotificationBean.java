package jp.ne.wi2.psa.adapter.bean;

/**
 * One entry of the free Wi-Fi login history (pref FREE_WIFI_HISTORY, a Gson list): the SSID as
 * title, when it was last logged in to and its landing pages.
 */
public class NotificationBean {
    private int id;
    private String title;
    private String time;
    private boolean readedFlg;
    private String jaLpUrl;
    private String defaultLpUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isReadedFlg() {
        return readedFlg;
    }

    public void setReadedFlg(boolean readedFlg) {
        this.readedFlg = readedFlg;
    }

    public String getJaLpUrl() {
        return jaLpUrl;
    }

    public void setJaLpUrl(String jaLpUrl) {
        this.jaLpUrl = jaLpUrl;
    }

    public String getDefaultLpUrl() {
        return defaultLpUrl;
    }

    public void setDefaultLpUrl(String defaultLpUrl) {
        this.defaultLpUrl = defaultLpUrl;
    }
}
