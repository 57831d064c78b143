/*
 * Stand-in for the servers that the app and its SDKs talk to (none is reachable here).
 *
 * One local program: a front port on 127.0.0.1 that takes direct requests and works as an HTTP proxy
 * (plain requests, and CONNECT tunnels whose TLS it ends with a certificate it makes at start for the
 * hosts registered). Behind it one com.sun.net.httpserver server hands each request to the handler
 * registered for its Host header and the longest matching path prefix. The handler files beside this
 * one each stand in for one server and register themselves in startAll.
 *
 * Start alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer [-Dexec.args=PORT]
 * In tests and the start command: StubServer.startAll(0).installAsProxy() routes this JVM's HTTP(S)
 * through it, so that the hosts that code names (and 127.0.0.1 with any port) reach the stand-ins.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer implements Closeable {

    /** The port that the app's resources name for 127.0.0.1 (R.string.api_url and the others). */
    public static final int DEFAULT_PORT = 18080;

    private static final String STORE_PASSWORD = "stubserver";

    private final ServerSocket front;
    private final HttpServer backend;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stubserver");
        t.setDaemon(true);
        return t;
    });
    /** host (lower case, no port) to path prefix to handler. */
    private final Map<String, Map<String, HttpHandler>> routes = new ConcurrentHashMap<>();
    private final List<String> requestLog = new ArrayList<>();
    private volatile SSLContext tls;
    private File keyStore;

    private StubServer(int port) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        front = new ServerSocket(port, 50, loopback);
        backend = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
        backend.createContext("/", this::dispatch);
        backend.setExecutor(pool);
        backend.start();
        pool.execute(this::acceptLoop);
    }

    /** Starts an empty server on 127.0.0.1:port (0: a free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** Starts the server with every stand-in registered. */
    public static StubServer startAll(int port) throws IOException {
        StubServer server = start(port);
        // Each stand-in registers its hosts and paths here, one line each.
        // app API, reachability/WISPr portal, web login (stand-in servers issue)
        ApiServer.register(server);
        PortalServer.register(server);
        WebLoginServer.register(server);
        // Loco
        LocoServer.register(server);
        // KLoP
        KlopServer.register(server);
        // Cheis
        CheisServer.register(server);
        // SC2
        Sc2Server.register(server);
        return server;
    }

    private static StubServer shared;

    /** The one server of this JVM for tests and the start: every stand-in, on a free port, installed as proxy. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = startAll(0).installAsProxy();
        }
        return shared;
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 2 && args[0].equals("--keystore")) {
            // Build step: the certificate for every stand-in host, which the test JVM trusts from its start.
            System.setProperty("stubserver.keystore", args[1]);
            new File(args[1]).delete();
            try (StubServer server = startAll(0)) {
                server.tlsContext();
            }
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StubServer server = startAll(port);
        System.out.println("stand-in servers on 127.0.0.1:" + server.port() + " for " + server.hosts());
    }

    public int port() {
        return front.getLocalPort();
    }

    /**
     * Registers a handler for requests to host (no port) whose path starts with pathPrefix.
     * Hosts reached over HTTPS are registered before installAsProxy, which makes their certificate.
     */
    public StubServer handle(String host, String pathPrefix, HttpHandler handler) {
        routes.computeIfAbsent(host.toLowerCase(Locale.ROOT), h -> new ConcurrentHashMap<>()).put(pathPrefix, handler);
        return this;
    }

    public List<String> hosts() {
        return new ArrayList<>(new TreeSet<>(routes.keySet()));
    }

    /** "METHOD host path" of every request served so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requestLog);
    }

    /**
     * Routes this JVM's HTTP and HTTPS (HttpURLConnection, OkHttp, Apache's client built with system
     * properties) through this server, loopback included, and trusts the certificate it serves.
     */
    public StubServer installAsProxy() throws IOException {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.nonProxyHosts", "");
        tlsContext();
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JVM's default context may have been made (and kept) before the trust store was named.
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadKeyStore());
            SSLContext trusting = SSLContext.getInstance("TLS");
            trusting.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(trusting);
            HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return this;
    }

    @Override
    public void close() {
        try {
            front.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        backend.stop(0);
        pool.shutdownNow();
    }

    // ---- helpers for the handlers ----

    public static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    public static void json(HttpExchange exchange, int status, String json) throws IOException {
        respond(exchange, status, "application/json; charset=utf-8", json);
    }

    /** A data file of the stand-ins: stubs/server/data/name (the directory: system property stubserver.data). */
    public static String data(String name) throws IOException {
        File dir = new File(System.getProperty("stubserver.data", "stubs/server/data"));
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    // ---- dispatch ----

    private void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = exchange.getRequestURI().getHost();
        }
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        synchronized (this) {
            requestLog.add(exchange.getRequestMethod() + " " + host + " " + path);
        }
        Map<String, HttpHandler> byPrefix = routes.getOrDefault(host, Map.of());
        String best = null;
        for (String prefix : byPrefix.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        if (best == null) {
            respond(exchange, 404, "text/plain", "no stand-in for " + host + path);
            return;
        }
        try {
            byPrefix.get(best).handle(exchange);
        } catch (RuntimeException e) {
            respond(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- the front: direct requests, proxy requests and CONNECT tunnels ----

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pool.execute(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            String firstLine = readLine(in, head);
            if (firstLine == null) {
                return;
            }
            if (firstLine.startsWith("CONNECT ")) {
                String line;
                do {
                    line = readLine(in, new ByteArrayOutputStream());
                } while (line != null && !line.isEmpty());
                String authority = firstLine.split(" ")[1];
                OutputStream out = c.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                String host = authority.replaceFirst(":\\d+$", "");
                SSLSocket secure = (SSLSocket) tlsContext().getSocketFactory()
                        .createSocket(c, host, c.getPort(), false);
                secure.setUseClientMode(false);
                secure.startHandshake();
                relay(secure, secure.getInputStream(), new byte[0]);
            } else {
                relay(c, in, head.toByteArray());
            }
        } catch (IOException ignored) {
            // the client went away
        }
    }

    /** Pumps one client connection to the backend and back. */
    private void relay(Socket client, InputStream clientIn, byte[] alreadyRead) throws IOException {
        try (Socket upstream = new Socket(InetAddress.getByName("127.0.0.1"), backend.getAddress().getPort())) {
            OutputStream up = upstream.getOutputStream();
            up.write(alreadyRead);
            up.flush();
            Thread back = new Thread(() -> {
                try {
                    upstream.getInputStream().transferTo(client.getOutputStream());
                } catch (IOException ignored) {
                    // closed
                } finally {
                    try {
                        client.close();
                    } catch (IOException ignored) {
                        // closed
                    }
                }
            }, "stubserver-relay");
            back.setDaemon(true);
            back.start();
            try {
                clientIn.transferTo(up);
            } catch (IOException ignored) {
                // closed
            }
            upstream.shutdownOutput();
            try {
                back.join(30_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static String readLine(InputStream in, ByteArrayOutputStream copy) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            copy.write(b);
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        if (b == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private KeyStore loadKeyStore() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            store.load(in, STORE_PASSWORD.toCharArray());
        }
        return store;
    }

    /**
     * A key and self-signed certificate (made with the JDK's keytool) for every host registered; made once
     * (its file named in the system property stubserver.keystore, which the build sets for the tests, whose
     * JVM trusts it from the start), so that every server of the JVM serves the certificate the clients trust.
     */
    private synchronized SSLContext tlsContext() throws IOException {
        if (tls != null) {
            return tls;
        }
        String made = System.getProperty("stubserver.keystore");
        if (made != null && new File(made).isFile()) {
            keyStore = new File(made);
            return tls = serverContext();
        }
        try {
            File file = made != null ? new File(made) : File.createTempFile("stubserver", ".p12");
            file.delete();
            if (made == null) {
                file.deleteOnExit();
            }
            StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1,dns:localhost");
            for (String host : routes.keySet()) {
                if (!host.matches("[0-9.]+")) {
                    san.append(",dns:").append(host);
                }
            }
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-in servers", "-ext", san.toString(),
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", STORE_PASSWORD,
                    "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + out);
            }
            keyStore = file;
            System.setProperty("stubserver.keystore", file.getAbsolutePath());
            return tls = serverContext();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private SSLContext serverContext() throws IOException {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(loadKeyStore(), STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }
}
