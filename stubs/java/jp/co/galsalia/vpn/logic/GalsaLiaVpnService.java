/*
 * Stand-in for the VPN engine's entry class, which the VPN SDK loads from its asset dex (exts/ext)
 * through ExtClassLoader and calls to start the native engine. Here the engine classes are compiled
 * into the app (the asset is a placeholder file) and the DexClassLoader's parent finds them.
 */
package jp.co.galsalia.vpn.logic;

import android.content.Context;

public final class GalsaLiaVpnService {

    private GalsaLiaVpnService() {
    }

    /** Starts the engine's native side: there is none here. */
    public static void loadJNI(Context context) {
    }
}
