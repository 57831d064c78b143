/*
 * Stand-in for the Repro SDK's internal settings (io.repro.android.Config): no network proxy of its
 * own, so its connections take the platform's.
 */
package io.repro.android;

import java.net.Proxy;

public final class Config {

    public static final Env env = new Env();

    private Config() {
    }

    public static final class Env {

        public Proxy getNetworkProxy() {
            return null;
        }
    }
}
