/*
 * Rebuilds local storage from the fetched configuration and brings the manager to READY when every
 * step succeeds. The steps run in a fixed order: clear, clusters, regions, params. Each runs only
 * if all earlier steps returned no error, so the first BCLError stops the chain and is reported.
 */
package jp.galsanor.loco;

public final class InitTask implements Runnable {

    public final LocoResponseHandler holder;

    public InitTask(LocoResponseHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        BCLError error = holder.manager.mDbManager.clearAllData(holder.manager.mUpdateFlg);
        if (error == null) {
            error = holder.manager.mDbManager.saveClusters(
                    holder.manager.mBclRootModel.getPayload().getClusters(), holder.manager.mUpdateFlg);
        }
        if (error == null) {
            error = holder.manager.mDbManager.saveRegions(
                    holder.manager.mBclRootModel.getPayload().getRegions(), holder.manager.mUpdateFlg);
        }
        if (error == null) {
            error = holder.manager.mDbManager.saveLocoParams(holder.manager.mBclLocoParams, holder.manager.mUpdateFlg);
        }

        // Log and network settings are applied before READY. Scanning starts only when the
        // auto-scan flag is set, and GPS updates are requested only when at least one geofence
        // region is stored.
        if (error == null) {
            holder.manager.setLogSettings();
            holder.manager.mNetworkManager.configure(holder.manager.mBclLocoParams.networkParam);
            holder.manager.setState(BCLState.READY);
            if (holder.manager.mAutoScanFlg) {
                holder.manager.scanStart();
            }
            if (holder.manager.mDbManager.loadGeofenceRegions().size() > 0) {
                holder.manager.mLocationManager.requestLocationUpdates(holder.manager.mLocationListener);
            }
        } else {
            holder.manager.reportError(error);
        }
    }

}
