// Part of the backend stand-in (see LocalServer): the object store behind the STS reply's bucket.
// The OSS SDK PUTs objects (with an STS security token this server issued) and gets ETag and
// x-oss-request-id back; Glide, ExoPlayer and the download code GET them, with Range, by the
// object's path on any host (query suffixes such as ?x-oss-process=... are ignored).
package com.lorvelix.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class ObjectStore {
    /** the bucket and endpoint the STS reply names; the upload host is BUCKET.ENDPOINT */
    static final String BUCKET = "bigbang";
    static final String ENDPOINT = "oss.example";
    static final String DOMAIN = BUCKET + "." + ENDPOINT;
    /** avatars offered at registration (api/res/download), made when the server starts */
    static final String[] DEFAULT_AVATARS = {"avatar/default/female1.png", "avatar/default/female2.png",
            "avatar/default/male1.png", "avatar/default/male2.png", "avatar/default/neutral1.png"};

    private static final class Obj {
        final byte[] bytes;
        final String type;
        final String etag;

        Obj(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
            this.etag = "\"" + md5Hex(bytes) + "\"";
        }
    }

    private final Store store;
    private final Map<String, Obj> objects = new HashMap<>();
    private int requests;

    ObjectStore(Store store) {
        this.store = store;
        Color[] colors = {Color.PINK, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GRAY};
        for (int i = 0; i < DEFAULT_AVATARS.length; i++) {
            objects.put("/" + DEFAULT_AVATARS[i], new Obj(png(colors[i]), "image/png"));
        }
    }

    /**
     * Objects are picked by the raw path alone. A query such as x-oss-process therefore gets the
     * stored bytes unchanged, whereas OSS applies that image processing and returns the processed
     * image.
     */
    void handle(HttpExchange ex, String path, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        Obj obj;
        synchronized (store) {
            LocalServer.setExactCase(ex, "x-oss-request-id", String.format("%024X", ++requests));
            if (method.equals("PUT")) {
                String token = ex.getRequestHeaders().getFirst("x-oss-security-token");
                // Only checks that the token is one this server issued; the request signature and
                // any Content-MD5 are not verified, unlike OSS, which rejects a PUT whose
                // signature or digest does not match.
                if (token == null || !store.stsTokens.contains(token)) {
                    error(ex, 403, "InvalidAccessKeyId", "The security token you provided is not valid.");
                    return;
                }
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                objects.put(path, new Obj(body, type == null ? "application/octet-stream" : type));
            }
            obj = objects.get(path);
        }
        if (method.equals("PUT")) {
            LocalServer.setExactCase(ex, "ETag", obj.etag);
            LocalServer.send(ex, 200, null, new byte[0]);
        } else if (!method.equals("GET") && !method.equals("HEAD")) {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        } else if (obj == null) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.");
        } else {
            LocalServer.setExactCase(ex, "ETag", obj.etag);
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            long[] range = range(ex.getRequestHeaders().getFirst("Range"), obj.bytes.length);
            if (range == null) {
                LocalServer.send(ex, 200, obj.type, obj.bytes);
            } else if (range[0] > range[1]) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + obj.bytes.length);
                LocalServer.send(ex, 416, null, new byte[0]);
            } else {
                ex.getResponseHeaders().set("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + obj.bytes.length);
                LocalServer.send(ex, 206, obj.type, Arrays.copyOfRange(obj.bytes, (int) range[0], (int) range[1] + 1));
            }
        }
    }

    /** first and last byte of "bytes=a-b", "bytes=a-" or "bytes=-n"; null for the whole object */
    private static long[] range(String header, long length) {
        if (header == null || !header.startsWith("bytes=") || header.contains(",")) return null;
        String spec = header.substring(6).trim();
        int dash = spec.indexOf('-');
        if (dash < 0) return null;
        try {
            if (dash == 0) {
                long n = Long.parseLong(spec.substring(1));
                return new long[]{Math.max(0, length - n), length - 1};
            }
            long first = Long.parseLong(spec.substring(0, dash));
            long last = dash == spec.length() - 1 ? length - 1 : Math.min(length - 1, Long.parseLong(spec.substring(dash + 1)));
            return new long[]{first, last};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><HostId>" + DOMAIN + "</HostId></Error>";
        LocalServer.send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(Color color) {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 96, 96);
        g.setColor(Color.WHITE);
        g.fillOval(28, 16, 40, 40);
        g.fillOval(16, 60, 64, 56);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
