package jp.galsanor.loco;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

/**
 * Projection used to represent a Beacon Log within an App
 *
 */
@RealmClass
public class DBMBeaconLog extends RealmObject {
    /**
     * Primary key, so each logId must be unique among stored beacon logs.
     */
    @PrimaryKey
    private String logId;
    /**
     * RSSI is kept as a non-nullable String rather than a number. Readers must parse it, and null
     * is rejected.
     */
    @Required
    private String rssi;
    /**
     * Primitive long, so an unset createdAt reads as 0.
     */
    private long createdAt;
    private String beaconId;

    public DBMBeaconLog() {}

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
     * Getter for rssi
     * @return rssi
     */
    public String getRssi() {
        return rssi;
    }

    /**
     * Setter for rssi
     */
    public void setRssi(String rssi) {
        this.rssi = rssi;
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
     * Getter for createdAt
     * @return createdAt
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * Setter for createdAt
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * beaconId comes before rssi here, unlike the field order, so positional callers must follow
     * this signature.
     */
    public DBMBeaconLog(String logId, String beaconId, String rssi, long createdAt) {
        this.logId = logId;
        this.beaconId = beaconId;
        this.rssi = rssi;
        this.createdAt = createdAt;
    }
}
