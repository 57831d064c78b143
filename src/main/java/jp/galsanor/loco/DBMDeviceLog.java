/*
 * Realm-persisted record of one device snapshot: OS and SDK version strings, model, location and
 * Bluetooth enable state, free-form metadata and a timestamp, keyed by logId. Values go in through
 * the full constructor or through the setters one field at a time, and are read back through the
 * getters. On an object already managed by Realm these accessors go through Realm's proxy, so the
 * setters then need an open write transaction.
 */
package jp.galsanor.loco;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class DBMDeviceLog extends RealmObject{
    /**
     * Realm creates model objects reflectively, so this public no-argument constructor must stay
     * alongside the full one.
     */
    public DBMDeviceLog(){}

    @PrimaryKey
    private String logId;

    private String osVersion;
    private String sdkVersion;
    private String model;
    /**
     * Both enable states are stored as text rather than Boolean, so whatever string the caller
     * passes is kept unchecked.
     */
    private String locationEnable;
    private String bluetoothEnable;
    private String metadata;
    /**
     * The boxed Long can be null, and assigning it to a primitive long then throws
     * NullPointerException on unboxing.
     */
    private Long timestamp;
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Getter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public String getBluetoothEnable() {
        return bluetoothEnable;
    }

    public String getLocationEnable() {
        return locationEnable;
    }

    public String getLogId() {
        return logId;
    }

    public String getMetadata() {
        return metadata;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Setter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    public void setBluetoothEnable(String bluetoothEnable) {
        this.bluetoothEnable = bluetoothEnable;
    }

    public void setLocationEnable(String locationEnable) {
        this.locationEnable = locationEnable;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Constructor Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    public DBMDeviceLog(String logId, String osVersion, String sdkVersion, String model, String locationEnable, String bluetoothEnable, String metadata, Long timestamp) {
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
