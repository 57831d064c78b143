/*
 * Realm-persisted settings row keyed by deviceId. It holds a required lastUpdate string, a send
 * flag, an aggregate flag, and interval and buffer values for beacon, event and region logs. Every
 * setting other than the key and lastUpdate is a boxed type and may be absent. The row is built
 * through the ten-argument constructor or the setters and read field by field through the getters.
 */
package jp.galsanor.loco;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

@RealmClass
public class DBMLocoParams extends RealmObject {
    public DBMLocoParams(){}

    /**
     * With deviceId as the primary key there is at most one settings row per device id; writing
     * another row with the same id fails unless it goes through an update call.
     */
    @PrimaryKey
    private String deviceId;

    /**
     * lastUpdate is kept as a String and must be non-null when saved; no format is enforced here.
     */
    @Required
    private String lastUpdate;

    /**
     * Both flags are nullable Boolean, so an unset flag is null rather than false, and testing it
     * directly in an if throws NullPointerException.
     */
    private Boolean logSendFlg;
    /**
     * The intervals and buffers are nullable Integer, so assigning a getter result to an int
     * throws NullPointerException if the value was never set.
     */
    private Integer beaconLogInterval;
    private Integer eventLogInterval;
    private Integer regionLogInterval;
    private Integer beaconLogBuffer;
    private Integer eventLogBuffer;
    private Integer regionLogBuffer;
    private Boolean aggregate;

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Getter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public Boolean getAggregate() {
        return aggregate;
    }

    public Integer getBeaconLogBuffer() {
        return beaconLogBuffer;
    }

    public Integer getBeaconLogInterval() {
        return beaconLogInterval;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Integer getEventLogBuffer() {
        return eventLogBuffer;
    }

    public Integer getEventLogInterval() {
        return eventLogInterval;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public Boolean getLogSendFlg() {
        return logSendFlg;
    }

    public Integer getRegionLogBuffer() {
        return regionLogBuffer;
    }

    public Integer getRegionLogInterval() {
        return regionLogInterval;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Setter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void setAggregate(Boolean aggregate) {
        this.aggregate = aggregate;
    }

    public void setBeaconLogBuffer(Integer beaconLogBuffer) {
        this.beaconLogBuffer = beaconLogBuffer;
    }

    public void setBeaconLogInterval(Integer beaconLogInterval) {
        this.beaconLogInterval = beaconLogInterval;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEventLogBuffer(Integer eventLogBuffer) {
        this.eventLogBuffer = eventLogBuffer;
    }

    public void setEventLogInterval(Integer eventLogInterval) {
        this.eventLogInterval = eventLogInterval;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLogSendFlg(Boolean logSendFlg) {
        this.logSendFlg = logSendFlg;
    }

    public void setRegionLogBuffer(Integer regionLogBuffer) {
        this.regionLogBuffer = regionLogBuffer;
    }

    public void setRegionLogInterval(Integer regionLogInterval) {
        this.regionLogInterval = regionLogInterval;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Constructor Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public DBMLocoParams(String deviceId, String lastUpdate, Boolean logSendFlg, Integer beaconLogInterval, Integer eventLogInterval, Integer regionLogInterval, Integer beaconLogBuffer, Integer eventLogBuffer, Integer regionLogBuffer, Boolean aggregate) {
        // Arguments are taken by position, with the intervals before the buffers; because all six
        // are Integer, swapping any two still compiles and stores the wrong values.
        this.deviceId = deviceId;
        this.lastUpdate = lastUpdate;
        this.logSendFlg = logSendFlg;
        this.beaconLogInterval = beaconLogInterval;
        this.eventLogInterval = eventLogInterval;
        this.regionLogInterval = regionLogInterval;
        this.beaconLogBuffer = beaconLogBuffer;
        this.eventLogBuffer = eventLogBuffer;
        this.regionLogBuffer = regionLogBuffer;
        this.aggregate = aggregate;
    }

}
