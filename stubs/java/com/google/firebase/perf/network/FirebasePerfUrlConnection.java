package com.google.firebase.perf.network;

import java.io.IOException;
import java.net.URL;

/*
 * Stand-in for Firebase Performance Monitoring's URLConnection wrapper (the served library needs
 * Remote Config, which is not served). Connections are used as they are; nothing is measured.
 */
public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }

    public static Object getContent(URL url) throws IOException {
        return url.getContent();
    }
}
