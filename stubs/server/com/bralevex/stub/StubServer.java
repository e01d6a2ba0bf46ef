// Stand-in for the app's server (the real one is not available), for tests and local runs: a
// small in-process server on 127.0.0.1 that answers the app's REST API (JDK HttpServer + Jackson)
// and its realtime socket.io channel (netty-socketio) from the in-memory Store.
package com.bralevex.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usage: {@code StubServer server = StubServer.start();} then point the app at {@link #restUrl()}
 * and {@link #realtimeUrl()}; {@link #stop()} when done.
 */
public class StubServer {

    /** Codes the server has "sent" by mail or SMS, oldest first. */
    public final List<Store.Sent> outbox;
    /** All state, for assertions; lock it (synchronized (server.store)) while reading several parts. */
    public final Store store = new Store();

    final ObjectMapper mapper = new ObjectMapper();
    private final Routes routes;
    private HttpServer http;
    private SocketIOServer io;
    private ExecutorService pool;
    private int ioPort;

    private StubServer() {
        outbox = store.outbox;
        routes = new Routes(this);
    }

    public static StubServer start() {
        StubServer s = new StubServer();
        try {
            s.startHttp();
            s.startRealtime();
        } catch (IOException e) {
            s.stop();
            throw new IllegalStateException("stub server did not start", e);
        }
        return s;
    }

    /** Runs the stub server until the process is killed. */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("REST " + s.restUrl());
        System.out.println("realtime " + s.realtimeUrl());
        Thread.currentThread().join();
    }

    public String restUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
    }

    public String realtimeUrl() {
        return "http://127.0.0.1:" + ioPort;
    }

    /** The terms and conditions page the app's terms screen shows. */
    public String termsUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/terms-and-conditions";
    }

    /** Where uploaded images are served from. */
    public String filesUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (io != null) io.stop();
        if (pool != null) pool.shutdownNow();
    }

    public Member addMember(String email, String phone, String password, String name) {
        return store.addMember(email, phone, password, name);
    }

    public Member member(int id) {
        synchronized (store) {
            return store.members.get(id);
        }
    }

    /** The newest auth token of the member (null when never logged in or logged out). */
    public String tokenOf(int memberId) {
        return store.tokenOf(memberId);
    }

    /** Logs the member in without the app: returns a fresh token valid for REST and the socket. */
    public String issueToken(int memberId) {
        return store.issueToken(memberId);
    }

    /** The newest code sent to this email or phone, or -1. */
    public int lastCodeTo(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equalsIgnoreCase(to)) return outbox.get(i).code;
        }
        return -1;
    }

    /** Stores an image as the member's photo (the first one becomes the avatar). */
    public Store.Photo addPhoto(int memberId, byte[] bytes, String contentType) {
        synchronized (store) {
            Member m = store.members.get(memberId);
            Store.Photo p = store.addPhoto(memberId, bytes, contentType);
            p.flag = m.avatar() == null;
            m.photos.add(p);
            return p;
        }
    }

    public void makeCouple(int memberA, int memberB) {
        synchronized (store) {
            routes.joinCouple(store.members.get(memberA), store.members.get(memberB));
        }
    }

    /** A like from one member to another, as browse/like does; returns the chat id on a match, else 0. */
    public int like(int fromId, int toId) {
        synchronized (store) {
            return routes.like(store.members.get(fromId), store.members.get(toId), false);
        }
    }

    /** Sends a socket.io event to every connection of the member; JSON trees go out as objects. */
    public void emitTo(int memberId, String event, Object... args) {
        if (io == null) return;
        Object[] out = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            out[i] = args[i] instanceof JsonNode ? mapper.convertValue(args[i], Object.class) : args[i];
        }
        io.getRoomOperations(room(memberId)).sendEvent(event, out);
    }

    /** Members with an open socket. */
    public List<Integer> connectedMembers() {
        List<Integer> ids = new ArrayList<>();
        if (io == null) return ids;
        for (SocketIOClient c : io.getAllClients()) {
            Integer id = c.get("memberId");
            if (id != null) ids.add(id);
        }
        return ids;
    }

    // ---- plumbing ----

    private static String room(int memberId) {
        return "member-" + memberId;
    }

    private void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void startRealtime() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            ioPort = probe.getLocalPort();
        }
        Configuration cfg = new Configuration();
        cfg.setHostname("127.0.0.1");
        cfg.setPort(ioPort);
        cfg.setBossThreads(1);
        cfg.setWorkerThreads(2);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        cfg.setSocketConfig(sc);
        cfg.setAuthorizationListener(data -> store.byToken(data.getSingleUrlParam("token")) != null);
        io = new SocketIOServer(cfg);
        io.addConnectListener(client -> {
            Member m = store.byToken(client.getHandshakeData().getSingleUrlParam("token"));
            if (m == null) {
                client.disconnect();
                return;
            }
            client.set("memberId", m.id);
            client.joinRoom(room(m.id));
        });
        io.addEventListener("user.start.typing.client", Object.class,
                (client, data, ack) -> routes.typing(client.get("memberId"), data, "user.start.typing"));
        io.addEventListener("user.end.typing.client", Object.class,
                (client, data, ack) -> routes.typing(client.get("memberId"), data, "user.end.typing"));
        io.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.equals("/terms-and-conditions")) {
                serveTerms(ex);
                return;
            }
            if (!path.startsWith("/api/")) {
                send(ex, 404, error("Not found"));
                return;
            }
            Req r = new Req(mapper, ex.getRequestMethod(), trimSlashes(path.substring("/api/".length())),
                    parseQuery(ex.getRequestURI().getRawQuery()), body,
                    ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("X-Auth-Token"));
            Object data;
            try {
                data = routes.dispatch(r);
            } catch (Fail f) {
                ObjectNode answer = error(f.getMessage());
                if (f.fields != null) ((ObjectNode) answer.get("errors")).setAll(f.fields);
                send(ex, f.status, answer);
                return;
            }
            ObjectNode envelope = mapper.createObjectNode();
            envelope.set("data", data == null ? mapper.nullNode() : mapper.valueToTree(data));
            send(ex, 200, envelope);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, error("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    private ObjectNode error(String message) {
        ObjectNode n = mapper.createObjectNode();
        n.putNull("data");
        ObjectNode errors = n.putObject("errors");
        errors.put("main", message);
        errors.put("message", message);
        return n;
    }

    private void send(HttpExchange ex, int status, JsonNode json) throws IOException {
        byte[] bytes = mapper.writeValueAsBytes(json);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** 1x1 transparent PNG behind the "empty_image" URL members without photos get. */
    private static final byte[] EMPTY_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = null;
        String type = "image/png";
        if (name.equals(Routes.EMPTY_IMAGE)) {
            bytes = EMPTY_PNG;
        } else {
            String id = name.contains("/") ? name.substring(0, name.indexOf('/')) : name;
            synchronized (store) {
                try {
                    Store.Photo p = store.photos.get(Integer.parseInt(id));
                    if (p != null) {
                        bytes = p.bytes;
                        type = sniff(p.bytes, p.contentType);
                    }
                } catch (NumberFormatException ignored) {
                    // unknown name: 404 below
                }
            }
        }
        if (bytes == null || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, error("Not found"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static final String TERMS_HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Terms and Conditions</title></head>"
            + "<body><h1>Terms and Conditions</h1><p>By using Bralevex you agree to these terms: members must be adults,"
            + " treat others with respect and keep their account details to themselves.</p></body></html>";

    private void serveTerms(HttpExchange ex) throws IOException {
        byte[] bytes = TERMS_HTML.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The app uploads every photo as multipart/form-data, so the stored type says little. */
    private static String sniff(byte[] b, String declared) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
        return declared != null && declared.startsWith("image/") ? declared : "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String trimSlashes(String s) {
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) q.put(decode(pair), "");
            else q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    /** Percent-decoding that keeps '+' (phone numbers travel in paths). */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    // ---- request and error types shared with Routes ----

    /** An HTTP error answer: status plus the errors.main text. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        /** Validation messages by field ("invitations.0.phone": [...]), merged into "errors". */
        ObjectNode fields;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static class Req {
        final ObjectMapper mapper;
        final String method;
        final String path;
        final Map<String, String> query;
        final byte[] body;
        final String contentType;
        final String token;
        final List<String> params = new ArrayList<>();
        Member me;
        private JsonNode json;
        private Map<String, Part> parts;

        Req(ObjectMapper mapper, String method, String path, Map<String, String> query, byte[] body,
            String contentType, String token) {
            this.mapper = mapper;
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.contentType = contentType;
            this.token = token;
        }

        JsonNode json() {
            if (json == null) {
                try {
                    json = body.length == 0 ? mapper.createObjectNode() : mapper.readTree(body);
                } catch (IOException e) {
                    throw new Fail(400, "Malformed JSON body");
                }
                if (json == null || !json.isObject()) json = mapper.createObjectNode();
            }
            return json;
        }

        /** The first of the keys present with a non-null value, as text. */
        String str(String... keys) {
            for (String k : keys) {
                JsonNode v = json().get(k);
                if (v != null && !v.isNull()) return v.asText();
            }
            return null;
        }

        Integer integer(String key) {
            JsonNode v = json().get(key);
            if (v == null || v.isNull()) return null;
            if (v.isNumber()) return v.asInt();
            try {
                return Integer.parseInt(v.asText().trim());
            } catch (NumberFormatException e) {
                throw new Fail(422, key + " must be a number");
            }
        }

        boolean bool(String key) {
            JsonNode v = json().get(key);
            return v != null && (v.asBoolean() || "1".equals(v.asText()));
        }

        List<Integer> ints(String key) {
            List<Integer> out = new ArrayList<>();
            JsonNode v = json().get(key);
            if (v != null && v.isArray()) {
                for (JsonNode x : v) out.add(x.asInt());
            }
            return out;
        }

        int param(int i) {
            try {
                return Integer.parseInt(params.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(404, "Not found");
            }
        }

        String q(String key) {
            return query.get(key);
        }

        int qInt(String key, int dflt) {
            try {
                return query.containsKey(key) ? Integer.parseInt(query.get(key)) : dflt;
            } catch (NumberFormatException e) {
                return dflt;
            }
        }

        Map<String, Part> parts() {
            if (parts == null) parts = parseMultipart(body, contentType);
            return parts;
        }

        Part part(String name) {
            return parts().get(name);
        }

        /** A text part; a JSON-encoded string part loses its quotes. */
        String partText(String name) {
            Part p = part(name);
            if (p == null) return null;
            String t = p.text().trim();
            if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) {
                try {
                    return mapper.readValue(t, String.class);
                } catch (IOException ignored) {
                    // not JSON after all
                }
            }
            return t;
        }
    }

    static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            throw new Fail(400, "Expected a multipart body");
        }
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new Fail(400, "Multipart body without boundary");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = headerParam(line, "name");
                    part.filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            part.data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (part.name != null) parts.put(part.name, part);
            pos = next;
        }
        return parts;
    }

    private static String headerParam(String line, String key) {
        for (String p : line.split(";")) {
            p = p.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
