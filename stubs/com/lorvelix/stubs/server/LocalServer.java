// Stand-in for the app's backend, which can't be had: one local process (or one server inside the
// test JVM) that answers the REST API, the STS call, the object store and the IM WebSocket for
// real, from one in-memory Store. The app keeps its fixed https://*.example addresses; the JVM
// settings -Djdk.net.hosts.file (names -> loopback) and -Djavax.net.ssl.trustStore (this server's
// certificate) point them here. scripts/make-tls.sh makes the key store, trust store and hosts file.
package com.lorvelix.stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * HTTPS on 127.0.0.1:443 for every REST and object-store host name, WSS on 127.0.0.2:443 for
 * chat-gateway.example (the hosts file maps that one name to the second loopback address).
 * Settings (system properties): stubs.server.keystore (PKCS12, required), stubs.server.keystorePassword
 * (default changeit), stubs.server.port (default 443).
 */
public final class LocalServer {

    /** A REST endpoint: gets the request, returns the envelope's data or throws {@link ApiError}. */
    public interface Api {
        JsonElement handle(Req req);
    }

    private static LocalServer running;

    final Store store = new Store();
    final ImServer im;
    private final Map<String, Api> apis = new HashMap<>();
    private final ObjectStore objects = new ObjectStore(store);

    private LocalServer(SSLContext ctx, int port) throws Exception {
        im = new ImServer(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}), port), ctx, store);
        new AccountApi(store, im).register(apis);
        new GroupApi(store, im).register(apis);
        new ContentApi(store, im).register(apis);
        HttpsServer http = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(ctx));
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        im.startAndWait();
        System.out.println("[stub-server] https on " + http.getAddress() + ", wss on " + im.getAddress());
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized LocalServer ensureStarted() throws Exception {
        if (running == null) {
            String ks = System.getProperty("stubs.server.keystore");
            if (ks == null) throw new IllegalStateException("set -Dstubs.server.keystore (made by scripts/make-tls.sh)");
            String pass = System.getProperty("stubs.server.keystorePassword", "changeit");
            running = new LocalServer(sslContext(ks, pass), Integer.getInteger("stubs.server.port", 443));
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        Thread.currentThread().join();
    }

    /**
     * Server-side TLS pinned to the JDK's SunJSSE, so that the Conscrypt provider Robolectric puts
     * first later does not matter; one handshake now makes SunJSSE set itself up while the JDK's
     * providers alone are installed.
     */
    private static SSLContext sslContext(String path, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        SSLEngine e = ctx.createSSLEngine();
        e.setUseClientMode(false);
        e.beginHandshake();
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/api/")) {
                api(ex, path, body);
            } else if (path.equals("/__sms")) {
                // the stand-in's phone: the last code sent to a number (also printed when sent)
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String code;
                synchronized (store) {
                    code = store.smsCodes.get(q.get("mobile"));
                }
                send(ex, code == null ? 404 : 200, "text/plain", code == null ? new byte[0] : code.getBytes(StandardCharsets.UTF_8));
            } else {
                objects.handle(ex, path, body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        String name = path.substring(1);
        if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
        Req req = new Req(ex.getRequestMethod(), name, ex.getRequestHeaders());
        for (Map.Entry<String, String> e : query(ex.getRequestURI().getRawQuery()).entrySet()) {
            req.params.addProperty(e.getKey(), e.getValue());
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                for (Map.Entry<String, String> e : query(text).entrySet()) req.params.addProperty(e.getKey(), e.getValue());
            } else {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) req.params.add(e.getKey(), e.getValue());
                }
            }
        }
        JsonObject envelope = new JsonObject();
        Api api = apis.get(name);
        synchronized (store) {
            try {
                if (api == null) throw new ApiError(404, "no such api: " + name);
                req.uid = store.authenticate(req.header("X-App-Uid"), req.header("X-App-Apptoken"));
                JsonElement data = api.handle(req);
                envelope.addProperty("ret", "succ");
                envelope.addProperty("code", 0);
                envelope.addProperty("message", req.message);
                envelope.addProperty("msg", req.message);
                envelope.add("data", data == null ? new JsonObject() : data);
            } catch (ApiError e) {
                envelope.addProperty("ret", "fail");
                envelope.addProperty("code", e.code);
                envelope.addProperty("message", e.getMessage());
                envelope.addProperty("msg", e.getMessage());
                envelope.addProperty("style", e.style);
                envelope.add("data", new JsonObject());
            }
        }
        // the client fetches api/res/download whenever this differs from the version it holds
        ex.getResponseHeaders().set("X-App-Resver", Store.CONFIG_VERSION);
        send(ex, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
        if (!head && out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /**
     * com.sun.net.httpserver.Headers writes names as "Etag"; the OSS SDK reads "ETag" and
     * "x-oss-request-id" with their exact case, so the name goes straight into the backing map
     * (needs --add-opens jdk.httpserver/com.sun.net.httpserver=ALL-UNNAMED).
     */
    @SuppressWarnings("unchecked")
    static void setExactCase(HttpExchange ex, String name, String value) {
        try {
            Field f = Headers.class.getDeclaredField("map");
            f.setAccessible(true);
            ((Map<String, List<String>>) f.get(ex.getResponseHeaders())).put(name, new ArrayList<>(Collections.singletonList(value)));
        } catch (ReflectiveOperationException | RuntimeException e) {
            ex.getResponseHeaders().set(name, value);
        }
    }

    static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            out.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
