package jp.galsanor.loco;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

/**
 * Projection used to represent a Beacon within an App
 *
 */
@RealmClass
public class DBMBeacon extends RealmObject {
    /**
     * Primary key, so each beaconId must be unique among stored beacons.
     */
    @PrimaryKey
    private String beaconId;
    /**
     * Indexed for lookups by UUID and non-nullable in the schema.
     */
    @Index
    @Required
    private String uuid;
    /**
     * Primitive ints default to 0, so a beacon saved without major/minor stores 0 for both.
     */
    private int major;
    private int minor;
    private RealmList<DBMAction> actions;
    @Required
    private String beaconName;
    @Required
    private String localName;
    private String model;
    private String manufacturer;
    @Required
    private String moduleId;
    private int txPower;
    private int x;
    private int y;
    private int h;
    /**
     * Boxed Long, so both stay null until their setters run. The setters take a primitive long, so
     * they can never put null back.
     */
    private Long batteryLevel;
    private Long batteryTimestamp;

    /**
     * Public no-argument constructor needed by Realm.
     */
    public DBMBeacon() {
    }

    /**
     * Get list of actions associated with Beacon
     *
     * @return actions
     */
    public RealmList<DBMAction> getActions() {
        return actions;
    }

    /**
     * Set actions for the Beacon
     *
     * @param actions
     */
    public void setActions(RealmList<DBMAction> actions) {
        this.actions = actions;
    }

    /**
     * Get BeaconId
     * @return beaconId
     */
    public String getBeaconId() {
        return beaconId;
    }

    /**
     * Set BeaconId
     *
     * @param beaconId
     */
    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }

    /**
     * Get UUID
     * @return uuid
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Set UUID
     *
     * @param uuid
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Get Major number of the beacon
     * @return major
     */
    public int getMajor() {
        return major;
    }

    /**
     * Set Major number of the beacon
     *
     * @param major Major Number
     */
    public void setMajor(int major) {
        this.major = major;
    }

    /**
     * Get Minor number of the beacon
     * @return minor
     */
    public int getMinor() {
        return minor;
    }

    /**
     * Set Minor number of the beacon
     *
     * @param minor Minor Number
     */
    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * Get beacon module manufacturer
     * @return beacon manufacturer
     */
    public String getBeaconManufacturer() {
        return manufacturer;
    }

    /**
     * Set beacon module manufacturer
     *
     * @param beaconModuleModel manufacturer
     */
    public void setBeaconManufacturer(String beaconModuleModel) {
        // The value passed here is stored in the manufacturer field, whatever the parameter is
        // called.
        this.manufacturer = beaconModuleModel;
    }

    /**
     * Get beacon model
     *
     * @return beaconModel
     */
    public String getBeaconModel() {
        return model;
    }

    /**
     * Set beacon model
     *
     * @param beaconModel
     */
    public void setBeaconModel(String beaconModel) {
        this.model = beaconModel;
    }

    /**
     * Get BeaconName
     * @return beaconName
     */
    public String getBeaconName() {
        return beaconName;
    }

    /**
     * Set BeaconName
     *
     * @param beaconName
     */
    public void setBeaconName(String beaconName) {
        this.beaconName = beaconName;
    }

    /**
     * Get BeaconLocalName
     * @return beaconLocalName
     */
    public String getLocalName() {
        return localName;
    }

    /**
     * Set BeaconLocalName
     *
     * @param beaconLocalName
     */
    public void setLocalName(String beaconLocalName) {
        this.localName = beaconLocalName;
    }

    /**
     * Get BeaconModuleId
     * @return BeaconModuleId
     */
    public String getModuleId() {
        return moduleId;
    }

    /**
     * Set BeaconModuleId
     *
     * @param beaconModuleId
     */
    public void setModuleId(String beaconModuleId) {
        this.moduleId = beaconModuleId;
    }

    /**
     * Get X coordinate of beacon
     * @return x
     */
    public int getX() {
        return x;
    }

    /**
     * Set X coordinate of beacon
     * @param x
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Get Y coordinate of beacon
     * @return y
     */
    public int getY() {
        return y;
    }

    /**
     * Set Y coordinate of beacon
     * @param y
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Get height of beacon
     * @return h
     */
    public int getH() {
        return h;
    }

    /**
     * set Height of beacon
     * @param h
     */
    public void setH(int h) {
        this.h = h;
    }

    public int getTxPower() {
        return txPower;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    /**
     * May return null before setBatteryTimestamp is called. Assigning it to a long then throws
     * NullPointerException.
     */
    public Long getBatteryTimestamp() {
        return batteryTimestamp;
    }

    public void setBatteryTimestamp(long batteryTimestamp) {
        this.batteryTimestamp = batteryTimestamp;
    }

    /**
     * Null until setBatteryLevel is called, just like the battery timestamp.
     */
    public Long getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(long batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * beaconModule is stored as manufacturer, and xPos, yPos, hPos become x, y, h. The battery
     * fields stay null.
     */
    public DBMBeacon(String beaconId, String uuid, int major, int minor, RealmList<DBMAction> actions,
                     String beaconName, String localName, String beaconModel, String beaconModule,
                     String moduleId, int txPower, int xPos, int yPos, int hPos) {
        this.beaconId = beaconId;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.actions = actions;
        this.beaconName = beaconName;
        this.localName = localName;
        this.model  = beaconModel;
        this.manufacturer = beaconModule;
        this.moduleId = moduleId;
        this.txPower = txPower;
        this.x = xPos;
        this.y = yPos;
        this.h = hPos;
    }
}
