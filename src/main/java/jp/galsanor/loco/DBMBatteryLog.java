package jp.galsanor.loco;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Projection used to represent a Log for Battery level of a beacon
 *
 */
@RealmClass
public class DBMBatteryLog extends RealmObject {
    /**
     * Primary key, so each logId must be unique among stored battery logs.
     */
    @PrimaryKey
    private String logId;
    /**
     * Primitive fields default to 0 when unset, so a level or time of 0 cannot be told apart from
     * a missing value.
     */
    private int batteryLevel;
    private String beaconId;
    private long detectedAt;

    /**
     * Public no-argument constructor needed by Realm.
     */
    public DBMBatteryLog() {}

    /**
     * Getter for logId
     * @return logId
     */
    public String getLogId() {
        return logId;
    }

    /**
     * Setter for logId
     */
    public void setLogId(String logId) {
        this.logId = logId;
    }

    /**
     * Getter for current battery level of the beacon
     * @return batteryLevel
     */
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * Setter for current battery level of the beacon
     */
    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }
    /**
     * Getter for beaconId
     * @return beaconId
     */
    public String getBeaconId() {
        return beaconId;
    }

    /**
     * Setter for beaconId
     */
    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    /**
     * Getter for detectedAt
     * @return detectedAt
     */
    public long getDetectedAt() {
        return detectedAt;
    }

    /**
     * Setter for detectedAt
     */
    public void setDetectedAt(long detectedAt) {
        this.detectedAt = detectedAt;
    }

    /**
     * Arguments run logId, beaconId, batteryLevel, detectedAt. This is not the field declaration
     * order, so positional callers must follow this signature.
     */
    public DBMBatteryLog(String logId, String beaconId, int batteryLevel, long detectedAt) {
        this.logId = logId;
        this.beaconId = beaconId;
        this.batteryLevel = batteryLevel;
        this.detectedAt = detectedAt;
    }
}
