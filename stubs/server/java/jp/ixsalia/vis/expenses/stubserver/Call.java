package jp.ixsalia.vis.expenses.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request and its answer: path params, query and form params (names matched without regard
 * to case), the Bearer token, the body, and the ways to answer.
 */
final class Call {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final String method;
    /** The normalized path, case kept. */
    final String path;

    private final HttpExchange exchange;
    private final List<String> pathParams;
    private final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private byte[] body;

    Call(HttpExchange exchange, String path, String rawQuery, List<String> pathParams) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = path;
        this.pathParams = pathParams;
        parseForm(rawQuery);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body(), StandardCharsets.UTF_8));
        }
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.putIfAbsent(name, value);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ---- reading ------------------------------------------------------------------------

    /** The i-th {param} of the route pattern. */
    String pathParam(int i) {
        return decode(pathParams.get(i));
    }

    /** A query or form parameter; null when absent. */
    String param(String name) {
        return params.get(name);
    }

    /** The token of "Authorization: Bearer …", or null. */
    String bearer() {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        String token = header.substring(7).trim();
        return token.isEmpty() ? null : token;
    }

    /** A request header; null when absent. */
    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    /** The JSON body; a body that is not JSON is answered with 400. */
    JsonElement json() throws IOException {
        try {
            JsonElement element = JsonParser.parseString(new String(body(), StandardCharsets.UTF_8));
            if (element.isJsonNull()) {
                throw new ApiError(400, "JSON body required");
            }
            return element;
        } catch (JsonParseException e) {
            throw new ApiError(400, "Bad JSON body: " + e.getMessage());
        }
    }

    JsonObject jsonObject() throws IOException {
        JsonElement element = json();
        if (!element.isJsonObject()) {
            throw new ApiError(400, "JSON object body required");
        }
        return element.getAsJsonObject();
    }

    // ---- answering ----------------------------------------------------------------------

    static JsonObject result(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    void ok(Object answer) throws IOException {
        send(200, answer);
    }

    /** Answers JSON: a JsonElement as it is, any other object through Gson. */
    void send(int status, Object answer) throws IOException {
        String text = answer instanceof JsonElement ? GSON.toJson((JsonElement) answer) : GSON.toJson(answer);
        sendBytes(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void sendBytes(int status, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }
}
