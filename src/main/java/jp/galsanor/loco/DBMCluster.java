package jp.galsanor.loco;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

/**
 * Representation of beacon clusters of locations on a map
 *
 */
@RealmClass
public class DBMCluster extends RealmObject{

    /**
     * Primary key, so each clusterId must be unique among stored clusters.
     */
    @PrimaryKey
    private String clusterId;
    /**
     * Holds another cluster's id as a plain String, not a Realm link. Nothing ties it to an
     * existing cluster, and it may be null.
     */
    private String parentId;
    @Required
    private String name;
    @Required
    private String type;
    /**
     * Links to stored DBMBeacon objects, so the same beacon may be listed in several clusters.
     */
    private RealmList<DBMBeacon> beacons;
    private String image;
    /**
     * Boxed Doubles, so null means not set. With cmPerPixel 2.5, a 100 cm distance spans 40 pixels
     * on the image.
     */
    private Double cmPerPixel;
    private Double attCoef;

    public DBMCluster() {}

    /**
     * Getter for clusterId
     * @return clusterId
     */
    public String getClusterId() {
        return clusterId;
    }

    /**
     * Setter for clusterId
     */
    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    /**
     * Getter for parentClusterId
     * @return parentClusterId
     */
    public String getParentId() {
        return parentId;
    }

    /**
     * Setter for parentClusterId
     */
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Getter for clusterName
     * @return clusterName
     */
    public String getName() {
        return name;
    }

    /**
     * Setter for clusterName
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Getter for Cluster Type
     * @return clusterType
     */
    public String getType() {
        return type;
    }

    /**
     * Setter for Cluster Type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Getter for image of the cluster
     * @return image
     */
    public String getImage() {
        return image;
    }

    /**
     * Setter for image of the cluster
     */
    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Getter for cm to pixel value
     * @return cmPerPixel
     */
    public Double getCmPerPixel() {
        return cmPerPixel;
    }

    /**
     * Setter for cm to pixel value
     */
    public void setCmPerPixel(Double cmPerPixel) {
        this.cmPerPixel = cmPerPixel;
    }

    /**
     *  Get Attenuation coefficient of the cluster
     * @return attCoef
     */
    public Double getAttCoef() {
        return attCoef;
    }

    /**
     * Set Attenuation coefficient of the cluster
     */
    public void setAttCoef(Double attCoef) {
        this.attCoef = attCoef;
    }

    /**
     * Get Beacons added to cluster
     * @return beacons
     */
    public RealmList<DBMBeacon> getBeacons() {
        return beacons;
    }

    /**
     * Set Beacons added to cluster
     */
    public void setBeacons(RealmList<DBMBeacon> beacons) {
        this.beacons = beacons;
    }

    /**
     * Argument order matches the field declaration order.
     */
    public DBMCluster(String clusterId, String parentId, String name, String type, RealmList<DBMBeacon> beacons,
                      String image, Double cmPerPixel, Double attCoef) {
        this.clusterId = clusterId;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
        this.beacons = beacons;
        this.image = image;
        this.cmPerPixel = cmPerPixel;
        this.attCoef = attCoef;
    }
}
