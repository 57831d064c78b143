package jp.galsanor.loco;

import java.util.HashMap;

/**
 * The SDK's settings in memory. The database keeps the first ten fields as one DBMLocoParams row;
 * requestKey (the server's httpKey for log uploads) and networkParam live only in memory.
 * Intervals are in seconds.
 */
public final class LocoParams {
    public String deviceId;
    public String lastUpdate;
    public Boolean sendingLog;
    public Integer beaconLogInterval;
    public Integer eventLogInterval;
    public Integer regionLogInterval;
    public Integer beaconLogBufferSize;
    public Integer eventLogBufferSize;
    public Integer regionLogBufferSize;
    /** The server's "aggregate" setting: one beacon log per beacon and send interval. */
    public Boolean uniqueLogs;
    public String requestKey;
    /** URL settings (keys of ConnectivityChecker.urlSettings) that replace the configured ones. */
    public HashMap<String, String> networkParam;

    public LocoParams() {
    }

    public LocoParams(String deviceId, String lastUpdate, Boolean sendingLog, Integer beaconLogInterval,
                      Integer eventLogInterval, Integer regionLogInterval, Integer beaconLogBufferSize,
                      Integer eventLogBufferSize, Integer regionLogBufferSize, Boolean uniqueLogs) {
        this.deviceId = deviceId;
        this.lastUpdate = lastUpdate;
        this.sendingLog = sendingLog;
        this.beaconLogInterval = beaconLogInterval;
        this.eventLogInterval = eventLogInterval;
        this.regionLogInterval = regionLogInterval;
        this.beaconLogBufferSize = beaconLogBufferSize;
        this.eventLogBufferSize = eventLogBufferSize;
        this.regionLogBufferSize = regionLogBufferSize;
        this.uniqueLogs = uniqueLogs;
    }
}
