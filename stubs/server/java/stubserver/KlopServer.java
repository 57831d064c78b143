/*
 * Stand-in for the KLoP server that the KLoP location SDK (com.lanretix.android.klop) talks to: its four
 * XML endpoints on the hosts that the SDK names (production and test hosts alike).
 *
 * - initialNotification: checks the au ID token (a JWT: its subject must be a known subscriber, its
 *   expiry in the future) and the package (registered or not), then issues a KLoP token, hands out the
 *   registered certificate modulus, the registered packages and the parameters.
 * - resumeNotification: a known KLoP token is replaced by a new one.
 * - positioningNotification: the KLoP token is checked, each reported app is checked against the
 *   registered ones, the locations are kept.
 * - deleteToken: forgets a KLoP token (<result>1</result>, or 3 when it is unknown).
 * Starting data: stubs/server/data/klop_server.json.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KlopServer {

    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w]+)=\"([^\"]*)\"");
    private static final Pattern DEVICE = Pattern.compile("<device\\b([^>]*)>");
    private static final Pattern REG_APP = Pattern.compile("<reg_app\\s+name=\"([^\"]*)\"");
    private static final Pattern LOCATION = Pattern.compile("<location\\b([^>]*)>");

    private final Map<String, String> applications = new LinkedHashMap<>();
    private final List<String> subscribers = new ArrayList<>();
    /** KLoP token to {package, subscriber}. */
    private final Map<String, String[]> tokens = new LinkedHashMap<>();
    private final Map<String, String> parameters = new LinkedHashMap<>();
    /** Every location reported, as its attributes, oldest first. */
    private final List<Map<String, String>> locations = new ArrayList<>();

    private KlopServer() throws IOException {
        JsonObject data = JsonParser.parseString(StubServer.data("klop_server.json")).getAsJsonObject();
        data.getAsJsonObject("applications").entrySet().forEach(e -> applications.put(e.getKey(), e.getValue().getAsString()));
        data.getAsJsonArray("subscribers").forEach(e -> subscribers.add(e.getAsString()));
        data.getAsJsonObject("klop_tokens").entrySet().forEach(e -> tokens.put(e.getKey(), new String[] {
                e.getValue().getAsJsonObject().get("package").getAsString(),
                e.getValue().getAsJsonObject().get("subscriber").getAsString()}));
        data.getAsJsonObject("parameters").entrySet().forEach(e -> parameters.put(e.getKey(), e.getValue().getAsString()));
    }

    private static KlopServer instance;

    /** The KLoP server registered on the shared stand-in server, for a test to look at what it holds. */
    public static synchronized KlopServer get() {
        return instance;
    }

    public static synchronized void register(StubServer server) throws IOException {
        instance = new KlopServer();
        for (String host : new String[] {"mobile.service.example", "test.service.example"}) {
            server.handle(host, "/KLoP/initialNotification", instance::initialNotification);
        }
        for (String host : new String[] {"api.example", "test-api.example"}) {
            server.handle(host, "/KLoP/resumeNotification", instance::resumeNotification);
        }
        for (String host : new String[] {"api.example", "api-test.example"}) {
            server.handle(host, "/KLoP/positioningNotification", instance::positioningNotification);
        }
        for (String host : new String[] {"api.service.example", "test-api.service.example"}) {
            server.handle(host, "/KLoP/deleteToken", instance::deleteToken);
        }
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    public synchronized List<Map<String, String>> locations() {
        return new ArrayList<>(locations);
    }

    private synchronized void initialNotification(HttpExchange exchange) throws IOException {
        Map<String, String> device = device(StubServer.body(exchange));
        String pkg = device.getOrDefault("package_name", "");
        String subject = null;
        int auid;
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder()
                    .decode(device.get("au_id_token").split("\\.")[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            subject = claims.get("sub").getAsString();
            if (!subscribers.contains(subject)) {
                auid = 10;
            } else if (!claims.has("exp") || claims.get("exp").getAsLong() * 1000 <= System.currentTimeMillis()) {
                auid = 20;
            } else {
                auid = 1;
            }
        } catch (RuntimeException e) {
            auid = 10;
        }
        boolean registered = applications.containsKey(pkg);
        Map<String, String> reply = head();
        reply.put("result_auid_check", String.valueOf(auid));
        reply.put("result_application_check", pkg + "=" + (registered ? 1 : 10));
        if (auid == 1) {
            reply.put("result_ipdb_check", "1");
            reply.put("result_klop_token", issue(pkg, subject));
        }
        if (auid == 1 && registered) {
            reply.put("package_crt", applications.get(pkg));
            reply.put("registed_packages", String.join(",", applications.keySet()));
            reply.putAll(parameters);
        }
        answer(exchange, reply);
    }

    private synchronized void resumeNotification(HttpExchange exchange) throws IOException {
        Map<String, String> device = device(StubServer.body(exchange));
        String pkg = device.getOrDefault("package_name", "");
        String[] holder = tokens.remove(device.getOrDefault("klop_token", ""));
        boolean registered = applications.containsKey(pkg);
        Map<String, String> reply = head();
        reply.put("result_exist_token_check", holder != null ? "1" : "10");
        reply.put("result_application_check", pkg + "=" + (registered ? 1 : 10));
        if (holder != null && registered) {
            reply.put("result_klop_token", issue(pkg, holder[1]));
            reply.put("package_crt", applications.get(pkg));
            reply.putAll(parameters);
        }
        answer(exchange, reply);
    }

    private synchronized void positioningNotification(HttpExchange exchange) throws IOException {
        String body = StubServer.body(exchange);
        Map<String, String> device = device(body);
        String token = device.get("klop_token");
        int tokenCheck = token == null ? 40 : tokens.containsKey(token) ? 1 : 20;
        Map<String, String> reply = head();
        reply.put("result_klop_token_check", String.valueOf(tokenCheck));
        if (tokenCheck == 1) {
            Matcher apps = REG_APP.matcher(body);
            List<String> checks = new ArrayList<>();
            if (apps.find()) {
                for (String app : apps.group(1).split(",")) {
                    checks.add(app + "=" + (applications.containsKey(app) ? 1 : 10));
                }
            }
            reply.put("result_application_check", String.join(",", checks));
            Matcher location = LOCATION.matcher(body);
            while (location.find()) {
                locations.add(attributes(location.group(1)));
            }
            boolean latest = parameters.get("param_ver").equals(device.get("param_ver"));
            reply.put("param_ver_check", latest ? "1" : "2");
            if (!latest) {
                reply.putAll(parameters);
            }
        }
        answer(exchange, reply);
    }

    private synchronized void deleteToken(HttpExchange exchange) throws IOException {
        Map<String, String> device = device(StubServer.body(exchange));
        boolean removed = tokens.remove(device.getOrDefault("klop_token", "")) != null;
        StubServer.respond(exchange, 200, "application/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceInfoRsp><SerialId>1</SerialId><result>"
                        + (removed ? 1 : 3) + "</result></DeviceInfoRsp>");
    }

    private String issue(String pkg, String subject) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[] {pkg, subject});
        return token;
    }

    private static Map<String, String> head() {
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("type", "1");
        reply.put("result_process_check", "1");
        reply.put("result_process_waiting_time", "0");
        return reply;
    }

    private static Map<String, String> device(String body) {
        Matcher m = DEVICE.matcher(body);
        return m.find() ? attributes(m.group(1)) : new LinkedHashMap<>();
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            map.put(m.group(1), m.group(2).replace("&amp;", "&"));
        }
        return map;
    }

    private static void answer(HttpExchange exchange, Map<String, String> data) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeviceInfoRsp>"
                + "<SerialId>1</SerialId><HoldRequest>false</HoldRequest><DataList>");
        data.forEach((k, v) -> xml.append("<Data key=\"").append(k).append("\" value=\"").append(v).append("\" />"));
        xml.append("</DataList></DeviceInfoRsp>");
        StubServer.respond(exchange, 200, "application/xml; charset=UTF-8", xml.toString());
    }
}
