// Part of the backend stand-in (see LocalServer): one REST request, its query and JSON body
// merged into params, and the user the X-App-Uid / X-App-Apptoken headers name.
package com.lorvelix.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

final class Req {
    final String method;
    final String path;
    final JsonObject params = new JsonObject();
    private final Headers headers;
    /** the logged-in user, or null */
    String uid;
    /** the envelope's message of a successful reply */
    String message = "ok";

    Req(String method, String path, Headers headers) {
        this.method = method;
        this.path = path;
        this.headers = headers;
    }

    String header(String name) {
        String v = headers.getFirst(name);
        if (v == null) return null;
        try {
            return URLDecoder.decode(v, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return v;
        }
    }

    /** the calling user; 40303 when the headers name no valid session */
    String me() {
        if (uid == null) throw new ApiError(header("X-App-Uid") == null ? 40304 : 40303, "please log in again");
        return uid;
    }

    boolean has(String key) {
        JsonElement e = params.get(key);
        return e != null && !e.isJsonNull();
    }

    String str(String key) {
        return str(key, "");
    }

    String str(String key, String def) {
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return def;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** a value that must be there */
    String need(String key) {
        String v = str(key, null);
        if (v == null || v.isEmpty()) throw new ApiError(40001, "missing parameter " + key);
        return v;
    }

    int i(String key, int def) {
        try {
            return (int) Double.parseDouble(str(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    double d(String key) {
        try {
            return Double.parseDouble(str(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** an object value, also when sent as JSON text (query strings) */
    JsonObject obj(String key) {
        JsonElement e = params.get(key);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** an array value, also when sent as JSON text; empty when missing */
    JsonArray arr(String key) {
        JsonElement e = params.get(key);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** an array of strings, sent as a JSON array, as its text or as a comma list */
    List<String> list(String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = params.get(key);
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            if (!s.startsWith("[")) {
                for (String part : s.split(",")) if (!part.trim().isEmpty()) out.add(part.trim());
                return out;
            }
            e = JsonParser.parseString(s);
        }
        if (e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString());
        }
        return out;
    }

    /** the caller's position from the X-App-Lat / X-App-Lng headers, or null */
    double[] position() {
        try {
            return new double[]{Double.parseDouble(header("X-App-Lat")), Double.parseDouble(header("X-App-Lng"))};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
