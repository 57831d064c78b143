/*
 * Mutable holder for one beacon battery reading: log id, beacon id, battery level and detection
 * time, with an empty constructor for filling fields one by one.
 */
package jp.galsanor.loco;

public final class BeaconBatteryRecord {
  public String logId;
  public String beaconId;
  public int batteryLevel;
  public long detectedAt;

  public BeaconBatteryRecord() {
  }

  public BeaconBatteryRecord(String logId, String beaconId, int batteryLevel, long detectedAt) {
    this.logId = logId;
    this.beaconId = beaconId;
    this.batteryLevel = batteryLevel;
    this.detectedAt = detectedAt;
  }

  @Override
  public final String toString() {
    return "logId:" + this.logId + " beaconId:" + this.beaconId + " batteryLevel:" + this.batteryLevel + " detectedAt:" + this.detectedAt;
  }
}
