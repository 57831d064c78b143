/*
 * Stand-in for the server of the Loco beacon SDK (jp.galsanor.loco; not reachable here), at the base
 * URL that R.string.loco_base_url names (127.0.0.1, path /loco/).
 *
 * POST /loco/api/authorization with the app's key in "x-api-key" and {lastUpdate, type, bundleId}:
 * a key that the data file (loco_master.json, read on each request) does not list is refused (403).
 * A lastUpdate other than the file's gets the master data (clusters, beacons, regions), settings,
 * httpKey and lastUpdate. Nothing changed: an "update" gets 304, an "initialize" the settings and
 * httpKey without master data.
 * POST /loco/logs/{beacon|battery|event|region|device} with the httpKey in "x-api-key" and
 * {bundleId, logs}: stores the logs (storedLogs) and answers 200; another key gets 403.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocoServer {

    private static final List<String> LOG_TYPES = List.of("beacon", "battery", "event", "region", "device");
    private static final Map<String, List<JsonObject>> LOGS = new ConcurrentHashMap<>();

    private LocoServer() {
    }

    static void register(StubServer server) {
        server.handle("127.0.0.1", "/loco/api/authorization", LocoServer::authorization);
        server.handle("127.0.0.1", "/loco/logs/", LocoServer::logs);
    }

    /** The logs of one type received so far, oldest first, each with the bundleId it came with. */
    public static List<JsonObject> storedLogs(String type) {
        return new ArrayList<>(LOGS.getOrDefault(type, List.of()));
    }

    private static void authorization(HttpExchange exchange) throws IOException {
        JsonObject data = JsonParser.parseString(StubServer.data("loco_master.json")).getAsJsonObject();
        String key = exchange.getRequestHeaders().getFirst("x-api-key");
        if (!"POST".equals(exchange.getRequestMethod()) || key == null
                || !data.getAsJsonArray("apiKeys").contains(new JsonPrimitive(key))) {
            refuse(exchange, 403, "Invalid API key.");
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        boolean unchanged = data.get("lastUpdate").getAsString().equals(text(request, "lastUpdate"));
        if (unchanged && "update".equals(text(request, "type"))) {
            StubServer.respond(exchange, 304, null, null);
            return;
        }
        JsonObject payload = new JsonObject();
        for (String name : unchanged ? List.of("httpKey", "lastUpdate", "settings")
                : List.of("httpKey", "lastUpdate", "settings", "clusters", "regions")) {
            payload.add(name, data.get(name));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "OK");
        answer.add("payload", payload);
        StubServer.json(exchange, 200, answer.toString());
    }

    private static void logs(HttpExchange exchange) throws IOException {
        JsonObject data = JsonParser.parseString(StubServer.data("loco_master.json")).getAsJsonObject();
        String type = exchange.getRequestURI().getPath().substring("/loco/logs/".length());
        if (!"POST".equals(exchange.getRequestMethod()) || !LOG_TYPES.contains(type)) {
            refuse(exchange, 404, "No such log type: " + type);
            return;
        }
        if (!data.get("httpKey").getAsString().equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            exchange.getResponseHeaders().set("x-amzn-errortype", "ForbiddenException");
            refuse(exchange, 403, "Forbidden");
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        JsonArray logs = request.getAsJsonArray("logs");
        List<JsonObject> stored = LOGS.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>());
        for (JsonElement log : logs) {
            JsonObject entry = log.getAsJsonObject().deepCopy();
            entry.add("bundleId", request.get("bundleId"));
            stored.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("message", "OK");
        answer.addProperty("count", logs.size());
        StubServer.json(exchange, 200, answer.toString());
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void refuse(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", status);
        answer.addProperty("message", message);
        StubServer.json(exchange, status, answer.toString());
    }
}
