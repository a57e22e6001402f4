// Stand-in for the app's backend (every *.example host the app calls, and api.cn.ronghub.com):
// a small stateful HTTP server on the JDK's own server. Not the real service. See README.md.
package stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class Backend {

    /** One answer to one path. Returns a String (sent as is), byte[] (a file), or a Map/List (sent as JSON). */
    public interface Route {
        Object answer(Req req) throws Exception;
    }

    /** An uploaded file of a multipart request. */
    public static final class Upload {
        public final String filename;
        public final byte[] bytes;

        Upload(String filename, byte[] bytes) {
            this.filename = filename;
            this.bytes = bytes;
        }
    }

    /** One request: its host, path, and every parameter of the query, the form and the multipart body. */
    public static final class Req {
        public final String method, host, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceAll(":\\d+$", "");
            java.net.URI uri = ex.getRequestURI();
            // a path that starts with "//" comes parsed as an authority and a path: join them again
            String raw = uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() + uri.getRawPath() : uri.getRawPath();
            path = raw.replaceAll("/+", "/");
            headers = ex.getRequestHeaders();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
            } else if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            } else if (body.length > 0) {
                params.put("", new String(body, StandardCharsets.UTF_8));
            }
        }

        /** The parameter, or "" when it is absent. */
        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    static final List<String> LOG = java.util.Collections.synchronizedList(new ArrayList<>());
    private static final AtomicLong IDS = new AtomicLong(20000);
    private static final List<HttpServer> SERVERS = new ArrayList<>();
    static Path uploads;

    private Backend() {
    }

    /** Registers the answer to a path (the host is not looked at). */
    public static void route(String path, Route r) {
        ROUTES.put(path, r);
    }

    /** Starts the server on ports 80 and 81 of the address, once per process. */
    public static synchronized void start(String ip) throws IOException {
        if (!SERVERS.isEmpty()) {
            return;
        }
        uploads = Files.createTempDirectory("stub-uploads");
        Db.load();
        Routes.registerAll();
        for (int port : new int[]{80, 81}) {
            HttpServer s = HttpServer.create(new InetSocketAddress(ip, port), 50);
            s.createContext("/", Backend::serve);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
            SERVERS.add(s);
        }
        log("backend stand-in listening on " + ip + ":80 and :81");
    }

    public static synchronized void stop() {
        for (HttpServer s : SERVERS) {
            s.stop(0);
        }
        SERVERS.clear();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? args[0] : System.getProperty("stub.ip", "127.0.0.1"));
    }

    /** Writes a line to the server's log (standard output), which the device stand-ins use too. */
    public static void log(String line) {
        LOG.add(line);
        System.out.println("[backend] " + line);
    }

    public static String newId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    /** The Unix time in seconds, as text, as the replies carry it. */
    public static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** Stores an upload and returns its path under /files/, which the server serves back. */
    public static String store(Upload u) throws IOException {
        String name = newId() + "-" + (u.filename == null ? "file.jpg" : u.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        Files.write(uploads.resolve(name), u.bytes);
        return "/files/" + name;
    }

    public static byte[] file(String storedPath) throws IOException {
        Path p = uploads.resolve(storedPath.substring(storedPath.lastIndexOf('/') + 1));
        return Files.exists(p) ? Files.readAllBytes(p) : null;
    }

    /** A JSON object from alternating keys and values. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req req = new Req(ex);
            Route r = ROUTES.get(req.path);
            if (r == null && req.path.startsWith("/files/")) {
                r = q -> file(q.path);
            }
            Object a = r == null ? null : r.answer(req);
            log(req.method + " " + req.host + req.path + " " + req.params.keySet() + (r == null ? " -> 404" : ""));
            if (a == null) {
                code = 404;
                out = "{}".getBytes(StandardCharsets.UTF_8);
            } else if (a instanceof byte[]) {
                out = (byte[]) a;
                type = out.length > 1 && out[0] == (byte) 0x89 && out[1] == 'P' ? "image/png" : "image/jpeg";
            } else if (a instanceof String) {
                out = ((String) a).getBytes(StandardCharsets.UTF_8);
                if (((String) a).startsWith("<")) {
                    type = "text/html; charset=utf-8";
                }
            } else {
                out = GSON.toJson(a).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            out = ("{\"error\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            log("error on " + ex.getRequestURI() + ": " + e);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // one request a connection: the app's clients then never reuse a pooled connection the server has dropped
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        in.transferTo(b);
        return b.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = headers.replaceAll("(?s).*?[;\\s]name=\"([^\"]*)\".*", "$1");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=\"")) {
                String key = name;
                for (int i = 2; files.containsKey(key); i++) {
                    key = name + i; // several files under one name: name, name2, name3...
                }
                files.put(key, new Upload(headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"), bytes));
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
