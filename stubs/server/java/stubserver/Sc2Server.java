/*
 * Stand-in for the SC2 marketing SDK's servers (jp.obnotia.sc2), by the hosts that the SDK's code names:
 *   api.vendor.example          POST /api/v1/device                        device registration: visitor ids, user id, push token
 *   api.sdk-host.example        POST /api/v1/custom-event-detection        custom events
 *                               GET  /api/v1/delivery_history              push history of a device
 *   api.tracking-service.example GET /api/v1/in-app-messages/setting       in-app message settings
 *                               POST /api/v1/in-app-messages/tracking      in-app message impressions and clicks
 *                               POST /api/v1/ev                            events (push open/click reports)
 *   api.push-service.example    POST /api/v1/set_user_profile              user profiles
 *   api.coupon-service.example  GET  /api/v1/get-stamp-by-visitor          stamps carried over to a renewed visitor id
 *   api.tracking-service.example GET /in-app-images/...                     the images that the data file names
 * It keeps what it is sent (devices, profiles, events, tracking, stamps) and answers from that and from its
 * data file stubs/server/data/sc2.json (the SDK config, the in-app messages, the deliveries).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class Sc2Server {

    private static final Map<StubServer, Sc2Server> SERVERS = new ConcurrentHashMap<>();

    private final JsonObject data;
    /** visitor id to the last device registration sent under it. */
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    /** visitor id to its profile: mid, gender, birthday and the custom fields merged over time. */
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final List<JsonObject> customEvents = new ArrayList<>();
    private final List<JsonObject> events = new ArrayList<>();
    private final List<JsonObject> tracking = new ArrayList<>();
    /** visitor id to its stamp count. */
    private final Map<String, Integer> stamps = new HashMap<>();

    private Sc2Server(JsonObject data) {
        this.data = data;
    }

    public static Sc2Server register(StubServer server) throws IOException {
        Sc2Server sc2 = new Sc2Server(JsonParser.parseString(StubServer.data("sc2.json")).getAsJsonObject());
        server.handle("api.vendor.example", "/api/v1/device", sc2::device)
                .handle("api.sdk-host.example", "/api/v1/custom-event-detection", sc2::customEvent)
                .handle("api.sdk-host.example", "/api/v1/delivery_history", sc2::deliveryHistory)
                .handle("api.tracking-service.example", "/api/v1/in-app-messages/setting", sc2::inAppSettings)
                .handle("api.tracking-service.example", "/api/v1/in-app-messages/tracking", sc2::inAppTracking)
                .handle("api.tracking-service.example", "/api/v1/ev", sc2::event)
                .handle("api.push-service.example", "/api/v1/set_user_profile", sc2::userProfile)
                .handle("api.coupon-service.example", "/api/v1/get-stamp-by-visitor", sc2::stampByVisitor)
                .handle("api.tracking-service.example", "/in-app-images/", Sc2Server::image);
        SERVERS.put(server, sc2);
        return sc2;
    }

    /** The SC2 stand-in that startAll registered on server. */
    public static Sc2Server of(StubServer server) {
        return SERVERS.get(server);
    }

    // ---- what it holds, for the tests ----

    public synchronized Map<String, JsonObject> devices() {
        return new LinkedHashMap<>(devices);
    }

    public synchronized JsonObject profile(String visitorId) {
        return profiles.get(visitorId);
    }

    public synchronized List<JsonObject> customEvents() {
        return new ArrayList<>(customEvents);
    }

    public synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    public synchronized List<JsonObject> tracking() {
        return new ArrayList<>(tracking);
    }

    public synchronized Map<String, Integer> stamps() {
        return stamps;
    }

    // ---- handlers ----

    private synchronized void device(HttpExchange exchange) throws IOException {
        JsonObject body = post(exchange);
        if (body == null) {
            return;
        }
        String visitorId = string(body, "visitor_id");
        String oldVisitorId = string(body, "old_visitor_id");
        if (!oldVisitorId.isEmpty() || !devices.containsKey(visitorId)) {
            visitorId = UUID.randomUUID().toString();
        }
        devices.put(visitorId, body);
        JsonObject answer = new JsonObject();
        answer.addProperty("visitor_id", visitorId);
        answer.add("config", data.get("config"));
        StubServer.json(exchange, 200, answer.toString());
    }

    private synchronized void customEvent(HttpExchange exchange) throws IOException {
        JsonObject body = postFromVisitor(exchange, "visitor_id");
        if (body != null) {
            customEvents.add(body);
            StubServer.json(exchange, 200, "{\"status\":true}");
        }
    }

    private synchronized void event(HttpExchange exchange) throws IOException {
        JsonObject body = postFromVisitor(exchange, "visitor_id");
        if (body != null) {
            events.add(body);
            StubServer.json(exchange, 200, "{\"status\":true}");
        }
    }

    private synchronized void inAppTracking(HttpExchange exchange) throws IOException {
        JsonObject body = post(exchange);
        if (body == null) {
            return;
        }
        // The SDK sends its fields as one JSON string under "params".
        JsonObject params = JsonParser.parseString(string(body, "params")).getAsJsonObject();
        if (!devices.containsKey(string(params, "visitor"))) {
            StubServer.json(exchange, 404, "{\"error\":\"unknown visitor\"}");
            return;
        }
        tracking.add(params);
        StubServer.json(exchange, 200, "{\"status\":true}");
    }

    private synchronized void userProfile(HttpExchange exchange) throws IOException {
        JsonObject body = postFromVisitor(exchange, "visitor_id");
        if (body == null) {
            return;
        }
        JsonObject profile = profiles.computeIfAbsent(string(body, "visitor_id"), id -> new JsonObject());
        for (String key : new String[] {"mid", "gender", "birthday"}) {
            if (body.has(key)) {
                profile.add(key, body.get(key));
            }
        }
        if (body.has("custom_fields")) {
            JsonObject fields = profile.has("custom_fields") ? profile.getAsJsonObject("custom_fields") : new JsonObject();
            body.getAsJsonObject("custom_fields").entrySet().forEach(e -> fields.add(e.getKey(), e.getValue()));
            profile.add("custom_fields", fields);
        }
        StubServer.json(exchange, 200, "{\"status\":true}");
    }

    private synchronized void inAppSettings(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (query.getOrDefault("app_id", "").isEmpty()) {
            StubServer.json(exchange, 400, "{\"error\":\"app_id is missing\"}");
            return;
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", data.get("in_app_messages"));
        answer.add("minutes_to_update", data.get("minutes_to_update"));
        StubServer.json(exchange, 200, answer.toString());
    }

    private synchronized void deliveryHistory(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (!devices.containsKey(query.getOrDefault("visitor_id", ""))) {
            StubServer.json(exchange, 404, "{\"error\":\"unknown visitor\"}");
            return;
        }
        boolean includePushApi = "1".equals(query.get("include_push_api_history"));
        int count = Integer.parseInt(query.getOrDefault("cnt", "20"));
        List<JsonObject> deliveries = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("deliveries")) {
            JsonObject delivery = element.getAsJsonObject();
            if (includePushApi || !delivery.get("push_api").getAsBoolean()) {
                deliveries.add(delivery);
            }
        }
        deliveries.sort(Comparator.comparing((JsonObject d) -> string(d, "delivery_date")).reversed());
        JsonArray histories = new JsonArray();
        deliveries.stream().limit(count).forEach(d -> {
            JsonObject history = d.deepCopy();
            history.remove("push_api");
            histories.add(history);
        });
        JsonObject answer = new JsonObject();
        answer.add("histories", histories);
        StubServer.json(exchange, 200, answer.toString());
    }

    private synchronized void stampByVisitor(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String oldVisitorId = query.getOrDefault("old_visitor_id", "");
        String newVisitorId = query.getOrDefault("new_visitor_id", "");
        if (!devices.containsKey(oldVisitorId) || !devices.containsKey(newVisitorId)) {
            StubServer.json(exchange, 404, "{\"error\":\"unknown visitor\"}");
            return;
        }
        int moved = stamps.getOrDefault(oldVisitorId, 0);
        stamps.remove(oldVisitorId);
        stamps.merge(newVisitorId, moved, Integer::sum);
        StubServer.json(exchange, 200, "{\"status\":true,\"stamps\":" + stamps.get(newVisitorId) + "}");
    }

    /** The messages' and deliveries' images: the one placeholder picture of the data directory. */
    private static void image(HttpExchange exchange) throws IOException {
        File file = new File(System.getProperty("stubserver.data", "stubs/server/data"), "sc2_in_app_image.png");
        byte[] png = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    // ---- request helpers ----

    /** The JSON body of a POST that names its app, or null after answering 400/405. */
    private JsonObject post(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StubServer.json(exchange, 405, "{\"error\":\"POST only\"}");
            return null;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        } catch (RuntimeException e) {
            StubServer.json(exchange, 400, "{\"error\":\"not a JSON object\"}");
            return null;
        }
        if (string(body, "app_id").isEmpty()) {
            StubServer.json(exchange, 400, "{\"error\":\"app_id is missing\"}");
            return null;
        }
        return body;
    }

    /** As post, from a registered visitor (the visitor id under key), or null after answering 404. */
    private JsonObject postFromVisitor(HttpExchange exchange, String key) throws IOException {
        JsonObject body = post(exchange);
        if (body != null && !devices.containsKey(string(body, key))) {
            StubServer.json(exchange, 404, "{\"error\":\"unknown visitor\"}");
            return null;
        }
        return body;
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
