/*
 * Forwards each location fix to BCLManager.gpsLocationChanged and ignores provider enable, disable
 * and status events.
 */
package jp.galsanor.loco;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class LocationUpdateListener implements LocationListener {

    public final BCLManager manager;

    public LocationUpdateListener(BCLManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix goes to the manager unchanged, with no filtering by accuracy or age.
        manager.gpsLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Do nothing
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Do nothing
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Do nothing
    }

}
