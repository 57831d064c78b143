/*
 * Handles each ranging result from the beacon library: the detected beacons are ordered by
 * sortScanBeacons, each is looked up among the locally registered beacons by UUID, major and
 * minor, and every match gets a log entry and a battery update. When a detection listener is set,
 * matches are also filled with live signal data, the first match becomes the manager's nearest
 * beacon, beacons with actions go to getBeaconAction, and the list is handed to the listener. Both
 * paths then save the batched logs and trim old ones, reporting failures through notifyError.
 */
package jp.galsanor.loco;

import java.util.ArrayList;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public final class BeaconRangeListener implements RangeNotifier {
	public final BeaconServiceConsumer owner;

	public BeaconRangeListener(final BeaconServiceConsumer owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void didRangeBeaconsInRegion(final Collection<Beacon> beacons, final Region region) {
		// An empty scan leaves the manager's state, including the nearest beacon and pending logs,
		// unchanged.
		if (beacons.size() > 0) {
			String.valueOf(this.owner.service.beaconManager.getBackgroundMode());
			final BeaconHostAdapter host = (BeaconHostAdapter)this.owner.service.host;
			final ArrayList<BCLBeacon> bclBeaconList = new ArrayList<>();
			final Collection<Beacon> beaconList = BCLManager.sortScanBeacons(beacons);
			if (host.manager.mListener != null) {
				// The batch lives on the manager, so clearing it first keeps entries from an
				// earlier scan out of this save.
				host.manager.mBclBeaconLogs.clear();
				// Set to 1 once the nearest beacon has been chosen in this pass, so later matches
				// do not replace it.
				int setNearestBeacon = 0;
				for (final Beacon beacon : beaconList) {
					final BCLBeacon bclBeacon = host.manager.mDbManager.findBeacon(beacon.getId1().toString(),
							beacon.getId2().toInt(), beacon.getId3().toInt());
					// Beacons unknown to the local database, or stored with an empty id, are
					// skipped entirely.
					if (bclBeacon != null && !bclBeacon.getBeaconId().equals("")) {
						// Copies this scan's identifiers, RSSI and TX power onto the stored beacon
						// so the listener sees current readings.
						bclBeacon.setUuid(beacon.getId1().toString());
						bclBeacon.setMajor(beacon.getId2().toInt());
						bclBeacon.setMinor(beacon.getId3().toInt());
						bclBeacon.setRssi(beacon.getRssi());
						bclBeacon.setTxPower(beacon.getTxPower());
						bclBeaconList.add(bclBeacon);
						// the first registered beacon in the sorted list is the nearest one
						if (setNearestBeacon == 0) {
							host.manager.mNearestBeacon = bclBeacon;
							setNearestBeacon = 1;
						}
						if (bclBeacon.getActions().size() > 0) {
							host.manager.getBeaconAction(bclBeacon);
						}
						host.manager.addBeaconLogsArray(beacon, bclBeacon.getBeaconId());
						host.manager.updateBeaconBatteryInfo(beacon, bclBeacon.getBeaconId());
					}
				}
				if (host.manager.mBclBeaconLogs.size() > 0) {
					// Old logs are trimmed to mBeaconLogsLimit only after a successful save; a
					// save error is reported and trimming is skipped.
					final BCLError error = host.manager.mDbManager.saveBeaconLogs(host.manager.mBclBeaconLogs);
					if (error == null) {
						final BCLError error2 = host.manager.mDbManager.deleteOldBeaconLogs(host.manager.mBeaconLogsLimit);
						if (error2 != null) {
							host.manager.notifyError(error2);
						}
					}
					else {
						host.manager.notifyError(error);
					}
				}
				// The listener is called only when at least one scanned beacon matched a
				// registered one.
				if (host.manager.mListener != null && bclBeaconList.size() > 0) {
					host.manager.mListener.onBeaconDetected(bclBeaconList);
				}
			}
			else {
				// Without a listener, matches are still logged and their battery info updated, but
				// no beacon list is built and the nearest beacon is left as it was.
				host.manager.mBclBeaconLogs.clear();
				for (final Beacon beacon : BCLManager.sortScanBeacons(beacons)) {
					final BCLBeacon bclBeacon = host.manager.mDbManager.findBeacon(beacon.getId1().toString(),
							beacon.getId2().toInt(), beacon.getId3().toInt());
					if (bclBeacon != null && !bclBeacon.getBeaconId().equals("")) {
						host.manager.addBeaconLogsArray(beacon, bclBeacon.getBeaconId());
						host.manager.updateBeaconBatteryInfo(beacon, bclBeacon.getBeaconId());
					}
				}
				if (host.manager.mBclBeaconLogs.size() > 0) {
					final BCLError error3 = host.manager.mDbManager.saveBeaconLogs(host.manager.mBclBeaconLogs);
					if (error3 == null) {
						final BCLError error4 = host.manager.mDbManager.deleteOldBeaconLogs(host.manager.mBeaconLogsLimit);
						if (error4 != null) {
							host.manager.notifyError(error4);
						}
					}
					else {
						host.manager.notifyError(error3);
					}
				}
			}
		}
	}
}
