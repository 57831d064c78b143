/*
 * Describes a cluster of beacons with an optional parent cluster, an image and two numeric scale
 * values. @SerializedName maps the JSON keys "id", "parent_id", "tag", "cm_per_pixel" and
 * "att_coef". The Double fields are boxed and stay null when absent.
 */
package jp.galsanor.loco;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BCLCluster {
    @SerializedName("id") private String clusterId;
    @SerializedName("parent_id") private String parentId;
    private String name;
    /**
     * The JSON key is "tag", although the field and its accessors use the name type.
     */
    @SerializedName("tag") private String type;
    /**
     * Starts empty; setBeacons and the full constructor replace it with the caller's list by
     * reference.
     */
    private ArrayList<BCLBeacon> beacons = new ArrayList<BCLBeacon>();
    private String image;
    /**
     * Unboxing a null result of getCmPerPixel() or getAttCoef() into a double throws
     * NullPointerException, so check for null first.
     */
    @SerializedName("cm_per_pixel") private Double cmPerPixel;
    @SerializedName("att_coef") private Double attCoef;
    public BCLCluster() {
        super();
    }
    public Double getAttCoef() {
        return this.attCoef;
    }
    /**
     * Returns the live list, not a copy, unlike BCLBeacon.getActions.
     */
    public ArrayList<BCLBeacon> getBeacons() {
        return this.beacons;
    }
    public String getClusterId() {
        return this.clusterId;
    }
    public Double getCmPerPixel() {
        return this.cmPerPixel;
    }
    public String getImage() {
        return this.image;
    }
    public String getName() {
        return name;
    }
    public String getParentId() {
        return this.parentId;
    }
    public String getType() {
        return type;
    }
    public void setAttCoef(Double attCoef) {
        this.attCoef = attCoef;
    }
    public void setBeacons(ArrayList<BCLBeacon> beacons) {
        this.beacons = beacons;
    }
    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }
    public void setCmPerPixel(Double cmPerPixel) {
        this.cmPerPixel = cmPerPixel;
    }
    public void setImage(String image) {
        this.image = image;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
    public void setType(String type) {
        this.type = type;
    }
    @Override
    public String toString(){
        return "clusterId:"+this.clusterId+
               " parentId:"+this.parentId+
               " name:"+this.name+
               " type:"+this.type+
               " beacons:"+this.beacons+
               " image:"+this.image+
               " cmPerPixel:"+this.cmPerPixel+
               " attCoef:"+this.attCoef;
    }

    /**
     * Initialize BCLCluster.
     * @param clusterId Identifier
     * @param parentId Parent cluster identifier.
     * @param name Cluster name.
     * @param type
     * @param beacons BCLBeacon list.
     * @param image Image URL
     * @param cmPerPixel
     * @param attCoef
     */
    public BCLCluster(String clusterId, String parentId, String name, String type, ArrayList<BCLBeacon> beacons, String image, Double cmPerPixel, Double attCoef) {
        this.clusterId = clusterId;
        this.parentId = parentId;
        this.name = name;
        this.type = type;
        // Stored by reference, so later changes to the caller's list appear in this cluster.
        this.beacons = beacons;
        this.image = image;
        this.cmPerPixel = cmPerPixel;
        this.attCoef = attCoef;
    }
}
