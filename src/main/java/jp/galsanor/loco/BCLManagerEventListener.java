package jp.galsanor.loco;

import java.util.ArrayList;

/**
 * Callbacks for manager events. Region callbacks receive the BCLRegion, while action callbacks
 * receive the action plus a title and a message typed only as Object, so implementors must check
 * the runtime type before casting.
 */
public interface BCLManagerEventListener {
    /**
     * Callback for change state.
     * @param state State change information.
     */
    public void onStateChange(BCLState state);

    /**
     * Callback for beacon detected.
     * @param beacons BCLBeacon list.
     */
    public void onBeaconDetected(ArrayList<BCLBeacon> beacons);
    
    /**
     * Callback for region entry.
     * @param region Region information.
     */    
    public void onRegionIn(BCLRegion region);

    /**
     * Callback for region exit.
     * @param region Region information.
     */  
    public void onRegionOut(BCLRegion region);

    /**
     * Callback for action detected.
     * @param action Action information.
     * @param title Title.
     * @param message Message
     */
    public void onActionDetected(BCLAction action, String title, Object message);

    /**
     * Callback for error.
     * @param error Error information.
     */
    public void onError(BCLError error);
}
