/*
 * Holds one location fix: coordinates and time, plus a mode string and start and end strings.
 * Accuracy, speed, bearing and altitude are optional, each stored with its own has flag. There is
 * no logic beyond copying and toString.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class LocationData {
    public String locationMode;
    public String startTime;
    public String endTime;
    // Nothing in this class links a has flag to its value, so accuracy, speed, bearing and
    // altitude can hold 0 while their flag is false. Readers must test the flag themselves.
    public boolean hasAccuracy;
    public float accuracy;
    public boolean hasSpeed;
    public float speed;
    public boolean hasBearing;
    public float bearing;
    public double latitude;
    public double longitude;
    public long time;

    public boolean hasAltitude;
    public double altitude;

    // A null source leaves nulls, false and 0 everywhere, matching the no-arg constructor. The
    // strings are shared references, which is harmless since String is immutable.
    public LocationData(LocationData source) {
        if (source != null) {
            locationMode = source.locationMode;
            startTime = source.startTime;
            endTime = source.endTime;
            hasAccuracy = source.hasAccuracy;
            accuracy = source.accuracy;
            hasSpeed = source.hasSpeed;
            speed = source.speed;
            hasBearing = source.hasBearing;
            bearing = source.bearing;
            latitude = source.latitude;
            longitude = source.longitude;
            time = source.time;
            hasAltitude = source.hasAltitude;
            altitude = source.altitude;
        }
    }

    public LocationData() {
    }

    @Override
    public String toString() {
        // Prints every field, including values whose has flag is false.
        StringBuffer sb = new StringBuffer();
        sb.append("LocationData{");
        sb.append("locationMode='").append(locationMode).append('\'');
        sb.append(", startTime='").append(startTime).append('\'');
        sb.append(", endTime='").append(endTime).append('\'');
        sb.append(", hasAccuracy=").append(hasAccuracy);
        sb.append(", accuracy=").append(accuracy);
        sb.append(", hasSpeed=").append(hasSpeed);
        sb.append(", speed=").append(speed);
        sb.append(", hasBearing=").append(hasBearing);
        sb.append(", bearing=").append(bearing);
        sb.append(", latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", time=").append(time);
        sb.append(", hasAltitude=").append(hasAltitude);
        sb.append(", altitude=").append(altitude);
        sb.append('}');
        return sb.toString();
    }
}
