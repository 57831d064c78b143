/*
 * Read-only settings object: it has no setters or constructors, so its values are filled
 * reflectively by Gson. Buffer and Interval each carry a count for beacon, region and event logs,
 * keyed by snake_case JSON names.
 */
package jp.galsanor.loco;

import com.google.gson.annotations.SerializedName;

public class BCLSettings {

    /**
     * All fields here and in the nested classes are boxed, so a key missing from the input leaves
     * them null; callers must null-check before unboxing.
     */
    private Buffer buffer;

    private Interval interval;

    private Boolean aggregate;

    private Boolean sending;

    public Buffer getBuffer() {
        return buffer;
    }

    public Interval getInterval() {
        return interval;
    }

    public Boolean getAggregate() {
        return aggregate;
    }

    public Boolean getSending() {
        return sending;
    }

    public class Interval{

        /**
         * Maps the JSON key beacon_logs; Buffer reuses the same three keys for its own counts.
         */
        @SerializedName("beacon_logs")
        private Integer beaconLogs;

        @SerializedName("region_logs")
        private Integer regionLogs;

        @SerializedName("event_logs")
        private Integer eventLogs;

        public Integer getBeaconLogs() {
            return beaconLogs;
        }

        public Integer getRegionLogs() {
            return regionLogs;
        }

        public Integer getEventLogs() {
            return eventLogs;
        }
    }

    public class Buffer{

        @SerializedName("beacon_logs")
        private Integer beaconLogs;

        @SerializedName("region_logs")
        private Integer regionLogs;

        @SerializedName("event_logs")
        private Integer eventLogs;

        public Integer getBeaconLogs() {
            return beaconLogs;
        }

        public Integer getRegionLogs() {
            return regionLogs;
        }

        public Integer getEventLogs() {
            return eventLogs;
        }
    }
}
