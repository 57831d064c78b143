/*
 * Mutable holder for one RSSI log entry: log id, beacon id, the RSSI kept as text, and its
 * creation time.
 */
package jp.galsanor.loco;

public final class BeaconRssiRecord {
    public String logId;
    public String beaconId;
    public String rssi;
    public long createdAt;

    public BeaconRssiRecord() {
    }

    public BeaconRssiRecord(String logId, String beaconId, String rssi, long createdAt) {
        this.logId = logId;
        this.beaconId = beaconId;
        this.rssi = rssi;
        this.createdAt = createdAt;
    }

    @Override
    public final String toString() {
        return "beaconId:" + this.beaconId + " rssi:" + this.rssi + " createdAt:" + this.createdAt;
    }
}
