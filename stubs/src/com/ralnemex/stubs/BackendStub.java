// Part of the backend stand-in (stubs/): a small replacement for the app's server, not the real one.
package com.ralnemex.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A small stand-in for the app's own server (not the real one): an HTTP server on this machine
 * that answers the routes of MovieApiService from stubs/resources/stub-data.json and from the
 * state it keeps ({@link #state()}). Start it in tests with {@code BackendStub.start(0)} and point
 * the app at {@link #baseUrl()} through the system property {@code ralnemex.api.base_url}.
 */
public class BackendStub {
    /**
     * An embedded HTTP server that loads its catalog and notifications from stub-data.json into
     * shared StubState, then answers requests from a route table that Routes fills before the
     * server binds its port. For each request, dispatch merges the query, the form body and the
     * top-level JSON primitives into one map, then takes the first route whose regex matches the
     * trimmed path and whose method agrees (a GET route also answers HEAD). A non-raw handler runs
     * while holding the state lock, and its result is sent as JSON, with every "{base}" replaced
     * by the caller's own host address. A raw handler writes its own response, such as the
     * range-aware generated files of serveBytes or the event stream of sse. The event stream is
     * fed through one queue per listener, and stop offers each queue -1 so that open streams end.
     */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Handler { Object handle(Req r, Matcher m) throws Exception; }

    record Route(String method, Pattern path, Handler handler, boolean raw) {}

    /** One request: its query, form and top-level JSON fields merged into p. */
    static class Req {
        HttpExchange ex;
        String method, path, base;
        final Map<String, String> p = new HashMap<>();
        JsonObject json = new JsonObject();

        String s(String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.isBlank()) return v.trim();
            }
            return null;
        }

        Integer i(String... keys) {
            String v = s(keys);
            try { return v == null ? null : (int) Double.parseDouble(v); } catch (NumberFormatException e) { return null; }
        }

        Double d(String... keys) {
            String v = s(keys);
            try { return v == null ? null : Double.parseDouble(v); } catch (NumberFormatException e) { return null; }
        }
    }

    record Resp(int code, Object body) {}

    final StubState state = new StubState();
    final JsonObject data;
    final Catalog catalog;
    final Routes routes;
    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Route> table = new ArrayList<>();
    volatile boolean stopped;
    final Random random = new Random();

    /** Starts the server on this port (0 picks a free one). */
    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    private BackendStub(int port) throws IOException {
        data = loadData();
        state.app = data.getAsJsonObject("app").deepCopy();
        for (JsonElement n : data.getAsJsonArray("notifications")) state.notifications.add(n.getAsJsonObject().deepCopy());
        catalog = new Catalog(data, state);
        routes = new Routes(this);
        routes.register();
        server = HttpServer.create(new InetSocketAddress(port), 64);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::dispatch);
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://localhost:" + port() + "/"; }

    public StubState state() { return state; }

    public void stop() {
        stopped = true;
        for (var q : state.sseListeners) q.offer(-1);
        server.stop(0);
        pool.shutdownNow();
    }

    /** Standalone: java ... com.ralnemex.stubs.BackendStub [port]; runs until killed. */
    public static void main(String[] args) throws Exception {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening at " + stub.baseUrl());
        Thread.currentThread().join();
    }

    private static JsonObject loadData() throws IOException {
        InputStream in = BackendStub.class.getResourceAsStream("/stub-data.json");
        if (in == null) in = Files.newInputStream(Paths.get("stubs/resources/stub-data.json"));
        try (Reader rd = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(rd).getAsJsonObject();
        }
    }

    void route(String method, String regex, Handler h) { table.add(new Route(method, Pattern.compile(regex), h, false)); }

    void raw(String method, String regex, Handler h) { table.add(new Route(method, Pattern.compile(regex), h, true)); }

    private void dispatch(HttpExchange ex) {
        Req r = new Req();
        try {
            r.ex = ex;
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "localhost:" + port()) + "/";
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (body.length > 0 && type.contains("json")) {
                JsonElement j = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (j.isJsonObject()) {
                    r.json = j.getAsJsonObject();
                    for (var e : r.json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
            }
            for (Route rt : table) {
                boolean methodOk = rt.method.equals(r.method) || (rt.method.equals("GET") && r.method.equals("HEAD"));
                Matcher m = rt.path.matcher(r.path);
                if (!methodOk || !m.matches()) continue;
                if (rt.raw) {
                    rt.handler.handle(r, m);
                    return;
                }
                Object out;
                synchronized (state) { out = rt.handler.handle(r, m); }
                send(r, out);
                return;
            }
            send(r, Routes.err(404, "مسیر یافت نشد: " + r.path, "not_found"));
        } catch (Exception e) {
            try { send(r, Routes.err(500, "خطای سرور: " + e, "server_error")); } catch (Exception ignored) { }
        } finally {
            ex.close();
        }
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    void send(Req r, Object out) throws IOException {
        Resp resp = out instanceof Resp ? (Resp) out : new Resp(200, out);
        byte[] bytes = GSON.toJson(resp.body()).replace("{base}", r.base).getBytes(StandardCharsets.UTF_8);
        r.ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        sendBytes(r, resp.code(), bytes);
    }

    static void sendBytes(Req r, int code, byte[] bytes) throws IOException {
        if (r.method.equals("HEAD")) {
            r.ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            r.ex.sendResponseHeaders(code, -1);
            return;
        }
        r.ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = r.ex.getResponseBody()) { os.write(bytes); }
    }

    /** Serves len generated bytes, honouring a Range header (206 + Content-Range, or 416). */
    static void serveBytes(Req r, long len, String contentType, int seed) throws IOException {
        long from = 0, to = len - 1;
        int code = 200;
        var h = r.ex.getResponseHeaders();
        h.set("Accept-Ranges", "bytes");
        h.set("Content-Type", contentType);
        String range = r.ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range.trim());
        if (m != null && m.matches() && !(m.group(1).isEmpty() && m.group(2).isEmpty())) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, len - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from >= len || from > to) {
                h.set("Content-Range", "bytes */" + len);
                r.ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        long n = to - from + 1;
        if (r.method.equals("HEAD")) {
            h.set("Content-Length", String.valueOf(n));
            r.ex.sendResponseHeaders(code, -1);
            return;
        }
        r.ex.sendResponseHeaders(code, n);
        try (OutputStream os = r.ex.getResponseBody()) {
            byte[] buf = new byte[8192];
            for (long pos = from; pos <= to; ) {
                int k = (int) Math.min(buf.length, to - pos + 1);
                for (int i = 0; i < k; i++) buf[i] = pattern(pos + i, seed);
                os.write(buf, 0, k);
                pos += k;
            }
        }
    }

    /**
     * The byte at offset i of a generated file: the same at every request, so resumed downloads fit together.
     * Media files (seed >= 0) are silent MPEG audio frames (32 kbit/s, 32 kHz, 144 bytes each), so a player
     * can read their length; nothing in them is a picture.
     */
    public static byte pattern(long i, int seed) {
        if (seed >= 0) return i % 144 < 4 ? new byte[]{-1, -5, 0x18, -64}[(int) (i % 144)] : 0;
        if (i < 2) return (byte) (i == 0 ? 'P' : 'K');
        return (byte) ((i * 131 + (i >>> 9) + seed) & 0xff);
    }

    /** Server-sent events for api/notifications/stream: "event: push" for each new notification the caller may see. */
    void sse(Req r) throws IOException, InterruptedException {
        String who = ident(r.s("phone_number", "user_identifier", "device_id"));
        LinkedBlockingQueue<Integer> q = new LinkedBlockingQueue<>();
        state.sseListeners.add(q);
        r.ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        r.ex.getResponseHeaders().set("Cache-Control", "no-cache");
        r.ex.sendResponseHeaders(200, 0);
        try (OutputStream os = r.ex.getResponseBody()) {
            os.write(": connected\n\n".getBytes(StandardCharsets.UTF_8));
            os.flush();
            while (!stopped) {
                Integer id = q.poll(15, TimeUnit.SECONDS);
                if (id != null && id < 0) break;
                String msg = ": ping\n\n";
                if (id != null) {
                    synchronized (state) {
                        JsonObject n = routes.notification(id);
                        if (n == null || !routes.visible(n, who)) continue;
                    }
                    msg = "event: push\ndata: {\"id\":" + id + "}\n\n";
                }
                os.write(msg.getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (IOException ignored) {
            // the app closed the stream
        } finally {
            state.sseListeners.remove(q);
        }
    }

    // ---- small shared helpers ----

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }

    static String date(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms)); }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

    /** National form 09xxxxxxxxx of a phone (Persian or Arabic digits, +98, spaces allowed), or null. */
    public static String phone(String raw) {
        if (raw == null) return null;
        StringBuilder sb = new StringBuilder();
        for (char c : raw.trim().toCharArray()) {
            if (c >= '\u06F0' && c <= '\u06F9') sb.append((char) ('0' + c - '\u06F0'));
            else if (c >= '\u0660' && c <= '\u0669') sb.append((char) ('0' + c - '\u0660'));
            else if ((c >= '0' && c <= '9') || c == '+') sb.append(c);
            else if (" -()".indexOf(c) < 0) return null;
        }
        String d = sb.toString();
        if (d.startsWith("+98")) d = "0" + d.substring(3);
        else if (d.startsWith("0098")) d = "0" + d.substring(4);
        else if (d.startsWith("98") && d.length() == 12) d = "0" + d.substring(2);
        if (d.length() == 10 && d.startsWith("9")) d = "0" + d;
        return d.matches("09\\d{9}") ? d : null;
    }

    /** A caller's identity: its phone when the value is one, else the value itself (a guest's device id). */
    static String ident(String raw) {
        String p = phone(raw);
        if (p != null) return p;
        return raw == null || raw.isBlank() || raw.equals("default_user") ? null : raw.trim();
    }

    /** A tiny solid-colour PNG (placeholder art). */
    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) { z.write(rgb >> 16); z.write(rgb >> 8); z.write(rgb); }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(new byte[]{(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.write(t);
        out.write(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
