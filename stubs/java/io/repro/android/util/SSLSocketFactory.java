/*
 * Stand-in for the Repro SDK's own TLS socket factory (io.repro.android.util.SSLSocketFactory):
 * the platform's default factory.
 */
package io.repro.android.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;

public final class SSLSocketFactory extends javax.net.ssl.SSLSocketFactory {

    private final javax.net.ssl.SSLSocketFactory platform;

    private SSLSocketFactory(javax.net.ssl.SSLSocketFactory platform) {
        this.platform = platform;
    }

    public static SSLSocketFactory create() {
        return new SSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return platform.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return platform.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return platform.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return platform.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return platform.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return platform.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return platform.createSocket(address, port, localAddress, localPort);
    }
}
