// Stand-in for the app's three servers (the web/API server of the *.jsp calls and pages, the member
// server of mem_info, the app API server of api/...), none of which can be had here. One small HTTP
// server on 127.0.0.1 serves them under /web/, /member/ and /app/, as the app's settings
// (res/values/strings.xml) point. It answers from the data files in stubs/server/data and keeps
// what the app sends (sign-ups, sessions, scans, weights, steps, locations, devices) in memory.
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LocalServer {

    public static final int PORT = 8808;
    /** ErrorStatusCode's values: OK, duplicateUser, SEARCH_NOT_FOUND. */
    static final int OK = 0, DUPLICATE_USER = 1000, SEARCH_NOT_FOUND = 5001;

    private static LocalServer running;

    private final File data;
    private final HttpServer server;
    private final Gson gson = new Gson();

    // What the app has sent.
    public final Set<String> signUps = Collections.synchronizedSet(new HashSet<String>());
    public final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<String, String>());
    public final List<Map<String, String>> scans = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> weights = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> steps = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> locations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> devices = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    LocalServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The one server of this process, started on first use; data from -Dlocalserver.data or stubs/server/data. */
    public static synchronized LocalServer start() throws IOException {
        if (running == null) {
            running = new LocalServer(new File(System.getProperty("localserver.data", "stubs/server/data")), PORT);
            running.server.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        start();
        System.out.println("local server on http://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)) : new HashMap<String, String>();
        switch (path) {
            case "/web/api_login.jsp": json(exchange, 200, login(form)); return;
            case "/web/api_scan.jsp": json(exchange, 200, scan(form)); return;
            case "/web/api_nearby.jsp": json(exchange, 200, nearby(query)); return;
            case "/member/mem_info": json(exchange, 200, memInfo(form)); return;
            case "/app/api/account/login/": accountLogin(exchange, form); return;
            default:
        }
        if (path.startsWith("/app/api/")) {
            String member = sessions.get(cookie(exchange, "sessionid"));
            if (member == null) {
                json(exchange, 403, object("detail", "Authentication credentials were not provided."));
                return;
            }
            form.put("member", member);
            switch (path) {
                case "/app/api/notification/": json(exchange, 200, messages(member)); return;
                case "/app/api/notification/device/": devices.add(form); json(exchange, 200, object("token", form.get("token"), "type", form.get("type"))); return;
                case "/app/api/location/": locations.add(form); json(exchange, 200, object("lat", form.get("lat"), "lng", form.get("lng"), "place", form.get("place"))); return;
                case "/app/api/weight/": weights.add(form); json(exchange, 200, object("datetime", form.get("datetime"))); return;
                case "/app/api/fit/": fit(exchange, form); return;
                default:
            }
        }
        File file = new File(new File(data, "pages"), path.replaceFirst("^/web/", ""));
        if (path.startsWith("/web/") && !path.contains("..") && file.isFile()) {
            send(exchange, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=utf-8", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Facebook and LINE users register by type and id: new the first time, duplicate after. */
    private JsonObject login(Map<String, String> form) {
        String id = form.get("id");
        if (id == null || id.isEmpty()) return result(400, "id is missing", null);
        boolean added = signUps.add(form.get("type") + ":" + id);
        return added ? result(OK, "", new JsonObject()) : result(DUPLICATE_USER, "duplicate user", null);
    }

    private JsonObject memInfo(Map<String, String> form) throws IOException {
        JsonObject member = member(form.get("mem_user"), form.get("mem_pass"));
        JsonObject answer = new JsonObject();
        if (member == null) {
            answer.addProperty("status_code", 1);
            answer.addProperty("status", "FAIL");
            answer.addProperty("message", "รหัสสมาชิกหรือรหัสผ่านไม่ถูกต้อง");
        } else {
            answer.addProperty("status_code", OK);
            answer.addProperty("status", "SUCCESS");
            answer.addProperty("message", "");
            answer.add("data", member);
        }
        return answer;
    }

    private void accountLogin(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject member = member(form.get("username"), form.get("password"));
        if (member == null) {
            json(exchange, 401, object("detail", "Invalid username or password."));
            return;
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, member.get("mcode").getAsString());
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
        json(exchange, 200, member);
    }

    /** The member with this code and password, without the password; null when none matches. */
    private JsonObject member(String code, String password) throws IOException {
        for (JsonElement element : read("members.json").getAsJsonArray()) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("mcode").getAsString().equals(code) && member.get("password").getAsString().equals(password)) {
                member.remove("password");
                return member;
            }
        }
        return null;
    }

    private JsonObject messages(String member) throws IOException {
        JsonObject all = read("messages.json").getAsJsonObject();
        JsonArray list = all.has(member) ? all.getAsJsonArray(member) : new JsonArray();
        JsonObject answer = object("count", String.valueOf(list.size()), "next", null, "previous", null);
        answer.add("results", list);
        return answer;
    }

    /** The steps sent are kept as the member's count for the day; the answer is that count. */
    private void fit(HttpExchange exchange, Map<String, String> form) throws IOException {
        int step;
        try {
            step = Integer.parseInt(form.get("step"));
        } catch (NumberFormatException e) {
            json(exchange, 400, object("detail", "step must be a whole number"));
            return;
        }
        steps.add(form);
        JsonObject answer = new JsonObject();
        answer.addProperty("steps", step);
        json(exchange, 200, answer);
    }

    /** A known campaign code answers its display text; the scan is kept with its place either way. */
    private JsonObject scan(Map<String, String> form) throws IOException {
        scans.add(form);
        JsonObject campaigns = read("campaigns.json").getAsJsonObject();
        String code = form.get("qrcode");
        if (code == null || !campaigns.has(code)) return result(SEARCH_NOT_FOUND, "campaign not found", null);
        JsonObject scan = object("status_code", "0", "status_display", campaigns.get(code).getAsString(), "status_msg", "OK");
        return result(OK, "", scan);
    }

    /** The shops with their distance in km from latitude/longitude, nearest first. */
    private JsonObject nearby(Map<String, String> query) throws IOException {
        double lat, lng;
        try {
            lat = Double.parseDouble(query.get("latitude"));
            lng = Double.parseDouble(query.get("longitude"));
        } catch (NullPointerException | NumberFormatException e) {
            return result(400, "latitude and longitude are needed", null);
        }
        List<JsonObject> shops = new ArrayList<>();
        for (JsonElement element : read("shops.json").getAsJsonArray()) {
            JsonObject shop = element.getAsJsonObject();
            double km = distance(lat, lng, shop.get("lat").getAsDouble(), shop.get("lng").getAsDouble());
            shop.addProperty("distance", Math.round(km * 100) / 100.0);
            shops.add(shop);
        }
        shops.sort((a, b) -> Double.compare(a.get("distance").getAsDouble(), b.get("distance").getAsDouble()));
        JsonObject list = new JsonObject();
        list.add("shop_list", gson.toJsonTree(shops));
        return result(OK, "", list);
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonElement read(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    private static JsonObject result(int code, String message, JsonObject results) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        answer.addProperty("error_msg", message);
        if (results != null) answer.add("results", results);
        return answer;
    }

    private static JsonObject object(String... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) object.addProperty(pairs[i], pairs[i + 1]);
        return object;
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) return pair[1];
            }
        }
        return null;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> form = new HashMap<>();
        if (raw == null || raw.isEmpty()) return form;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
