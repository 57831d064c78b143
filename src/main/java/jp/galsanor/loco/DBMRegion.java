/*
 * Realm-persisted region definition keyed by regionId, with a required name and type, optional
 * beacon identifiers (uuid, major, minor), optional coordinates and radius, and two lists of
 * DBMAction links. Fields are filled through the eleven-argument constructor or the setters. The
 * list accessors are named in the singular (getInAction, setOutAction) even though each carries a
 * whole list.
 */
package jp.galsanor.loco;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

@RealmClass
public class DBMRegion extends RealmObject {
    public DBMRegion(){}

    /**
     * regionId is unique across regions; DBMRegionLog stores it as plain text rather than as a
     * link.
     */
    @PrimaryKey
    private String regionId;

    @Required
    private String name;

    @Required
    private String type;

    private String uuid;
    private Integer major;
    private Integer minor;
    private Double latitude;
    private Double longitude;
    private Double radius;
    /**
     * RealmList fields hold links to DBMAction rows rather than copies, and on a managed region
     * the lists are live and can change only inside write transactions.
     */
    private RealmList<DBMAction> inActions;
    private RealmList<DBMAction> outActions;

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Getter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public RealmList<DBMAction> getInAction() {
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

    public RealmList<DBMAction> getOutAction() {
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

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Setter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void setInAction(RealmList<DBMAction> inActions) {
        this.inActions = inActions;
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

    public void setOutAction(RealmList<DBMAction> outActions) {
        this.outActions = outActions;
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

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Constructor Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    public DBMRegion(String regionId, String name, String type, String uuid, Integer major, Integer minor, Double latitude, Double longitude, Double radius, RealmList inActions, RealmList outActions) {
        // Parameters map by position: latitude, longitude and radius are all Double, and major and
        // minor are both Integer, so swapped arguments compile unnoticed.
        this.regionId = regionId;
        this.name = name;
        this.type = type;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.inActions = inActions;
        this.outActions = outActions;
    }

}
