package jp.galsanor.loco;

/**
 * One device log as it is uploaded. The location and Bluetooth flags are "1" or "0"; timestamp is
 * in seconds.
 */
public final class DeviceLogEntry {
    public String logId;
    public String osVersion;
    public String sdkVersion;
    public String model;
    public String locationEnable;
    public String bluetoothEnable;
    public String metadata;
    public Long timestamp;

    public DeviceLogEntry(String logId, String osVersion, String sdkVersion, String model, String locationEnable,
                          String bluetoothEnable, String metadata, Long timestamp) {
        this.logId = logId;
        this.osVersion = osVersion;
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.locationEnable = locationEnable;
        this.bluetoothEnable = bluetoothEnable;
        this.metadata = metadata;
        this.timestamp = timestamp;
    }
}
