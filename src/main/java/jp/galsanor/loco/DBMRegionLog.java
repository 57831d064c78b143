/*
 * Realm-persisted record of a region event, keyed by logId, holding the regionId, an inOut string
 * and a creation time, and built through the four-argument constructor or the setters.
 */
package jp.galsanor.loco;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class DBMRegionLog extends RealmObject {
    public DBMRegionLog(){}

    @PrimaryKey
    private String logId;

    /**
     * regionId is a plain String rather than a link to DBMRegion, so nothing ties the log to an
     * existing region row, and the log outlives that region's deletion.
     */
    private String regionId;
    /**
     * inOut is free text, and no values are checked here.
     */
    private String inOut;
    /**
     * As a primitive long, createdAt is never null and is 0 when left unset.
     */
    private long createdAt;

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Getter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public long getCreatedAt() {
        return createdAt;
    }

    public String getInOut() {
        return inOut;
    }

    public String getLogId() {
        return logId;
    }

    public String getRegionId() {
        return regionId;
    }
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Setter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setInOut(String inOut) {
        this.inOut = inOut;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Constructor Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public DBMRegionLog(String logId, String regionId, String inOut, long createdAt) {
        this.logId = logId;
        this.regionId = regionId;
        this.inOut = inOut;
        this.createdAt = createdAt;
    }
}
