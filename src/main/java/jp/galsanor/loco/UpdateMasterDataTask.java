/*
 * Runnable that, when the device is online, asks BCLManager to authorize its stored API key with
 * the "update" argument and bundle id, then reschedules mUpdateMasterDataRunnable on the manager's
 * handler.
 */
package jp.galsanor.loco;

public final class UpdateMasterDataTask implements Runnable {
    public final BCLManager bclManager;

    public UpdateMasterDataTask(BCLManager manager) {
        this.bclManager = manager;
    }

    @Override
    public final void run() {
        if (ConnectivityChecker.isConnected(this.bclManager.mAppContext)) {
            BCLManager manager = this.bclManager;
            manager.authorizedAppKey(manager.mApiKey, "update", this.bclManager.mBundleId);
        }

        // Reschedule the master data update in 24 hours
        this.bclManager.mLocoHandler.removeCallbacks(this.bclManager.mUpdateMasterDataRunnable);
        // This runs even when offline; removing first leaves exactly one pending post.
        this.bclManager.mLocoHandler.postDelayed(this.bclManager.mUpdateMasterDataRunnable, 86400000L);
    }
}
