package jp.galsanor.loco;

import io.realm.RealmObject;

/**
 * Projection to represent a Beacon type
 *
 */
public class DBMBeaconType extends RealmObject{
    private String manufacturer;
    private String deviceType;

    public DBMBeaconType() {}

    /**
     * Getter for manufacturer
     * @return manufacturer
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * Setter for manufacturer
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Getter for deviceType
     * @return deviceType
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Setter for deviceType
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

}
