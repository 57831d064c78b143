/*
 * Registers itself for application activity lifecycle events and for scan packets that no beacon
 * parser matches, then sets scan timing and, optionally, a foreground-service notification. Region
 * events arrive through the bootstrap notifier methods. The regionStates map, keyed by region
 * unique id with 0 for outside and 1 for inside, filters these events so each enter or exit
 * reaches the manager's listener only on a real change. Each activity resume re-requests the state
 * of every monitored region, and those answers pass through didDetermineStateForRegion. Raw
 * packets whose bytes 5 to 7 match fixed values are parsed into one byte and one text string for
 * the manager.
 */
package jp.galsanor.loco;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Sets up beacon scanning and GPS updates, and forwards region and packet events to the manager.
 */
public final class BeaconRangingManager implements BootstrapNotifier, Application.ActivityLifecycleCallbacks, NonBeaconLeScanCallback {

    /**
     * Unique id of the catch-all region built in the constructor; its three identifiers are null,
     * so it matches any beacon the parsers accept.
     */
    private static final String UNIQUE_ID = "BCLRangingRegion";

    public final BeaconManager beaconManager;
    public final Region monitoringRegion;

    public final LocationManager locationManager;
    public final LocoCallback host;
    public final Context context;
    public final BeaconServiceConsumer scanController;

    /**
     * False after an activity resume and true after a pause, so it reflects the most recent of
     * those two lifecycle events.
     */
    public Boolean paused = false;
    public RegionBootstrap regionBootstrap;
    /**
     * Region unique id to last known state, 1 inside and 0 outside; every region that can raise a
     * callback needs an Integer entry first, because the callbacks unbox the stored value.
     */
    public HashMap regionStates;
    public ArrayList<Region> regions;
    public LocationListener locationListener;


    /**
     * Registration with the Application happens first, so lifecycle callbacks start as soon as the
     * object exists, and unregister() undoes it. An iconId of 0 and a null title or content fall
     * back to built-in notification defaults.
     */
    @SuppressWarnings("deprecation")
    public BeaconRangingManager(Context context, LocationManager locationManager, LocoCallback callback, boolean foreground, int iconId, String title, String content) {

        this.context = context;

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);

        this.locationManager = locationManager;
        this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        this.host = callback;

        this.beaconManager = BeaconManager.getInstanceForApplication(context);
        // Adds one more parser to the shared application-wide manager; packets that no parser
        // matches are handed to onNonBeaconLeScan through the next call.
        this.beaconManager.getBeaconParsers()
                .add(new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24,i:25-56"));
        this.beaconManager.setNonBeaconLeScanCallback(this);

        // Times are in ms. In the background a 1 s scan alternates with a 14 s pause, so one scan
        // runs every 15 s. In the foreground 1 s cycles run back to back with no pause.
        beaconManager.setBackgroundScanPeriod(1000);
        beaconManager.setBackgroundBetweenScanPeriod(14000);
        beaconManager.setForegroundScanPeriod(1000);
        beaconManager.setForegroundBetweenScanPeriod(0);
        beaconManager.setEnableScheduledScanJobs(false);

        this.monitoringRegion = new Region(UNIQUE_ID, null, null, null);

        // Scanning as a foreground service with a notification
        if (foreground) {
            // The channel must exist before a Notification.Builder is given its id; IMPORTANCE_LOW
            // posts the notification without sound.
            String channelId = "loco";
            String channelName = "locoNotification";
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            Notification.Builder builder;
            if(iconId != 0) {
                builder = new Notification.Builder(context, channelId)
                        .setSmallIcon(iconId);
            }
            else {
                builder = new Notification.Builder(context, channelId)
                        .setSmallIcon(R.drawable.loco_notify_default);
            }
            if(title != null) {
                builder.setContentTitle(title);
            }
            else {
                builder.setContentTitle("BeaconService");
            }
            if(content != null) {
                builder.setContentText(content);
            }
            else {
                builder.setContentText("BeaconService is running.");
            }
            Notification notification = builder.build();
            beaconManager.enableForegroundServiceScanning(notification, 999);
        }

        // Created last, once parsers, timing and the optional foreground service are configured.
        scanController = new BeaconServiceConsumer(this);

    }

    /**
     * Requests GPS location updates with a pre-defined frequency.
     *
     * @param listener Locationのリスナー
     */
    public void requestLocationUpdates(LocationListener listener) {
        // The listener is stored even without permission; in that case no updates are requested
        // and nothing else happens.
        this.locationListener = listener;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
        ) {
            // GPS only: updates at least 3000 ms apart and only after the device moves at least 10
            // m.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 10, locationListener);
        }
    }

    public void unregister() {
        ((Application) context.getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
    }

    /**
     * Does nothing when no host was given; otherwise the code and exception become one BCLError
     * for the host's manager, which requires the host to be a BeaconHostAdapter.
     */
    public void reportError(ErrorCode error, Exception e) {
        if(host != null) {
            BCLError bcl = new BCLError(error);
            bcl.setDetail(e);
            ((BeaconHostAdapter)host).manager.reportError(bcl);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void didDetermineStateForRegion(int i, Region region) {
        Objects.toString(region.getId1());
        Objects.toString(region.getId2());
        Objects.toString(region.getId3());
        // Only a state that differs from the stored one is acted on. With a stored 1, an INSIDE
        // report does nothing, while any other value routes to didExitRegion.
        if((int)regionStates.get(region.getUniqueId()) != i)
            if (i == MonitorNotifier.INSIDE) {
                didEnterRegion(region);
            }else{
                didExitRegion(region);
            }
    }

    @Override
    public void didEnterRegion(Region region) {
        // The guard on a stored 0 keeps repeated enter events from firing twice. The state flips
        // to 1 before the listener check, so without a listener the change is still recorded but
        // nothing is reported.
        if((int)regionStates.get(region.getUniqueId())==0) {
            regionStates.put(region.getUniqueId(),1);
            BeaconHostAdapter adapter = (BeaconHostAdapter) host;
            region.getId1().toString();
            if (adapter.manager.mListener != null) {
                BCLRegion bclRegion;
                // The lookup depends on how many identifiers the region defines: id1 alone uses
                // findRegionByUuid, id1 and id2 use findRegion, and all three use
                // findRegionByMajorMinor.
                if (region.getId2() == null) {
                    bclRegion = adapter.manager.mDbManager.findRegionByUuid(region.getId1().toString());
                } else if (region.getId3() == null) {
                    bclRegion = adapter.manager.mDbManager.findRegion(region.getId1().toString(),
                            Integer.valueOf(region.getId2().toInt()));
                } else {
                    bclRegion = adapter.manager.mDbManager.findRegionByMajorMinor(region.getId1().toString(),
                            Integer.valueOf(region.getId2().toInt()), Integer.valueOf(region.getId3().toInt()));
                }
                // The order of steps is: tell the listener, run the manager's region-in action,
                // then store a log entry with value "1".
                adapter.manager.mListener.onRegionIn(bclRegion);
                adapter.manager.getRegionInAction(region);
                adapter.manager.setRegionLog(bclRegion, "1");
            }
        }
    }

    @Override
    public void didExitRegion(Region region) {
        // Mirror of didEnterRegion: it acts only on a stored 1, sets the state to 0, reports
        // onRegionOut and logs "0".
        if((int)regionStates.get(region.getUniqueId())==1) {
            regionStates.put(region.getUniqueId(),0);
            BeaconHostAdapter adapter = (BeaconHostAdapter) host;
            region.getId1().toString();
            if (adapter.manager.mListener != null) {
                BCLRegion bclRegion;
                if (region.getId2() == null) {
                    bclRegion = adapter.manager.mDbManager.findRegionByUuid(region.getId1().toString());
                } else if (region.getId3() == null) {
                    bclRegion = adapter.manager.mDbManager.findRegion(region.getId1().toString(),
                            Integer.valueOf(region.getId2().toInt()));
                } else {
                    bclRegion = adapter.manager.mDbManager.findRegionByMajorMinor(region.getId1().toString(),
                            Integer.valueOf(region.getId2().toInt()), Integer.valueOf(region.getId3().toInt()));
                }
                adapter.manager.mListener.onRegionOut(bclRegion);
                adapter.manager.getRegionOutAction(region);
                adapter.manager.setRegionLog(bclRegion, "0");
            }
        }
    }

    @Override
    public Context getApplicationContext() {
        // Returns the constructor's context as given, even when it is not the application context.
        return context;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Sets the flag whether an activity is paused
        paused = false;

        // Asking the library for the state of each monitored region sends its answers through
        // didDetermineStateForRegion, so changes that happened while paused are still delivered.
        if (beaconManager != null) {
            for (Region region: beaconManager.getMonitoredRegions()) {
                region.getUniqueId();
                beaconManager.requestStateForRegion(region);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onNonBeaconLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // Records shorter than 8 bytes are dropped before bytes 5 to 7 are inspected.
        if (scanRecord == null || scanRecord.length < 8) {
            return;
        }
        // Two independent checks on bytes 5 to 7 differ only in byte 7, so one packet matches at
        // most one branch.
        if (scanRecord.length > 11
                && String.format("%02x", scanRecord[5]).toLowerCase().equals("6a")
                && String.format("%02x", scanRecord[6]).toLowerCase().equals("fe")
                && String.format("%02x", scanRecord[7]).toLowerCase().equals("02")) {
            // Byte 3 is the length, and the text runs from index 13 up to length+4, capped at the
            // array end. For example, length 20 in a 30-byte record reads indices 13 to 23, which
            // is 11 characters. A negative length byte yields an empty string.
            int length = scanRecord[3];
            byte battery_voltage = scanRecord[11];
            StringBuilder voltage = new StringBuilder();
            int end = Math.min(length + 4, scanRecord.length);
            for(int idx = 13; idx < end; idx++){
                voltage.append((char)scanRecord[idx]);
            }
            ((BeaconHostAdapter)host).manager.updateBeaconBatteryInfoSecureAndLocationPacket(battery_voltage, voltage.toString());
        }
        //BPM
        if (scanRecord.length > 8
                && String.format("%02x", scanRecord[5]).toLowerCase().equals("6a")
                && String.format("%02x", scanRecord[6]).toLowerCase().equals("fe")
                && String.format("%02x", scanRecord[7]).toLowerCase().equals("07")) {
            int length = scanRecord[3];
            // Same parsing shape, but the value comes from byte 8 and the text starts at index 20.
            // Length 30 in a 40-byte record reads indices 20 to 33.
            byte bpm = scanRecord[4+4];
            StringBuilder voltage = new StringBuilder();
            int end = Math.min(length + 4, scanRecord.length);
            for(int idx = 20; idx < end; idx++){
                voltage.append((char)scanRecord[idx]);
            }
            ((BeaconHostAdapter)host).manager.updateBeaconBatteryInfoSecureAndLocationPacket(bpm, voltage.toString());
        }
    }

}
