// Stand-in for the app's own servers (the Azure Mobile Apps backend behind database.AzureClient,
// the *.asmx form services, the upload/*.php scripts and the files they serve, notification posts,
// FCM send, ...). None of them can be had here; this one small JDK-only HTTPS server answers for all
// the hosts in stubs/hosts (certificate stubs/standin.p12), computing every answer from the data it
// stores under the folder "standin.dir" (target/standin), so a run's data outlives an app restart.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.table.query.QueryJson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * <h2>Extension point (for every helper adding endpoints)</h2>
 * Put a class in package {@code standin} (folder stubs/server/standin/, your own file) that
 * {@code implements StandIn.Plugin}; start() finds it (by scanning the package) and calls its
 * {@code register()}. In register(), one line per endpoint:
 * <pre>
 *   // *.asmx form post (k=v body): handler gets the fields, returns the reply (a String is sent as
 *   // is, a Reply as it is, anything else as Gson JSON)
 *   StandIn.form("/V01/Login.asmx/getTeamLogin", f -&gt; StandIn.find("TeamLogin", "email", f.get("email")));
 *   // multipart upload: files stored under &lt;dir&gt;/files/&lt;storeDir&gt;/&lt;file name&gt; and served back by
 *   // GET https://&lt;any stand-in host&gt;/&lt;storeDir&gt;/&lt;file name&gt;; handler gets fields + stored files
 *   StandIn.upload("/upload/uploadlogo.php", "upload/logo", (f, files) -&gt; StandIn.Reply.json("saved"));
 *   // raw post recorded (records(pattern) lists them); handler computes the reply
 *   StandIn.record("fcm.googleapis.com/fcm/send", r -&gt; StandIn.Reply.json(Map.of("success", 1)));
 *   // anything else
 *   StandIn.route("GET", "/api/thing/*", r -&gt; StandIn.Reply.text("..."));
 * </pre>
 * A pattern is "/path" (any host) or "host/path"; a trailing "*" matches any rest. Exact beats
 * prefix, a longer prefix beats a shorter one. Unmatched requests get 404 and are logged to stderr.
 * Store server data in tables (rows(), putRow(), find(), deleteRow(), clearTable()): they are the
 * same tables the app's offline-sync client reads and writes.
 *
 * <h2>Built in</h2>
 * The table protocol of the offline-sync client stand-in (stubs/java, MobileServiceClient):
 * GET /tables/T (all rows), POST /tables/T/query (body: ExecutableQuery.toJson(); matching rows),
 * GET /tables/T/id, POST /tables/T (insert; 409 + server row when the id exists), PUT /tables/T/id
 * (update or insert), DELETE /tables/T/id. Rows get id (when missing), createdAt and updatedAt.
 * A test or a run can seed rows the way the web portal would: these same requests, or putRow().
 * Any GET of a stored file under &lt;dir&gt;/files/ serves it.
 *
 * <h2>Running</h2>
 * Tests: StandIn.start() in @BeforeClass (in-process; idempotent), StandIn.stop() in @AfterClass.
 * Binds System.getProperty("standin.ip", "127.0.0.1"):443 ("standin.port"), key store
 * "standin.keystore" (stubs/standin.p12, password changeit). StartApp starts it too. As a process:
 * main(); then run the tests with -Dstandin.external=true so that start() only registers plug-ins.
 */
public final class StandIn {

    /** A class in package standin implementing this is registered by start(). */
    public interface Plugin {
        void register();
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    public interface FormHandler {
        Object handle(Map<String, String> form) throws Exception;
    }

    public interface UploadHandler {
        Object handle(Map<String, String> fields, List<File> files) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final List<Route> ROUTES = new ArrayList<>();
    private static final Map<String, List<Request>> RECORDS = new HashMap<>();
    private static final Map<String, LinkedHashMap<String, JsonObject>> TABLES = new HashMap<>();
    private static HttpsServer server;
    private static ExecutorService executor;
    private static boolean pluginsLoaded;

    private StandIn() {
    }

    // ------------------------------------------------------------------ registration

    public static synchronized void route(String method, String pattern, Handler handler) {
        ROUTES.removeIf(r -> r.method.equals(method) && r.pattern.equals(pattern));
        ROUTES.add(new Route(method, pattern, handler));
    }

    public static void form(String pattern, FormHandler handler) {
        route("POST", pattern, request -> toReply(handler.handle(request.form())));
    }

    public static void upload(String pattern, String storeDir, UploadHandler handler) {
        route("POST", pattern, request -> {
            Map<String, String> fields = new LinkedHashMap<>(request.query);
            List<File> files = new ArrayList<>();
            for (Part part : request.multipart()) {
                if (part.fileName == null) {
                    fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                } else {
                    File file = new File(new File(dir(), "files/" + storeDir), new File(part.fileName).getName());
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), part.data);
                    files.add(file);
                }
            }
            return toReply(handler.handle(fields, files));
        });
    }

    public static void record(String pattern, Handler reply) {
        route("POST", pattern, request -> {
            synchronized (StandIn.class) {
                RECORDS.computeIfAbsent(pattern, k -> new ArrayList<>()).add(request);
            }
            File log = new File(dir(), "records/" + pattern.replaceAll("[^A-Za-z0-9._-]", "_") + ".log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), (request.text() + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            return reply.handle(request);
        });
    }

    /** The requests recorded for this pattern since the JVM started. */
    public static synchronized List<Request> records(String pattern) {
        return new ArrayList<>(RECORDS.getOrDefault(pattern, Collections.emptyList()));
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (result instanceof String) {
            return Reply.text((String) result);
        }
        return Reply.json(result);
    }

    // ------------------------------------------------------------------ tables

    public static File dir() {
        return new File(System.getProperty("standin.dir", "target/standin"));
    }

    private static LinkedHashMap<String, JsonObject> table(String name) {
        return TABLES.computeIfAbsent(name, n -> {
            LinkedHashMap<String, JsonObject> rows = new LinkedHashMap<>();
            File file = tableFile(n);
            if (file.exists()) {
                try {
                    for (JsonElement e : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray()) {
                        rows.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return rows;
        });
    }

    private static File tableFile(String name) {
        return new File(dir(), "tables/" + name.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
    }

    private static void save(String name) {
        JsonArray rows = new JsonArray();
        table(name).values().forEach(rows::add);
        File file = tableFile(name);
        file.getParentFile().mkdirs();
        try {
            Files.writeString(file.toPath(), GSON.toJson(rows));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies of the table's rows, oldest first. */
    public static synchronized List<JsonObject> rows(String table) {
        List<JsonObject> rows = new ArrayList<>();
        table(table).values().forEach(r -> rows.add(r.deepCopy()));
        return rows;
    }

    /** Rows whose field equals the value. */
    public static synchronized List<JsonObject> find(String table, String field, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                rows.add(row.deepCopy());
            }
        }
        return rows;
    }

    /** Writes a row (a model object or JsonObject) as the portal would: id when missing, times. */
    public static synchronized JsonObject putRow(String table, Object row) {
        JsonObject copy = row instanceof JsonObject ? ((JsonObject) row).deepCopy() : GSON.toJsonTree(row).getAsJsonObject();
        if (!copy.has("id") || copy.get("id").isJsonNull()) {
            copy.addProperty("id", UUID.randomUUID().toString());
        }
        String id = copy.get("id").getAsString();
        JsonObject old = table(table).get(id);
        String now = Instant.now().toString();
        copy.addProperty("createdAt", old != null && old.has("createdAt") ? old.get("createdAt").getAsString() : now);
        copy.addProperty("updatedAt", now);
        table(table).put(id, copy);
        save(table);
        return copy.deepCopy();
    }

    public static synchronized boolean deleteRow(String table, String id) {
        boolean removed = table(table).remove(id) != null;
        save(table);
        return removed;
    }

    public static synchronized void clearTable(String table) {
        table(table).clear();
        save(table);
    }

    private static Reply tables(Request request) {
        String[] parts = request.path.substring("/tables/".length()).split("/", 2);
        String table = parts[0];
        String id = parts.length > 1 ? parts[1] : null;
        synchronized (StandIn.class) {
            if (id == null && request.method.equals("GET")) {
                return Reply.json(rows(table));
            }
            if ("query".equals(id) && request.method.equals("POST")) {
                JsonObject query = request.body.length == 0 ? new JsonObject() : request.json().getAsJsonObject();
                return Reply.json(QueryJson.apply(query, rows(table)));
            }
            if (id == null && request.method.equals("POST")) {
                JsonObject row = request.json().getAsJsonObject();
                if (row.has("id") && !row.get("id").isJsonNull() && table(table).containsKey(row.get("id").getAsString())) {
                    return new Reply(409, "application/json", GSON.toJson(table(table).get(row.get("id").getAsString())));
                }
                return new Reply(201, "application/json", GSON.toJson(putRow(table, row)));
            }
            if (id == null) {
                return Reply.error(405, request.method + " " + request.path);
            }
            JsonObject row = table(table).get(id);
            switch (request.method) {
                case "GET":
                    return row == null ? Reply.error(404, table + "/" + id) : Reply.json(row);
                case "PUT": {
                    JsonObject update = request.json().getAsJsonObject();
                    update.addProperty("id", id);
                    return Reply.json(putRow(table, update));
                }
                case "DELETE":
                    return deleteRow(table, id) ? Reply.json(new JsonObject()) : Reply.error(404, table + "/" + id);
                default:
                    return Reply.error(405, request.method + " " + request.path);
            }
        }
    }

    // ------------------------------------------------------------------ server

    public static synchronized void start() throws Exception {
        loadPlugins();
        if (server != null || Boolean.getBoolean("standin.external")) {
            return;
        }
        String ip = System.getProperty("standin.ip", "127.0.0.1");
        int port = Integer.parseInt(System.getProperty("standin.port", "443"));
        char[] password = System.getProperty("standin.pass", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/standin.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin");
            t.setDaemon(true);
            return t;
        });
        https.setExecutor(executor);
        https.createContext("/", StandIn::serve);
        https.start();
        server = https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Runs the stand-in as its own process until killed. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in backend on https://" + System.getProperty("standin.ip", "127.0.0.1")
                + ":" + System.getProperty("standin.port", "443") + "/, data in " + dir().getAbsolutePath());
        Thread.currentThread().join();
    }

    private static void loadPlugins() throws Exception {
        if (pluginsLoaded) {
            return;
        }
        pluginsLoaded = true;
        URL self = StandIn.class.getResource("StandIn.class");
        if (self == null || !"file".equals(self.getProtocol())) {
            return;
        }
        File[] files = new File(self.toURI()).getParentFile().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".class") && !name.contains("$")) {
                Class<?> type = Class.forName("standin." + name.substring(0, name.length() - 6), true,
                        StandIn.class.getClassLoader());
                if (Plugin.class.isAssignableFrom(type) && !type.isInterface()) {
                    ((Plugin) type.getDeclaredConstructor().newInstance()).register();
                }
            }
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = new Request(exchange);
            Route route = match(request);
            if (route != null) {
                reply = route.handler.handle(request);
            } else if (request.path.startsWith("/tables/")) {
                reply = tables(request);
            } else if (request.method.equals("GET") && file(request.path) != null) {
                reply = new Reply(200, guessType(request.path), Files.readAllBytes(file(request.path).toPath()));
            } else {
                System.err.println("stand-in: no endpoint for " + request.method + " " + request.host + request.path);
                reply = Reply.error(404, "no stand-in endpoint for " + request.method + " " + request.host + request.path);
            }
        } catch (Throwable e) {
            System.err.println("stand-in: " + (request == null ? "" : request.method + " " + request.host + request.path) + " failed: " + e);
            e.printStackTrace();
            reply = Reply.error(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static File file(String path) {
        File root = new File(dir(), "files");
        File file = new File(root, path);
        try {
            return file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath()) ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String guessType(String path) {
        String type = java.net.URLConnection.guessContentTypeFromName(path);
        return type == null ? "application/octet-stream" : type;
    }

    private static synchronized Route match(Request request) {
        Route best = null;
        int bestScore = -1;
        for (Route route : ROUTES) {
            int score = route.score(request);
            if (score > bestScore) {
                best = route;
                bestScore = score;
            }
        }
        return best;
    }

    private static final class Route {
        final String method;
        final String pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }

        /** -1 no match; otherwise exact matches score above any prefix, longer prefixes higher. */
        int score(Request request) {
            if (!method.equals(request.method)) {
                return -1;
            }
            String target = pattern.startsWith("/") ? request.path : request.host + request.path;
            if (pattern.endsWith("*")) {
                String prefix = pattern.substring(0, pattern.length() - 1);
                return target.startsWith(prefix) ? prefix.length() : -1;
            }
            return target.equals(pattern) ? 100000 : -1;
        }
    }

    // ------------------------------------------------------------------ request / reply

    public static final class Request {
        public final String method;
        /** Host name the app used (no port). */
        public final String host;
        public final String path;
        /** URL query parameters. */
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String h = exchange.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toByteArray();
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonElement json() {
            return JsonParser.parseString(text());
        }

        /** URL query parameters plus the k=v&amp;... body fields. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>(query);
            form.putAll(parseForm(text()));
            return form;
        }

        /** The parts of a multipart/form-data body. */
        public List<Part> multipart() {
            List<Part> parts = new ArrayList<>();
            String type = header("Content-Type");
            int at = type == null ? -1 : type.indexOf("boundary=");
            if (at < 0) {
                return parts;
            }
            String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersFrom = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersFrom);
                if (next < 0 || headersFrom >= body.length) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersFrom);
                String partHeaders = new String(body, headersFrom, headersEnd - headersFrom, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                parts.add(new Part(attribute(partHeaders, "name"), attribute(partHeaders, "filename"), data));
                start = next;
            }
            return parts;
        }

        private static String attribute(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        static Map<String, String> parseForm(String raw) {
            Map<String, String> form = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return form;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return form;
        }
    }

    public static final class Part {
        public final String name;
        /** null for a plain field. */
        public final String fileName;
        public final byte[] data;

        Part(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        /** The value as JSON (a String becomes a JSON string). */
        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value));
        }

        /** The text as it is. */
        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text);
        }

        public static Reply error(int status, String message) {
            JsonObject error = new JsonObject();
            error.addProperty("error", message);
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(error));
        }
    }
}
