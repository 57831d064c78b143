package jp.galsanor.loco;

/**
 * One event log as it is uploaded. createdAt is in seconds.
 */
public final class EventLogEntry {
    public String logId;
    public String tag;
    public String eventKey;
    public String eventValue;
    public long createdAt;

    public EventLogEntry(String logId, String tag, String eventKey, String eventValue, long createdAt) {
        this.logId = logId;
        this.tag = tag;
        this.eventKey = eventKey;
        this.eventValue = eventValue;
        this.createdAt = createdAt;
    }
}
