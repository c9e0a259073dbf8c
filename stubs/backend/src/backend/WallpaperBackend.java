/*
 * Serves the records from wallpapers.json out of memory over loopback HTTP, with handlers on a
 * cached thread pool and one lock around every read and PATCH of the shared JSON.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the app's realtime-database REST backend, for tests. It keeps the records of
 * dataDir/wallpapers.json in memory and answers the queries that api.WallpaperSearchApiService
 * sends: GET /wallpapers.json (orderBy, endAt, equalTo, limitToLast), GET
 * /wallpapers-categories.json, GET and PATCH /wallpapers/{id}.json, and GET /images/{name} from
 * dataDir/images. Image paths stored as "/images/..." are answered as absolute URLs on this server.
 */
public class WallpaperBackend {

    private final JsonObject wallpapers;
    private final JsonObject categories;
    private final File imagesDir;
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    /**
     * Reads dataDir/wallpapers.json, which holds {"wallpapers": {...}, "wallpapers-categories": {...}}.
     */
    public WallpaperBackend(File dataDir) {
        JsonObject data;
        try (Reader reader = new InputStreamReader(
                Files.newInputStream(new File(dataDir, "wallpapers.json").toPath()), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        wallpapers = data.getAsJsonObject("wallpapers");
        categories = data.getAsJsonObject("wallpapers-categories");
        imagesDir = new File(dataDir, "images");
    }

    /**
     * Starts serving on the loopback address; port 0 picks a free port.
     */
    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        this.port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    public String getUrl() {
        return "http://localhost:" + port + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if (path.startsWith("/images/") && method.equals("GET")) {
            File file = new File(imagesDir, path.substring("/images/".length()));
            if (path.indexOf('/', "/images/".length()) >= 0 || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, "image/png", Files.readAllBytes(file.toPath()));
            return;
        }
        JsonElement answer;
        synchronized (this) {
            if (path.equals("/wallpapers.json") && method.equals("GET")) {
                answer = query(parseQuery(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/wallpapers-categories.json") && method.equals("GET")) {
                answer = categories;
            } else if (path.startsWith("/wallpapers/") && path.endsWith(".json")
                    && (method.equals("GET") || method.equals("PATCH"))) {
                String id = path.substring("/wallpapers/".length(), path.length() - ".json".length());
                if (method.equals("GET")) {
                    answer = wallpapers.has(id) ? wallpapers.get(id) : JsonNull.INSTANCE;
                } else {
                    answer = patch(id, exchange);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            // Rewriting "/images/" strings into URLs happens only here; the realtime database
            // returns stored strings unchanged.
            answer = withImageUrls(answer);
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement patch(String id, HttpExchange exchange) throws IOException {
        JsonObject body;
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            body = new JsonParser().parse(reader).getAsJsonObject();
        }
        JsonObject record = wallpapers.getAsJsonObject(id);
        if (record == null) {
            record = new JsonObject();
            wallpapers.add(id, record);
        }
        for (Map.Entry<String, JsonElement> field : body.entrySet()) {
            record.add(field.getKey(), field.getValue());
        }
        return body;
    }

    /**
     * Orders by key or by a child's value, keeps those equal to equalTo and not after endAt, then
     * the last limitToLast of them.
     */
    private JsonObject query(Map<String, JsonElement> params) {
        // Only orderBy, equalTo, endAt and limitToLast are read; startAt, limitToFirst and other
        // parameters that the realtime database applies are silently ignored here.
        JsonObject result = new JsonObject();
        List<Map.Entry<String, JsonElement>> records = new ArrayList<>(wallpapers.entrySet());
        // Without orderBy, any other query parameters are ignored here; the realtime database's
        // REST API rejects such a request with an error.
        if (!params.containsKey("orderBy")) {
            for (Map.Entry<String, JsonElement> record : records) {
                result.add(record.getKey(), record.getValue());
            }
            return result;
        }
        final String orderBy = params.get("orderBy").getAsString();
        Collections.sort(records, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int order = compareValues(orderValue(a, orderBy), orderValue(b, orderBy));
                return order != 0 ? order : a.getKey().compareTo(b.getKey());
            }
        });
        List<Map.Entry<String, JsonElement>> kept = new ArrayList<>();
        for (Map.Entry<String, JsonElement> record : records) {
            JsonElement value = orderValue(record, orderBy);
            if ((!params.containsKey("equalTo") || compareValues(value, params.get("equalTo")) == 0)
                    && (!params.containsKey("endAt") || compareValues(value, params.get("endAt")) <= 0)) {
                kept.add(record);
            }
        }
        if (params.containsKey("limitToLast")) {
            int limit = params.get("limitToLast").getAsInt();
            kept = kept.subList(Math.max(0, kept.size() - limit), kept.size());
        }
        for (Map.Entry<String, JsonElement> record : kept) {
            result.add(record.getKey(), record.getValue());
        }
        return result;
    }

    private static JsonElement orderValue(Map.Entry<String, JsonElement> record, String orderBy) {
        if (orderBy.equals("$key")) {
            return new JsonPrimitive(record.getKey());
        }
        return record.getValue().getAsJsonObject().get(orderBy);
    }

    /**
     * Missing values first, then numbers (numerically), then strings (lexically).
     */
    private static int compareValues(JsonElement a, JsonElement b) {
        // Booleans and objects share the last rank here and compare as equal, while the realtime
        // database puts false and true before numbers and orders objects by key.
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (rankA == 1) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return rankA == 2 ? a.getAsString().compareTo(b.getAsString()) : 0;
    }

    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
            return 1;
        }
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() ? 2 : 3;
    }

    private static Map<String, JsonElement> parseQuery(String rawQuery) throws IOException {
        Map<String, JsonElement> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            new JsonParser().parse(URLDecoder.decode(pair.substring(equals + 1), "UTF-8")));
                }
            }
        }
        return params;
    }

    /**
     * A copy of the element in which every string starting with "/images/" is an absolute URL on
     * this server.
     */
    private JsonElement withImageUrls(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), withImageUrls(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(getUrl() + element.getAsString().substring(1));
        }
        return element;
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
