package jp.galsanor.loco;

/**
 * One region log as it is uploaded: inOut "1" for an entry, "0" for an exit. createdAt is in
 * seconds.
 */
public final class RegionLogEntry {
    public String logId;
    public String regionId;
    public String inOut;
    public long createdAt;

    public RegionLogEntry(String logId, String regionId, String inOut, long createdAt) {
        this.logId = logId;
        this.regionId = regionId;
        this.inOut = inOut;
        this.createdAt = createdAt;
    }
}
