/*
 * Describes a region with an id, a type and a name, beacon identifiers (uuid, major, minor), a
 * geographic point with a radius, and the actions for entry and exit. @SerializedName maps the
 * JSON keys "id", "in" and "out". Every numeric field is boxed, so any of them can be null.
 */
package jp.galsanor.loco;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BCLRegion {
    @SerializedName("id")private String regionId;
    private String type;
    private String name;
    private String uuid;
    /**
     * Boxed, so a missing value (null) can be told apart from 0.
     */
    private Integer major;
    private Integer minor;
    private Double latitude;
    private Double longitude;
    private Double radius;
    /**
     * Action information at region entry.
     */
    @SerializedName("in")private ArrayList<BCLAction> inActions;
    /**
     * Action information at region exit.
     */
    @SerializedName("out")private ArrayList<BCLAction> outActions;
    /**
     * Neither action list gets an initial value, so inActions and outActions stay null until set.
     */
    public BCLRegion() {
        super();
    }
    /**
     * Returns the stored list itself, which may be null; the accessor name is singular although
     * the field holds a list.
     */
    public ArrayList<BCLAction> getInAction() {
        return inActions;
    }
    public Double getLatitude() {
        return latitude;
    }
    public Double getLongitude() {
        return longitude;
    }
    public Integer getMajor() {
        return major;
    }
    public Integer getMinor() {
        return minor;
    }
    public String getName() {
        return name;
    }
    public ArrayList<BCLAction> getOutAction() {
        return outActions;
    }
    public Double getRadius() {
        return radius;
    }
    public String getRegionId() {
        return regionId;
    }
    public String getType() {
        return type;
    }
    public String getUuid() {
        return uuid;
    }
    /**
     * Keeps the given reference; later changes to that list show up in this region.
     */
    public void setInAction(ArrayList<BCLAction> actions) {
        inActions = actions;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public void setMajor(Integer major) {
        this.major = major;
    }
    public void setMinor(Integer minor) {
        this.minor = minor;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setOutAction(ArrayList<BCLAction> actions) {
        outActions = actions;
    }
    public void setRadius(Double radius) {
        this.radius = radius;
    }
    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    @Override
    public String toString(){
        return "regionId:"+this.regionId+
               " type:"+this.type+
               " name:"+this.name+
               " uuid:"+this.uuid+
               " major:"+this.major+
               " minor:"+this.minor+
               " latitude:"+this.latitude+
               " longitude:"+this.longitude+
               " radius:"+this.radius+
               " inActions:"+this.inActions+
               " outActions:"+this.outActions;
    }

    /**
     * Initialize BCLRegion.
     * @param regionId Region identifier.
     * @param type Region type.
     * @param name Region name.
     * @param uuid Beacon UUID
     * @param major
     * @param minor
     * @param latitude
     * @param longitude
     * @param radius
     * @param inActions Action information at region entry.
     * @param outActions Action information at region exit.
     */
    public BCLRegion(String regionId, String type, String name, String uuid, Integer major, Integer minor,
            Double latitude,
            Double longitude,
            Double radius,
            ArrayList<BCLAction> inActions,
            ArrayList<BCLAction> outActions) {
        // The explicit super() call adds nothing beyond Object's constructor.
        super();
        this.regionId = regionId;
        this.type = type;
        this.name = name;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        // Both action lists are stored by reference, not copied.
        this.inActions = inActions;
        this.outActions = outActions;
    }
}
