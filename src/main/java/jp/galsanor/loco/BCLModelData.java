/*
 * Holds the payload data: clusters, an httpKey, lastUpdate, regions and settings. There are only
 * getters and no field is assigned here, so each getter returns null until the fields are filled
 * from outside this class.
 */
package jp.galsanor.loco;

import java.util.ArrayList;

public class BCLModelData{
    private ArrayList<BCLCluster> clusters;
    private String httpKey;
    private Integer lastUpdate;
    private ArrayList<BCLRegion> regions;
    private BCLSettings settings;
    public ArrayList<BCLCluster> getClusters() {
        return clusters;
    }
    public String getHttpKey() {
        return httpKey;
    }
    public Integer getLastUpdate() {
        return lastUpdate;
    }
    public ArrayList<BCLRegion> getRegions() {
        return regions;
    }
    public BCLSettings getSettings() {
        return settings;
    }
}
