/*
 * Holds one beacon record: identity (uuid, major, minor), names, model data, a position as x, y
 * and h, the signal values rssi and txPower, and its actions. @SerializedName maps the JSON keys
 * "id", "local_name", "module_id", "height" and "tx_power" onto fields with other names. The
 * numeric fields are primitives, so they read 0 when never set. getActions hands out a copy, while
 * setActions and the full constructor keep the caller's list itself.
 */
package jp.galsanor.loco;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BCLBeacon {
    @SerializedName("id") private String beaconId;
    private String uuid;
    private int major;
    private int minor;
    /**
     * Starts empty; setActions and the full constructor replace it with the caller's list by
     * reference, not with a copy.
     */
    private ArrayList<BCLAction> actions = new ArrayList<BCLAction>();
    private String name;
    @SerializedName("local_name")private String localName;
    private String model;
    private String manufacturer;
    @SerializedName("module_id")private String moduleId;
    private int x;
    private int y;
    /**
     * Read from the JSON key "height" but exposed as getBeaconH and setBeaconH.
     */
    @SerializedName("height")private int h;
    private int rssi;
    @SerializedName("tx_power")private int txPower;

    public BCLBeacon() {
        super();
    }
    /**
     * Builds a new list, so callers can add or remove entries without affecting the beacon; the
     * BCLAction objects themselves are still shared. The stored list must be non-null for addAll
     * to succeed.
     */
    public ArrayList<BCLAction> getActions() {
        ArrayList<BCLAction> actions = new ArrayList<BCLAction>();
        actions.addAll(this.actions);
        return actions;
    }
    public int getBeaconH() {
        return h;
    }
    public String getBeaconId() {
        return beaconId;
    }
    public String getBeaconManufacturer() {
        return manufacturer;
    }
    public String getBeaconModel() {
        return model;
    }
    public int getBeaconX() {
        return x;
    }
    public int getBeaconY() {
        return y;
    }
    public String getLocalName() {
        return localName;
    }
    public int getMajor() {
        return major;
    }
    public int getMinor() {
        return minor;
    }
    public String getModuleId() {
        return moduleId;
    }
    public String getName() {
        return name;
    }
    public int getRssi() {
        return rssi;
    }
    public int getTxPower() {
        return txPower;
    }
    public String getUuid() {
        return uuid;
    }
    /**
     * Keeps the given reference, so later changes to that list show up in this beacon.
     */
    public void setActions(ArrayList<BCLAction> actions) {
        this.actions = actions;
    }
    public void setBeaconH(int h) {
        this.h = h;
    }
    public void setBeaconId(String beaconId) {
        this.beaconId = beaconId;
    }
    public void setBeaconManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    public void setBeaconModel(String model) {
        this.model = model;
    }
    public void setBeaconX(int x) {
        this.x = x;
    }
    public void setBeaconY(int y) {
        this.y = y;
    }
    public void setLocalName(String localName) {
        this.localName = localName;
    }
    public void setMajor(int major) {
        this.major = major;
    }
    public void setMinor(int minor) {
        this.minor = minor;
    }
    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    @Override
    public String toString(){
        // The actions part prints each BCLAction through its own toString.
        return "beaconId:"+this.beaconId+
               " uuid:"+this.uuid+
               " major:"+this.major+
               " minor:"+this.minor+
               " actions:"+this.actions+
               " name:"+this.name+
               " localName:"+this.localName+
               " model:"+this.model+
               " manufacturer:"+this.manufacturer+
               " moduleId:"+this.moduleId+
               " x:"+this.x+
               " y:"+this.y+
               " h:"+this.h+
               " rssi:"+this.rssi+
               " txPower:"+this.txPower;
    }

    /**
     * Initialize BCLBeacon.
     * @param beaconId Identifier
     * @param uuid Beacon UUID
     * @param major
     * @param minor
     * @param actions BCLAction list.
     * @param name Beacon name.
     * @param localName Overridden name.
     * @param model Beacon model.
     * @param manufacturer
     * @param moduleId
     * @param x Coordinate value.
     * @param y Coordinate value.
     * @param h Height(Coordinate).
     * @param rssi
     * @param txPower
     */
    public BCLBeacon(String beaconId, String uuid, int major, int minor, ArrayList<BCLAction> actions, String name, String localName, String model, String manufacturer, String moduleId, int x, int y, int h, int rssi, int txPower) {
        this.beaconId = beaconId;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        // Stored by reference, unlike BCLAction's constructor, which copies its params.
        this.actions = actions;
        this.name = name;
        this.localName = localName;
        this.model = model;
        this.manufacturer = manufacturer;
        this.moduleId = moduleId;
        this.x = x;
        this.y = y;
        this.h = h;
        this.rssi = rssi;
        this.txPower = txPower;
    }
}
