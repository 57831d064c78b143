/*
 * Stand-in for the hotspot's captive portal: the WISPr 1.0 access gateway that the app reaches at
 * R.string.check_reachable_domain, which is also its reachability probe.
 *
 * Before the device has logged in, every probe gets the gateway page (a Redirect message in an HTML
 * comment) whose login and abort URLs lead back here; after a login it gets "Microsoft NCSI". The
 * login checks UserName/Password against data/wifi_account.json (the account the API's Wi-Fi profile
 * hands out). Its authentication may take result polls (data/portal.json: authPolls), answered 201
 * with a LoginResultsURL until done. The LogoffURL ends the session, the AbortLoginURL drops a pending
 * login. One device is served, so the state is one session.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class PortalServer {

    /** Path prefix on 127.0.0.1 (R.string.check_reachable_domain is PREFIX + "ncsi.txt"). */
    public static final String PREFIX = "/portal/";

    /** Result polls that a login's authentication takes; tests may change it. */
    public static volatile int authPolls;
    private static int pollDelaySeconds;

    private static boolean loggedIn;
    /** Polls still to be answered 201 for the pending login, or -1 when none is pending. */
    private static int pendingPolls = -1;

    private PortalServer() {
    }

    public static void register(StubServer server) throws IOException {
        JsonObject settings = JsonParser.parseString(StubServer.data("portal.json")).getAsJsonObject();
        authPolls = settings.get("authPolls").getAsInt();
        pollDelaySeconds = settings.get("pollDelaySeconds").getAsInt();
        server.handle("127.0.0.1", PREFIX, PortalServer::serve);
    }

    /** Ends the session, as a gateway restart would. */
    public static synchronized void reset() {
        loggedIn = false;
        pendingPolls = -1;
    }

    public static synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    private static synchronized void serve(HttpExchange exchange) throws IOException {
        String page = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX;
        switch (page) {
            case "login":
                login(exchange, base);
                return;
            case "results":
                if (pendingPolls > 0) {
                    pendingPolls--;
                    reply(exchange, "AuthenticationPollReply", 140, 201,
                            "<Delay>" + pollDelaySeconds + "</Delay><LogoffURL>" + base + "logoff</LogoffURL>");
                } else if (pendingPolls == 0) {
                    pendingPolls = -1;
                    loggedIn = true;
                    reply(exchange, "AuthenticationPollReply", 140, 50, "<LogoffURL>" + base + "logoff</LogoffURL>");
                } else {
                    reply(exchange, "AuthenticationPollReply", 140, 255, "");
                }
                return;
            case "logoff":
                loggedIn = false;
                reply(exchange, "LogoffReply", 130, 150, "");
                return;
            case "abort":
                pendingPolls = -1;
                reply(exchange, "AbortLoginReply", 150, 151, "");
                return;
            default:
                if (loggedIn) {
                    StubServer.respond(exchange, 200, "text/plain", "Microsoft NCSI");
                } else {
                    reply(exchange, "Redirect", 100, 0, "<AccessProcedure>1.0</AccessProcedure>"
                            + "<AccessLocation>stand-in</AccessLocation><LocationName>stand-in hotspot</LocationName>"
                            + "<LoginURL>" + base + "login</LoginURL><AbortLoginURL>" + base + "abort</AbortLoginURL>");
                }
        }
    }

    private static void login(HttpExchange exchange, String base) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : StubServer.body(exchange).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject account = JsonParser.parseString(StubServer.data("wifi_account.json")).getAsJsonObject();
        if (!"POST".equals(exchange.getRequestMethod())
                || !account.get("username").getAsString().equals(form.get("UserName"))
                || !account.get("password").getAsString().equals(form.get("Password"))) {
            reply(exchange, "AuthenticationReply", 120, 100, "<ReplyMessage>Invalid user name or password</ReplyMessage>");
            return;
        }
        String logoff = "<LogoffURL>" + base + "logoff</LogoffURL>";
        if (authPolls > 0) {
            pendingPolls = authPolls - 1;
            reply(exchange, "AuthenticationReply", 120, 201, "<LoginResultsURL>" + base + "results</LoginResultsURL>" + logoff);
        } else {
            loggedIn = true;
            reply(exchange, "AuthenticationReply", 120, 50, "<ReplyMessage>Login succeeded</ReplyMessage>" + logoff);
        }
    }

    /** A WISPr message, in an HTML comment as the gateway sends it. */
    private static void reply(HttpExchange exchange, String message, int type, int code, String fields) throws IOException {
        StubServer.respond(exchange, 200, "text/html; charset=utf-8", "<html><head><title>Wi-Fi login</title></head><body>\n<!--\n"
                + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<WISPAccessGatewayParam>\n<" + message + ">"
                + "<MessageType>" + type + "</MessageType><ResponseCode>" + code + "</ResponseCode>" + fields
                + "</" + message + ">\n</WISPAccessGatewayParam>\n-->\n</body></html>");
    }
}
