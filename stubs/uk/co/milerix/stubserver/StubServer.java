/*
 * Local stand-in for the program's online services: the TreeView web service (sign-in, online trees, sync,
 * media resources, geocoding), its update server, news server, error-report collector and licence server.
 * The program reaches it through the system property treeview.server of NetworkUtils.
 * Listens on 127.0.0.1 only; every reply is computed from the request and the state kept in its folder:
 *   state.json (accounts, sessions, client tokens, online trees and their records), resources/ (uploaded media),
 *   updates/ (installers TreeView-<version>-<windows|mac|linux>.<ext>), news/ (one JSON item per file:
 *   title, content, url, date "yyyy-MM-dd[ HH:mm:ss]"), errors/ (one stored report per file).
 * Start:    java -cp <classes>:<jars> uk.co.milerix.stubserver.StubServer <port> <stateFolder>
 * Account:  java -cp <classes>:<jars> uk.co.milerix.stubserver.StubServer adduser <stateFolder> <email> <password>
 */
package uk.co.milerix.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class StubServer implements HttpHandler {

    private static final Logger logger = Logger.getLogger(StubServer.class.getName());

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();
    static final String COOKIE = "TVSESSION";
    static final long SESSION_LIFE = 30L * 24 * 3600 * 1000;

    final File folder;
    final File stateFile;
    final Trees trees = new Trees(this);
    final Geocoder geocoder;
    State state;
    boolean dirty;
    private long stateStamp;

    /** Everything kept in state.json. */
    static class State {
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, Session> sessions = new HashMap<>();
        Map<String, Client> clients = new HashMap<>();
        Map<String, Trees.OnlineTree> trees = new LinkedHashMap<>();
    }

    static class User {
        String email, salt, hash;
    }

    static class Session {
        String id, email, accessToken;
        long expires;
    }

    /** A client token: one program's link to one online tree (linked = may sync, else may only fetch media). */
    static class Client {
        String token, tree, email;
        boolean linked;
    }

    /** A parsed request: form / multipart / JSON top-level fields in p, the uploaded file, the session cookie. */
    static class Req {
        String path = "";
        String raw = "";
        Map<String, String> p = new HashMap<>();
        JsonObject json;
        byte[] file;
        String sessionId;

        String p(String name, String otherwise) {
            String v = p.get(name);
            return v == null ? otherwise : v;
        }
    }

    static class Reply {
        int code = 200;
        byte[] body = new byte[0];
        File file;
        String type = "application/json; charset=UTF-8";
        Map<String, String> headers = new LinkedHashMap<>();
    }

    /** Thrown by a handler to refuse a request: becomes {status, msg} (or 404 for file downloads). */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    StubServer(File folder) {
        this.folder = folder;
        this.stateFile = new File(folder, "state.json");
        this.geocoder = new Geocoder(folder);
        folder.mkdirs();
        refresh();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with its state in folder. */
    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new StubServer(folder));
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 4 && args[0].equals("adduser")) {
            StubServer stub = new StubServer(new File(args[1]));
            stub.addUser(args[2], args[3]);
            stub.save();
            System.out.println("account " + args[2].trim().toLowerCase(Locale.ROOT) + " saved in " + stub.stateFile);
        } else if (args.length == 2) {
            HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
            System.out.println("TreeView services stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
        } else {
            System.err.println("usage: StubServer <port> <stateFolder>\n       StubServer adduser <stateFolder> <email> <password>");
            System.exit(2);
        }
    }

    // ---------------------------------------------------------------- state

    /** Reloads state.json when another process (adduser) has changed it. */
    private void refresh() {
        if (state != null && stateFile.lastModified() == stateStamp) {
            return;
        }
        state = new State();
        if (stateFile.isFile()) {
            try {
                state = GSON.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class);
            } catch (IOException ex) {
                throw new IllegalStateException("cannot read " + stateFile, ex);
            }
        }
        stateStamp = stateFile.lastModified();
    }

    void save() throws IOException {
        File tmp = new File(folder, "state.json.tmp");
        Files.write(tmp.toPath(), GSON.toJson(state).getBytes(StandardCharsets.UTF_8));
        Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        stateStamp = stateFile.lastModified();
        dirty = false;
    }

    void addUser(String email, String password) {
        User user = new User();
        user.email = email.trim().toLowerCase(Locale.ROOT);
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        user.salt = Base64.getEncoder().encodeToString(salt);
        user.hash = hash(password, salt);
        state.users.put(user.email, user);
    }

    static String hash(String password, byte[] salt) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 20000, 256);
            return Base64.getEncoder().encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    static String token() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException ex) {
            return otherwise;
        }
    }

    static JsonObject status(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = read(exchange);
            refresh();
            reply = route(req);
            if (dirty) {
                save();
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "request failed", ex);
            reply = json(status(0, "Internal error: " + ex));
            reply.code = 500;
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            reply.headers.forEach(exchange.getResponseHeaders()::add);
            long length = reply.file != null ? reply.file.length() : reply.body.length;
            exchange.sendResponseHeaders(reply.code, length == 0 ? -1 : length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (reply.file != null) {
                    Files.copy(reply.file.toPath(), out);
                } else {
                    out.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    static Reply json(Object answer) {
        // non-ASCII escaped, so that a reader decoding with the platform charset still gets the right text
        String text = answer instanceof String ? (String) answer : GSON.toJson(answer);
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            sb.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        Reply reply = new Reply();
        reply.body = sb.toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    static Reply text(int code, String message) {
        Reply reply = new Reply();
        reply.code = code;
        reply.type = "text/plain; charset=UTF-8";
        reply.body = message.getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    private static Req read(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        form(exchange.getRequestURI().getRawQuery(), req.p);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (type.startsWith("multipart/") && boundary.find()) {
            multipart(body, boundary.group(1), req);
        } else {
            req.raw = new String(body, StandardCharsets.UTF_8);
            if (req.raw.trim().startsWith("{")) {
                try {
                    req.json = JsonParser.parseString(req.raw).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : req.json.entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            req.p.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                } catch (RuntimeException ex) {
                    req.json = null;
                }
            } else {
                form(req.raw, req.p);
            }
        }
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE)) {
                    req.sessionId = pair[1];
                }
            }
        }
        return req;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** Minimal multipart/form-data reader: text parts into p, the part with a filename into file. */
    private static void multipart(byte[] body, String boundary, Req req) {
        String s = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = s.indexOf(delimiter);
        while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
            int start = s.indexOf("\r\n", pos) + 2;
            int headersEnd = s.indexOf("\r\n\r\n", start);
            int next = s.indexOf("\r\n" + delimiter, headersEnd);
            if (start < 2 || headersEnd < 0 || next < 0) {
                break;
            }
            String headers = s.substring(start, headersEnd);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (headers.contains("filename=")) {
                req.file = content;
            } else if (name.find()) {
                req.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private Reply route(Req req) throws IOException {
        String target = req.p("target", "");
        String action = req.p("action", "");
        if (req.path.contains("activat") || req.path.contains("licen") || target.startsWith("licen") || target.startsWith("activat")
                || action.startsWith("activat") || req.p.containsKey("licence")) {
            return activate(req);
        }
        if (req.path.contains("update") || action.equals("readLatestUpdate") || action.equals("downloadInstallerStream")) {
            return update(req);
        }
        if (req.path.contains("news") || target.equals("news")) {
            return json(news(req));
        }
        if (req.path.contains("error") || target.equals("error")) {
            return json(errorReport(req));
        }
        Session session = session(req);
        if (req.json != null && req.json.has("requests")) {
            return trees.handle(req, "sync", "batch", session);
        }
        switch (target) {
            case "user":
                return signIn(req, action, session);
            case "geo":
                return json(geocoder.locate(req.p("address", ""), req.p("region", ""), number(req.p("max", "30"), 30)));
            case "tree":
            case "sync":
            case "resource":
                return trees.handle(req, target, action, session);
            default:
                return json(status(0, "Unknown request."));
        }
    }

    // ---------------------------------------------------------------- sign-in

    /** The valid session of the request's cookie (its expiry slid on), or null. */
    private Session session(Req req) {
        Session session = req.sessionId == null ? null : state.sessions.get(req.sessionId);
        if (session == null || session.expires < System.currentTimeMillis() || !state.users.containsKey(session.email)) {
            return null;
        }
        if (session.expires - System.currentTimeMillis() < SESSION_LIFE - 24L * 3600 * 1000) {
            session.expires = System.currentTimeMillis() + SESSION_LIFE;
            dirty = true;
        }
        return session;
    }

    private Reply signIn(Req req, String action, Session session) {
        if (action.equals("auth")) {
            User user = state.users.get(req.p("email", "").trim().toLowerCase(Locale.ROOT));
            if (user == null || !user.hash.equals(hash(req.p("password", ""), Base64.getDecoder().decode(user.salt)))) {
                return json(status(2, "Incorrect email or password."));
            }
            state.sessions.values().removeIf(s -> s.expires < System.currentTimeMillis());
            Session created = new Session();
            created.id = token();
            created.email = user.email;
            created.accessToken = token();
            created.expires = System.currentTimeMillis() + SESSION_LIFE;
            state.sessions.put(created.id, created);
            dirty = true;
            JsonObject answer = status(1, "");
            answer.addProperty("accessToken", created.accessToken);
            Reply reply = json(answer);
            reply.headers.put("Set-Cookie", COOKIE + "=" + created.id + "; Path=/; Max-Age=" + SESSION_LIFE / 1000 + "; HttpOnly");
            return reply;
        }
        if (session == null) {
            return json(status(0, "Session is not available."));
        }
        if (action.equals("autoAuth")) {
            return json(status(1, ""));
        }
        if (action.equals("logout")) {
            state.sessions.remove(session.id);
            dirty = true;
            Reply reply = json(status(1, ""));
            reply.headers.put("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0; HttpOnly");
            return reply;
        }
        return json(status(0, "Unknown request."));
    }

    // ---------------------------------------------------------------- updates, news, error reports, licence

    private static String osFamily(String os) {
        String name = os.toLowerCase(Locale.ROOT);
        return name.startsWith("win") ? "windows" : name.startsWith("mac") || name.contains("os x") ? "mac" : "linux";
    }

    /** Compares dotted versions numerically. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i], 0) : 0, i < y.length ? number(y[i], 0) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** Installers in updates/ for the OS: file name holds the version and windows/mac/linux (none = every OS). */
    private Map<String, File> installers(String os) {
        Map<String, File> found = new HashMap<>();
        File[] files = new File(folder, "updates").listFiles(File::isFile);
        Pattern version = Pattern.compile("(\\d+(?:\\.\\d+)+)");
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            String family = name.contains("win") ? "windows" : name.contains("mac") || name.contains("osx") ? "mac" : name.contains("linux") ? "linux" : null;
            Matcher m = version.matcher(name);
            if (m.find() && (family == null || family.equals(osFamily(os)))) {
                found.put(m.group(1), file);
            }
        }
        return found;
    }

    private Reply update(Req req) {
        Map<String, File> installers = installers(req.p("os", ""));
        if (req.p("action", "").equals("downloadInstallerStream")) {
            File file = installers.get(req.p("versionNew", ""));
            if (file == null) {
                return text(404, "No installer of this version.");
            }
            Reply reply = new Reply();
            reply.file = file;
            reply.type = "application/octet-stream";
            reply.headers.put("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
            return reply;
        }
        String newest = req.p("version", "0");
        for (String version : installers.keySet()) {
            if (compareVersions(version, newest) > 0) {
                newest = version;
            }
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("version", newest);
        return json(answer);
    }

    /** The items of news/ dated up to now (and after the request's since, epoch ms, if given), newest first. */
    private JsonArray news(Req req) throws IOException {
        long since;
        try {
            since = Long.parseLong(req.p("since", "-1").trim());
        } catch (NumberFormatException ex) {
            since = -1;
        }
        List<JsonObject> items = new ArrayList<>();
        File[] files = new File(folder, "news").listFiles((dir, name) -> name.endsWith(".json"));
        for (File file : files == null ? new File[0] : files) {
            JsonElement read = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (JsonElement e : read.isJsonArray() ? read.getAsJsonArray() : List.of(read)) {
                JsonObject item = e.getAsJsonObject();
                long date = file.lastModified();
                try {
                    String text = item.get("date").getAsString();
                    date = new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text).getTime();
                } catch (Exception ex) {
                    // no readable date: the file's time
                }
                JsonObject out = new JsonObject();
                for (String key : new String[]{"title", "content", "url"}) {
                    out.addProperty(key, item.has(key) ? item.get(key).getAsString() : "");
                }
                out.addProperty("date", time(date));
                if (date <= System.currentTimeMillis() && date > since) {
                    items.add(out);
                }
            }
        }
        items.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        JsonArray answer = new JsonArray();
        items.forEach(answer::add);
        return answer;
    }

    private JsonObject errorReport(Req req) throws IOException {
        File dir = new File(folder, "errors");
        dir.mkdirs();
        StringBuilder report = new StringBuilder();
        if (req.json == null && !req.p.isEmpty()) {
            new java.util.TreeMap<>(req.p).forEach((k, v) -> report.append(k).append(": ").append(v).append('\n'));
        } else {
            report.append(req.raw);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
        File file = new File(dir, "error-" + stamp + ".txt");
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, "error-" + stamp + "-" + n + ".txt");
        }
        Files.write(file.toPath(), report.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject answer = status(1, "");
        answer.addProperty("id", file.getName());
        return answer;
    }

    /** The licence server: refuses every activation; there is no success path. */
    private Reply activate(Req req) {
        String licence = req.p("licence", "").trim();
        JsonObject answer = new JsonObject();
        answer.addProperty("licence", licence);
        answer.addProperty("parity", "");
        answer.addProperty("status", "error");
        answer.addProperty("msg", licence.isEmpty() ? "Please enter a licence key."
                : "The licence key " + licence + " cannot be activated.");
        answer.addProperty("firstActivationDate", "");
        answer.addProperty("currentTime", time(System.currentTimeMillis()));
        return json(answer);
    }
}
