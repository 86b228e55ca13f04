// Stand-in for the Parse backend (parse-server's REST API) on this machine: a small in-memory HTTP
// server at http://localhost:<port>/parse/ that the real Parse Android SDK 1.13.1 talks to. It
// keeps users, sessions, objects of any class, installations and files, and answers from them.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Routes (all under /parse/; a POST whose JSON body has "_method" is handled as that method):
 * users / classes/_User (sign up), login, logout, users/me, sessions/me, upgradeToRevocableSession,
 * classes/&lt;Class&gt;[/&lt;id&gt;] (query, get, create, update, delete), users/&lt;id&gt;,
 * installations[/&lt;id&gt;], files/&lt;name&gt;, batch, config, events/&lt;name&gt;.
 * <p>
 * The HttpServer and the data are kept JVM-wide (in the system properties, as JDK objects), so a
 * copy of this class loaded by another class loader (another Robolectric sandbox) that starts the
 * same port gets the running server and its data instead of a bind error.
 */
public final class ParseServer {
    public static final int DEFAULT_PORT = 28081;

    private static final String REGISTRY_KEY = "standin.ParseServer:";
    private static final String USER = "_User";
    private static final String INSTALLATION = "_Installation";
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    /** The servers this copy of the class started or joined, by port. */
    private static final Map<Integer, ParseServer> STARTED = new HashMap<>();
    private static final Set<String> RESERVED = Set.of("objectId", "createdAt", "updatedAt", "sessionToken");

    private final int port;
    private final HttpServer http;
    /** classes: className -> objectId -> fields; sessions: token -> userId; passwords: userId -> password; files: name -> {data, type}. */
    private final Map<String, Object> state;
    private final boolean verbose;

    private ParseServer(int port, HttpServer http, Map<String, Object> state, boolean verbose) {
        this.port = port;
        this.http = http;
        this.state = state;
        this.verbose = verbose;
    }

    /** Starts the server on localhost:port, or returns the one already running there in this JVM. */
    public static ParseServer start(int port) throws IOException {
        return start(port, Boolean.getBoolean("standin.verbose"));
    }

    private static ParseServer start(int port, boolean verbose) throws IOException {
        Map<Object, Object> registry = System.getProperties();
        synchronized (registry) {
            Object[] running = (Object[]) registry.get(REGISTRY_KEY + port);
            ParseServer mine = STARTED.get(port);
            if (running != null && mine != null && mine.http == running[0]) return mine;
            if (running != null) { // started by a copy of this class in another class loader
                @SuppressWarnings("unchecked")
                Map<String, Object> state = (Map<String, Object>) running[1];
                ParseServer shared = new ParseServer(port, (HttpServer) running[0], state, verbose);
                STARTED.put(port, shared);
                return shared;
            }
            HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
            ParseServer server = new ParseServer(port, http, newState(), verbose);
            STARTED.put(port, server);
            http.createContext("/", server::handle);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "parse-standin-" + port);
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(pool);
            startAsDaemon(http);
            registry.put(REGISTRY_KEY + port, new Object[]{http, server.state});
            return server;
        }
    }

    /** HttpServer's dispatcher thread takes the daemon flag of the thread that starts it: keep it from holding the JVM. */
    static void startAsDaemon(HttpServer http) {
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Stops the server (whichever copy started it) and drops its data. */
    public void stop() {
        Map<Object, Object> registry = System.getProperties();
        synchronized (registry) {
            Object[] running = (Object[]) registry.get(REGISTRY_KEY + port);
            if (running != null && running[0] == http) registry.remove(REGISTRY_KEY + port);
            STARTED.remove(port, this);
        }
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** Forgets every user, session, object and file, keeping the server running. */
    public void clear() {
        synchronized (state) {
            state.putAll(newState());
        }
    }

    public int getPort() {
        return port;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port, true);
        System.err.println("Parse stand-in server on http://localhost:" + port + "/parse/");
        Thread.currentThread().join(); // the server threads are daemons: keep the JVM up
    }

    private static Map<String, Object> newState() {
        Map<String, Object> s = new HashMap<>();
        s.put("classes", new HashMap<String, Map<String, Map<String, Object>>>());
        s.put("sessions", new HashMap<String, String>());
        s.put("passwords", new HashMap<String, String>());
        s.put("files", new HashMap<String, Object[]>());
        return s;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    /** An error answer: Parse's {"code", "error"} with an HTTP status. */
    private static final class ParseError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;

        ParseError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** A successful answer: HTTP status and a JSON body (or raw bytes for files). */
    private static final class Reply {
        final int status;
        final Object json;
        final byte[] bytes;
        final String contentType;

        Reply(int status, Object json) {
            this(status, json, null, null);
        }

        Reply(int status, Object json, byte[] bytes, String contentType) {
            this.status = status;
            this.json = json;
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String rawPath = ex.getRequestURI().getRawPath();
        byte[] body = readAll(ex.getRequestBody());
        Reply reply;
        try {
            if (!rawPath.startsWith("/parse/")) throw new ParseError(404, 100, "unknown path " + rawPath);
            String path = URLDecoder.decode(rawPath.substring("/parse/".length()), StandardCharsets.UTF_8);
            if (path.startsWith("files/")) {
                reply = file(method, path.substring("files/".length()), body,
                        ex.getRequestHeaders().getFirst("Content-Type"));
            } else {
                Map<String, Object> params = new LinkedHashMap<>(queryParams(ex.getRequestURI().getRawQuery()));
                if (body.length > 0) params.putAll(parseBody(body));
                Object override = params.remove("_method");
                if ("POST".equals(method) && override instanceof String) method = ((String) override).toUpperCase();
                String token = ex.getRequestHeaders().getFirst("X-Parse-Session-Token");
                if (params.get("_SessionToken") instanceof String) token = (String) params.get("_SessionToken");
                // Keys of the form underscore plus capital letter, such as _ApplicationId, are
                // dropped here without being read. No X-Parse-Application-Id header is checked
                // anywhere either, so any request under /parse/ is served. parse-server refuses a
                // request that does not carry its application id.
                params.keySet().removeIf(k -> k.length() > 1 && k.startsWith("_") && Character.isUpperCase(k.charAt(1)));
                synchronized (state) {
                    reply = route(method, path, params, token);
                }
            }
        } catch (ParseError e) {
            reply = new Reply(e.status, error(e.code, e.getMessage()));
        } catch (RuntimeException e) {
            reply = new Reply(500, error(1, "internal error: " + e));
        }
        byte[] out = reply.bytes != null ? reply.bytes : Json.write(reply.json).getBytes(StandardCharsets.UTF_8);
        if (verbose) {
            System.err.println("[parse] " + ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (body.length > 0 && !rawPath.startsWith("/parse/files/") ? " " + new String(body, StandardCharsets.UTF_8) : "")
                    + " -> " + reply.status + (reply.bytes == null ? " " + new String(out, StandardCharsets.UTF_8) : " (" + out.length + " bytes)"));
        }
        ex.getResponseHeaders().set("Content-Type",
                reply.contentType != null ? reply.contentType : "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("error", message);
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static Map<String, Object> parseBody(byte[] body) {
        try {
            return Json.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new ParseError(400, 107, "invalid JSON: " + e.getMessage());
        }
    }

    private static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> params = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---- routing -------------------------------------------------------------------------------

    private Reply route(String method, String path, Map<String, Object> params, String token) {
        String[] parts = path.replaceAll("/+$", "").split("/");
        String head = parts[0];
        switch (head) {
            case "users":
                if (parts.length == 1) return method.equals("POST") ? signUp(params) : object(method, USER, null, params, token);
                if (parts[1].equals("me") && method.equals("GET")) return new Reply(200, me(token));
                return object(method, USER, parts[1], params, token);
            case "login":
                if (!method.equals("GET") && !method.equals("POST")) break;
                return logIn(params);
            case "logout":
                if (!method.equals("POST")) break;
                if (token != null) sessions().remove(token);
                return new Reply(200, new LinkedHashMap<>());
            case "upgradeToRevocableSession":
            case "sessions":
                if (head.equals("sessions") && !(parts.length == 2 && parts[1].equals("me"))) break;
                return new Reply(200, session(token));
            case "classes":
                if (parts.length < 2) break;
                if (parts[1].equals(USER) && parts.length == 2 && method.equals("POST")) return signUp(params);
                return object(method, parts[1], parts.length > 2 ? parts[2] : null, params, token);
            case "installations":
                return object(method, INSTALLATION, parts.length > 1 ? parts[1] : null, params, token);
            case "batch":
                return batch(params, token);
            case "config":
                // The params are always empty. parse-server answers with the config params stored
                // for the app.
                return new Reply(200, Map.of("params", new LinkedHashMap<>()));
            case "events":
                return new Reply(200, new LinkedHashMap<>());
            default:
                break;
        }
        throw new ParseError(404, 100, "no route for " + method + " /parse/" + path);
    }

    private Reply object(String method, String className, String id, Map<String, Object> params, String token) {
        // No ACL or class-level permission is checked. Any caller may read, query, change or
        // delete an object of any class. The only exceptions are changing or deleting a _User,
        // which need that user's own session token. parse-server enforces each object's ACL and
        // each class's permissions.
        switch (method) {
            case "GET":
                if (id == null) return new Reply(200, query(className, params));
                return new Reply(200, publicView(className, find(className, id)));
            case "POST":
                if (id != null) break;
                return create(className, params);
            case "PUT":
                if (id == null) break;
                return update(className, id, params, token);
            case "DELETE":
                if (id == null) break;
                if (className.equals(USER)) requireOwnUser(id, token);
                if (table(className).remove(id) == null) throw notFound();
                if (className.equals(USER)) sessions().values().removeIf(id::equals);
                return new Reply(200, new LinkedHashMap<>());
            default:
                break;
        }
        throw new ParseError(405, 100, method + " is not allowed on classes/" + className + (id == null ? "" : "/" + id));
    }

    /** {"requests":[{"method","path","body"}]} -> [{"success":...} | {"error":{"code","error"}}] */
    @SuppressWarnings("unchecked")
    private Reply batch(Map<String, Object> params, String token) {
        List<Object> answers = new ArrayList<>();
        for (Object r : (List<Object>) params.getOrDefault("requests", List.of())) {
            Map<String, Object> request = (Map<String, Object>) r;
            String path = String.valueOf(request.get("path"));
            int i = path.indexOf("/classes/");
            path = i >= 0 ? path.substring(i + 1) : path.replaceFirst("^/?(parse/|1/)?", "");
            Map<String, Object> body = request.get("body") instanceof Map
                    ? new LinkedHashMap<>((Map<String, Object>) request.get("body")) : new LinkedHashMap<>();
            try {
                answers.add(Map.of("success", route(String.valueOf(request.get("method")), path, body, token).json));
            } catch (ParseError e) {
                answers.add(Map.of("error", error(e.code, e.getMessage())));
            }
        }
        return new Reply(200, answers);
    }

    // ---- users and sessions --------------------------------------------------------------------

    private Reply signUp(Map<String, Object> params) {
        Object username = params.get("username");
        Object password = params.get("password");
        if (!(username instanceof String) || ((String) username).isEmpty())
            throw new ParseError(400, 200, "bad or missing username");
        if (!(password instanceof String) || ((String) password).isEmpty())
            throw new ParseError(400, 201, "password is required");
        checkUnique(null, params);
        Map<String, Object> fields = new LinkedHashMap<>(params);
        fields.remove("password");
        Reply created = create(USER, fields);
        String userId = (String) ((Map<?, ?>) created.json).get("objectId");
        // The password is kept as given, in a map beside the user record. parse-server stores a
        // bcrypt hash of it in the user record.
        passwords().put(userId, (String) password);
        @SuppressWarnings("unchecked")
        Map<String, Object> answer = (Map<String, Object>) created.json;
        answer.put("sessionToken", newSession(userId));
        return created;
    }

    private Reply logIn(Map<String, Object> params) {
        Object username = params.get("username");
        Object password = params.get("password");
        if (!(username instanceof String) || ((String) username).isEmpty())
            throw new ParseError(400, 200, "username is required");
        if (!(password instanceof String) || ((String) password).isEmpty())
            throw new ParseError(400, 201, "password is required");
        for (Map<String, Object> user : table(USER).values()) {
            String id = (String) user.get("objectId");
            if (username.equals(user.get("username")) && password.equals(passwords().get(id))) {
                Map<String, Object> answer = publicView(USER, user);
                answer.put("sessionToken", newSession(id));
                return new Reply(200, answer);
            }
        }
        throw new ParseError(404, 101, "invalid login parameters");
    }

    private Map<String, Object> me(String token) {
        Map<String, Object> answer = publicView(USER, find(USER, userOf(token)));
        answer.put("sessionToken", token);
        return answer;
    }

    private Map<String, Object> session(String token) {
        String userId = userOf(token);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("objectId", token.replaceAll("[^A-Za-z0-9]", "").substring(0, 10));
        answer.put("sessionToken", token);
        answer.put("user", Map.of("__type", "Pointer", "className", USER, "objectId", userId));
        answer.put("createdWith", Map.of("action", "login"));
        answer.put("restricted", false);
        return answer;
    }

    private String userOf(String token) {
        String userId = token == null ? null : sessions().get(token);
        if (userId == null) throw new ParseError(400, 209, "invalid session token");
        return userId;
    }

    private void requireOwnUser(String userId, String token) {
        if (token == null || !userId.equals(sessions().get(token)))
            throw new ParseError(400, 206, "cannot modify user " + userId + ": its own session token is required");
    }

    private String newSession(String userId) {
        String token = "r:" + UUID.randomUUID().toString().replace("-", "");
        sessions().put(token, userId);
        return token;
    }

    /** A username (or email) may belong to one user only. */
    private void checkUnique(String selfId, Map<String, Object> fields) {
        for (Map<String, Object> user : table(USER).values()) {
            if (user.get("objectId").equals(selfId)) continue;
            if (fields.get("username") != null && fields.get("username").equals(user.get("username")))
                throw new ParseError(400, 202, "username taken");
            if (fields.get("email") != null && fields.get("email").equals(user.get("email")))
                throw new ParseError(400, 203, "email taken");
        }
    }

    // ---- objects -------------------------------------------------------------------------------

    private Reply create(String className, Map<String, Object> params) {
        if (className.equals(INSTALLATION) && params.get("installationId") != null) {
            for (Map<String, Object> existing : table(INSTALLATION).values()) {
                if (params.get("installationId").equals(existing.get("installationId"))) {
                    applyFields(existing, params);
                    Map<String, Object> answer = new LinkedHashMap<>();
                    answer.put("objectId", existing.get("objectId"));
                    answer.put("createdAt", existing.get("createdAt"));
                    answer.put("updatedAt", existing.get("updatedAt"));
                    return new Reply(200, answer);
                }
            }
        }
        String id = newObjectId();
        String now = ISO.format(Instant.now());
        Map<String, Object> object = new LinkedHashMap<>();
        object.put("objectId", id);
        object.put("createdAt", now);
        object.put("updatedAt", now);
        applyFields(object, params);
        object.put("updatedAt", now);
        table(className).put(id, object);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("objectId", id);
        answer.put("createdAt", now);
        return new Reply(201, answer);
    }

    private Reply update(String className, String id, Map<String, Object> params, String token) {
        Map<String, Object> object = find(className, id);
        if (className.equals(USER)) {
            requireOwnUser(id, token);
            checkUnique(id, params);
            params = new LinkedHashMap<>(params);
            Object password = params.remove("password");
            if (password instanceof String) passwords().put(id, (String) password);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : applyFields(object, params).entrySet()) {
            if (object.containsKey(e.getKey())) answer.put(e.getKey(), Json.copy(object.get(e.getKey())));
        }
        answer.put("updatedAt", object.get("updatedAt"));
        return new Reply(200, answer);
    }

    /** Sets the fields (values as given, or the result of an {"__op":...}); returns the op fields. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> applyFields(Map<String, Object> object, Map<String, Object> fields) {
        Map<String, Object> ops = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if (RESERVED.contains(key)) continue;
            if (value instanceof Map && ((Map<?, ?>) value).get("__op") instanceof String) {
                ops.put(key, value);
                Map<String, Object> op = (Map<String, Object>) value;
                Object current = object.get(key);
                switch ((String) op.get("__op")) {
                    case "Delete":
                        object.remove(key);
                        break;
                    case "Increment": {
                        Number amount = (Number) op.get("amount");
                        Number base = current instanceof Number ? (Number) current : 0L;
                        object.put(key, base instanceof Long && amount instanceof Long
                                ? (Object) (base.longValue() + amount.longValue())
                                : (Object) (base.doubleValue() + amount.doubleValue()));
                        break;
                    }
                    case "Add":
                    case "AddUnique":
                    case "Remove": {
                        List<Object> list = current instanceof List ? new ArrayList<>((List<Object>) current) : new ArrayList<>();
                        for (Object item : (List<Object>) op.getOrDefault("objects", List.of())) {
                            if (op.get("__op").equals("Remove")) list.removeIf(x -> jsonEquals(x, item));
                            else if (op.get("__op").equals("Add") || list.stream().noneMatch(x -> jsonEquals(x, item)))
                                list.add(Json.copy(item));
                        }
                        object.put(key, list);
                        break;
                    }
                    default:
                        // Only Delete, Increment, Add, AddUnique and Remove are applied. Other
                        // operations, such as AddRelation, RemoveRelation and Batch, fail with
                        // code 111, where parse-server applies them.
                        throw new ParseError(400, 111, "unsupported operation " + op.get("__op") + " on " + key);
                }
            } else {
                object.put(key, Json.copy(value));
            }
        }
        object.put("updatedAt", ISO.format(Instant.now()));
        return ops;
    }

    private Map<String, Object> find(String className, String id) {
        Map<String, Object> object = table(className).get(id);
        if (object == null) throw notFound();
        return object;
    }

    private static ParseError notFound() {
        return new ParseError(404, 101, "object not found");
    }

    /** What anyone may read of an object: a copy, without a user's password or session. */
    private static Map<String, Object> publicView(String className, Map<String, Object> object) {
        Map<String, Object> copy = Json.copy(object);
        if (className.equals(USER)) copy.remove("sessionToken");
        return copy;
    }

    // ---- queries -------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private Map<String, Object> query(String className, Map<String, Object> params) {
        Object where = params.get("where");
        // Only where, order, skip, limit and count are read. Other query parameters such as
        // include and keys are ignored, so pointers come back unfetched and every field is
        // returned, where parse-server honours both.
        if (where instanceof String) where = ((String) where).isEmpty() ? null : parseBody(((String) where).getBytes(StandardCharsets.UTF_8));
        Map<String, Object> constraints = where instanceof Map ? (Map<String, Object>) where : Map.of();

        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> object : table(className).values()) {
            if (matches(object, constraints)) hits.add(object);
        }
        Object order = params.get("order");
        if (order instanceof String && !((String) order).isEmpty()) hits.sort(ordering((String) order));

        Map<String, Object> answer = new LinkedHashMap<>();
        int skip = intParam(params.get("skip"), 0);
        int limit = intParam(params.get("limit"), 100);
        if (limit < 0) limit = Integer.MAX_VALUE;
        List<Object> results = new ArrayList<>();
        for (int i = skip; i < hits.size() && results.size() < limit; i++) results.add(publicView(className, hits.get(i)));
        answer.put("results", results);
        if (params.get("count") != null && !"0".equals(String.valueOf(params.get("count")))) answer.put("count", hits.size());
        return answer;
    }

    private static int intParam(Object value, int otherwise) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String && !((String) value).isEmpty()) return Integer.parseInt((String) value);
        return otherwise;
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Map<String, Object> object, Map<String, Object> where) {
        for (Map.Entry<String, Object> c : where.entrySet()) {
            String key = c.getKey();
            Object condition = c.getValue();
            if (key.equals("$or") || key.equals("$and")) {
                boolean or = key.equals("$or");
                boolean any = false;
                boolean all = true;
                for (Object sub : (List<Object>) condition) {
                    boolean m = matches(object, (Map<String, Object>) sub);
                    any |= m;
                    all &= m;
                }
                if (or ? !any : !all) return false;
                continue;
            }
            Object value = object.get(key);
            boolean isOperators = condition instanceof Map && !((Map<String, Object>) condition).isEmpty()
                    && ((Map<String, Object>) condition).keySet().stream().allMatch(k -> k.startsWith("$"));
            if (!isOperators) {
                if (!equalsOrContains(value, condition)) return false;
                continue;
            }
            Map<String, Object> ops = (Map<String, Object>) condition;
            for (Map.Entry<String, Object> op : ops.entrySet()) {
                Object arg = op.getValue();
                boolean ok;
                switch (op.getKey()) {
                    case "$ne": ok = !equalsOrContains(value, arg); break;
                    case "$in": ok = ((List<Object>) arg).stream().anyMatch(a -> equalsOrContains(value, a)); break;
                    case "$nin": ok = ((List<Object>) arg).stream().noneMatch(a -> equalsOrContains(value, a)); break;
                    case "$all": ok = value instanceof List && ((List<Object>) arg).stream().allMatch(a -> equalsOrContains(value, a)); break;
                    case "$exists": ok = Boolean.TRUE.equals(arg) == object.containsKey(key); break;
                    case "$lt": ok = value != null && compare(value, arg) < 0; break;
                    case "$lte": ok = value != null && compare(value, arg) <= 0; break;
                    case "$gt": ok = value != null && compare(value, arg) > 0; break;
                    case "$gte": ok = value != null && compare(value, arg) >= 0; break;
                    case "$regex": {
                        String options = String.valueOf(ops.getOrDefault("$options", ""));
                        int flags = options.contains("i") ? Pattern.CASE_INSENSITIVE : 0;
                        ok = value instanceof String && Pattern.compile((String) arg, flags).matcher((String) value).find();
                        break;
                    }
                    case "$options": ok = true; break;
                    // Operators outside this switch fail with code 102. These include $inQuery,
                    // $select, $relatedTo and the geo operators, which parse-server evaluates.
                    default: throw new ParseError(400, 102, "unsupported query operator " + op.getKey());
                }
                if (!ok) return false;
            }
        }
        return true;
    }

    /** Parse's equality: the same value, or (for an array field) an array holding the value. */
    private static boolean equalsOrContains(Object value, Object wanted) {
        if (jsonEquals(value, wanted)) return true;
        return value instanceof List && !(wanted instanceof List)
                && ((List<?>) value).stream().anyMatch(v -> jsonEquals(v, wanted));
    }

    /** Equal JSON values; numbers by value, pointers and dates by their identifying fields. */
    private static boolean jsonEquals(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            if ("Pointer".equals(ma.get("__type")) && "Pointer".equals(mb.get("__type")))
                return Objects.equals(ma.get("className"), mb.get("className")) && Objects.equals(ma.get("objectId"), mb.get("objectId"));
            if ("Date".equals(ma.get("__type")) && "Date".equals(mb.get("__type"))) return Objects.equals(ma.get("iso"), mb.get("iso"));
        }
        return Objects.equals(a, b);
    }

    /** Orders numbers, strings, booleans and dates ({"__type":"Date","iso"} or a createdAt string). */
    private static int compare(Object a, Object b) {
        a = sortKey(a);
        b = sortKey(b);
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Boolean && b instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Object sortKey(Object v) {
        if (v instanceof Map && "Date".equals(((Map<?, ?>) v).get("__type"))) return ((Map<?, ?>) v).get("iso");
        return v;
    }

    private static Comparator<Map<String, Object>> ordering(String order) {
        Comparator<Map<String, Object>> result = (x, y) -> 0;
        for (String field : order.split(",")) {
            String f = field.trim();
            boolean descending = f.startsWith("-");
            String key = descending ? f.substring(1) : f;
            Comparator<Map<String, Object>> c = (x, y) -> compare(x.get(key), y.get(key));
            result = result.thenComparing(descending ? c.reversed() : c);
        }
        return result;
    }

    // ---- files ---------------------------------------------------------------------------------

    private Reply file(String method, String name, byte[] body, String contentType) {
        Map<String, Object[]> files = files();
        if (method.equals("POST")) {
            String unique = UUID.randomUUID().toString().replace("-", "") + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            synchronized (state) {
                files.put(unique, new Object[]{body, contentType != null ? contentType : "application/octet-stream"});
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("name", unique);
            answer.put("url", "http://localhost:" + port + "/parse/files/" + unique);
            return new Reply(201, answer);
        }
        if (method.equals("GET")) {
            Object[] stored;
            synchronized (state) {
                stored = files.get(name);
            }
            if (stored == null) throw new ParseError(404, 101, "file not found: " + name);
            return new Reply(200, null, (byte[]) stored[0], (String) stored[1]);
        }
        if (method.equals("DELETE")) {
            synchronized (state) {
                files.remove(name);
            }
            return new Reply(200, new LinkedHashMap<>());
        }
        throw new ParseError(405, 100, method + " is not allowed on files");
    }

    // ---- state ---------------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> table(String className) {
        Map<String, Map<String, Map<String, Object>>> classes = (Map<String, Map<String, Map<String, Object>>>) state.get("classes");
        return classes.computeIfAbsent(className, k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> sessions() {
        return (Map<String, String>) state.get("sessions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> passwords() {
        return (Map<String, String>) state.get("passwords");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object[]> files() {
        return (Map<String, Object[]>) state.get("files");
    }

    private static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }
}
