/*
 * Adapts BeaconRangingManager to the beacon library's BeaconConsumer contract: binding, unbinding
 * and the application context are delegated to the manager's context. Once the beacon service
 * connects, it registers a BeaconRangeListener and starts ranging the manager's monitoring region.
 */
package jp.galsanor.loco;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import org.altbeacon.beacon.BeaconConsumer;

public final class BeaconServiceConsumer implements BeaconConsumer {
	public final BeaconRangingManager service;

	public BeaconServiceConsumer(final BeaconRangingManager service) {
		super();
		this.service = service;
	}

	@Override
	public final boolean bindService(final Intent intent, final ServiceConnection connection, final int flags) {
		return this.service.context.bindService(intent, connection, flags);
	}

	@Override
	public final Context getApplicationContext() {
		return this.service.context.getApplicationContext();
	}

	@Override
	public final void onBeaconServiceConnect() {
		// The notifier is added before ranging starts, so results from the first scan can reach
		// BeaconRangeListener.
		this.service.beaconManager.addRangeNotifier(new BeaconRangeListener(this));
		try {
			// If monitoringRegion is still null, no ranging starts and the registered listener
			// receives nothing.
			if (this.service.monitoringRegion != null) {
				this.service.beaconManager.startRangingBeaconsInRegion(this.service.monitoringRegion);
			}
		}
		catch (RemoteException e) {
			// A RemoteException from the beacon service is reported as BCLERROR_UNKNOWN instead of
			// being thrown to the library.
			this.service.reportError(ErrorCode.BCLERROR_UNKNOWN, e);
		}
	}

	@Override
	public final void unbindService(final ServiceConnection connection) {
		this.service.context.unbindService(connection);
	}
}
