/*
 * Stand-in for Firebase Performance Monitoring's URLConnection instrumentation (the served
 * firebase-perf AAR does not resolve with this build's dependencies). Performance monitoring only
 * measures a connection: here the connection is handed back as it is, so the request is sent
 * unchanged.
 */
package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection itself, unmeasured. */
    public static Object instrument(Object connection) {
        return connection;
    }

    /** The URL's content, fetched as it is, unmeasured. */
    public static Object getContent(URL url) throws IOException {
        return url.getContent();
    }
}
