/*
 * Stand-in for the free-Wi-Fi web-login server that org.drarerel.wifiauth.httplib.HttpLib logs in to
 * (its host and path are HttpLib.AUTH_URL, reached through StubServer's proxy).
 *
 * POST of {"appId", "secret", "requestId"}: an app of data/weblogin.json with that id and secret is
 * answered 200 {"message", "url": [{"lang", "url"}...]} with the landing pages of the data file
 * ("url": null when it lists none); a wrong id or secret 401, a request without a requestId 400.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;

public final class WebLoginServer {

    public static final String HOST = "api.wifiauth.drarerel.example";

    private WebLoginServer() {
    }

    public static void register(StubServer server) {
        server.handle(HOST, "/v1/login", WebLoginServer::login);
    }

    private static void login(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.json(exchange, 405, "{\"message\":\"POST only\"}");
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        if (!request.has("requestId") || request.get("requestId").getAsString().isEmpty()) {
            StubServer.json(exchange, 400, "{\"message\":\"requestId missing\"}");
            return;
        }
        JsonObject data = JsonParser.parseString(StubServer.data("weblogin.json")).getAsJsonObject();
        for (JsonElement app : data.getAsJsonArray("apps")) {
            if (app.getAsJsonObject().get("appId").equals(request.get("appId"))
                    && app.getAsJsonObject().get("secret").equals(request.get("secret"))) {
                JsonObject reply = new JsonObject();
                reply.addProperty("message", "authenticated");
                JsonElement pages = data.getAsJsonArray("landingPages");
                reply.add("url", pages.getAsJsonArray().isEmpty() ? null : pages);
                StubServer.json(exchange, 200, reply.toString());
                return;
            }
        }
        StubServer.json(exchange, 401, "{\"message\":\"invalid app id or secret\"}");
    }
}
