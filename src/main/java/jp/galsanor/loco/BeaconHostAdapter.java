/*
 * Carries a BCLManager as a LocoCallback; callers cast back to reach it.
 */
package jp.galsanor.loco;

public final class BeaconHostAdapter implements LocoCallback {

    public final BCLManager manager;

    public BeaconHostAdapter(BCLManager manager) {
        this.manager = manager;

    }



}
