/*
 * Realm-persisted event record keyed by logId, holding a tag, an event key and value, and a
 * creation time kept as a primitive long. It is filled through the five-argument constructor or
 * the setters and read back through the getters.
 */
package jp.galsanor.loco;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

@RealmClass
public class DBMEventLog extends RealmObject {
    /**
     * Public no-argument constructor kept for Realm's reflective instantiation.
     */
    public DBMEventLog(){}

    @PrimaryKey
    private String logId;

    @Required
    private String tag;

    @Required
    private String eventKey;

    @Required
    private String eventValue;

    /**
     * As a primitive long, createdAt can never be null and reads as 0 when never set.
     */
    private long createdAt;

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Getter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public long getCreatedAt() {
        return createdAt;
    }

    public String getEventKey() {
        return eventKey;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getLogId() {
        return logId;
    }

    public String getTag() {
        return tag;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Setter Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    // Constructor Section
    /** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    public DBMEventLog(String logId, String tag, String eventKey, String eventValue, long createdAt) {
        // Arguments map by position, and the three String values after logId can be swapped
        // without a compile error.
        this.logId = logId;
        this.tag = tag;
        this.eventKey = eventKey;
        this.eventValue = eventValue;
        this.createdAt = createdAt;
    }
}
