/*
 * Stand-in for the server that Cheis's auto and throughput measurements download from: the catalog's
 * auto_log_address (https://autolog.cheis.example/download/<bytes> in the tests' catalog). The
 * measurement times the download and counts its bytes, so the server sends as many bytes as the path
 * asks for; any other request is 404. (Cheis's log and catalog server and its Wi-Fi throughput server
 * are named only in the native library libCheisCdata, which the host cannot load: they get no stand-in.)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

public final class CheisServer {

    public static final String HOST = "autolog.cheis.example";

    private static final String DOWNLOAD = "/download/";

    private CheisServer() {
    }

    public static void register(StubServer server) {
        server.handle(HOST, DOWNLOAD, CheisServer::download);
    }

    private static void download(HttpExchange exchange) throws IOException {
        long size;
        try {
            size = Long.parseLong(exchange.getRequestURI().getPath().substring(DOWNLOAD.length()));
        } catch (NumberFormatException e) {
            StubServer.respond(exchange, 404, "text/plain", "no such file");
            return;
        }
        if (!"GET".equals(exchange.getRequestMethod()) || size <= 0) {
            StubServer.respond(exchange, 404, "text/plain", "no such file");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, size);
        byte[] chunk = new byte[8192];
        new Random(size).nextBytes(chunk);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, left));
            }
        }
        exchange.close();
    }
}
