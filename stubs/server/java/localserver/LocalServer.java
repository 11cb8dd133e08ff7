/*
 * Local replacement for the servers that the app calls (the platform, messaging, Drive Axle and
 * driver-portal hosts). Not the real service: a small HTTP server on 127.0.0.1 that keeps its data
 * in memory, loaded from the JSON files in stubs/server/data (or another folder given to it).
 * Each area registers its routes from its own class beside this one.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocalServer {
    public interface Handler {
        void handle(Call call) throws IOException;
    }

    private static class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private static LocalServer sRunning;

    public final Gson gson = new Gson();
    public final File dataDir;
    private final HttpServer mServer;
    private final List<Route> mRoutes = new ArrayList<Route>();
    private final Map<String, JsonElement> mData = new LinkedHashMap<String, JsonElement>();

    public LocalServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.setExecutor(Executors.newFixedThreadPool(8));
        mServer.createContext("/", this::dispatch);
        AuthApi.register(this);
        MessagesApi.register(this);
        LoadsApi.register(this);
        ScanningApi.register(this);
        SyncApi.register(this);
    }

    /** Starts one server for this JVM (on a free port) and points the app's settings at it. */
    public static synchronized LocalServer startShared() throws IOException {
        if (sRunning == null) {
            sRunning = new LocalServer(0, new File(System.getProperty("localserver.data", "stubs/server/data")));
            sRunning.mServer.start();
        }
        // Robolectric may run tests in another class loader with a server of its own: point the
        // app at this one again.
        sRunning.pointAppHere();
        return sRunning;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The system properties that com.eldanor.mobile.Config reads in place of its fixed hosts. */
    public void pointAppHere() {
        System.setProperty("eldanor.base_url", baseUrl());
        System.setProperty("eldanor.messaging_url", baseUrl());
        System.setProperty("eldanor.drive_axle_url", baseUrl() + "/da");
        System.setProperty("eldanor.portal_url", baseUrl() + "/portal/");
    }

    public void route(String method, String path, Handler handler) {
        mRoutes.add(new Route(method, path, handler));
    }

    /** The data file NAME.json, read once and then kept (and changed) in memory. */
    public synchronized JsonElement data(String name) {
        JsonElement e = mData.get(name);
        if (e == null) {
            try {
                String text = new String(Files.readAllBytes(new File(dataDir, name + ".json").toPath()), StandardCharsets.UTF_8);
                e = new JsonParser().parse(text);
            } catch (IOException ex) {
                throw new IllegalStateException("no data file " + name, ex);
            }
            mData.put(name, e);
        }
        return e;
    }

    /** The user whose platform token this is, or null. */
    public JsonObject userByToken(String token) {
        if (token == null) {
            return null;
        }
        for (JsonElement u : data("users").getAsJsonArray()) {
            if (token.equals(u.getAsJsonObject().get("token").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose driver-portal token this is, or null. */
    public JsonObject userByPortalToken(String portalToken) {
        for (JsonElement u : data("users").getAsJsonArray()) {
            JsonElement t = u.getAsJsonObject().getAsJsonObject("custom").get("portal_token");
            if (t != null && t.getAsString().equals(portalToken)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the app's Client-Key is one the server knows (data/clients.json). */
    public boolean knownClient(String key) {
        for (JsonElement k : data("clients").getAsJsonArray()) {
            if (k.getAsString().equals(key)) {
                return true;
            }
        }
        return false;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route r : mRoutes) {
                Matcher m = r.path.matcher(path);
                if (r.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    synchronized (this) {
                        r.handler.handle(new Call(this, exchange, m));
                    }
                    return;
                }
            }
            new Call(this, exchange, null).send(404, "{\"error\":\"not found\"}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            new Call(this, exchange, null).send(500, "{\"error\":\"" + e + "\"}");
        } finally {
            exchange.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        LocalServer s = new LocalServer(port, new File(args.length > 1 ? args[1] : "stubs/server/data"));
        s.mServer.start();
        System.out.println("Local server at " + s.baseUrl());
    }

    /** One request: its form, query, path groups and body, and the answer to it. */
    public static class Call {
        public final LocalServer server;
        public final HttpExchange exchange;
        private final Matcher mPath;
        private byte[] mBody;

        Call(LocalServer server, HttpExchange exchange, Matcher path) {
            this.server = server;
            this.exchange = exchange;
            mPath = path;
        }

        public String path(int group) {
            return mPath.group(group);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() throws IOException {
            if (mBody == null) {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                mBody = out.toByteArray();
            }
            return mBody;
        }

        public String bodyText() throws IOException {
            return new String(body(), StandardCharsets.UTF_8);
        }

        public JsonElement json() throws IOException {
            return new JsonParser().parse(bodyText());
        }

        /** The query string's parameters. */
        public Map<String, String> query() {
            return decode(exchange.getRequestURI().getRawQuery());
        }

        /** The form-urlencoded body's parameters. */
        public Map<String, String> form() throws IOException {
            return decode(bodyText());
        }

        /** The user of the "Authorization: Token token=..." header, or null. */
        public JsonObject tokenUser() {
            String auth = header("Authorization");
            String prefix = "Token token=";
            return auth != null && auth.startsWith(prefix) ? server.userByToken(auth.substring(prefix.length())) : null;
        }

        public void send(int status, String text) throws IOException {
            send(status, "application/json", text.getBytes(StandardCharsets.UTF_8));
        }

        public void send(int status, JsonElement json) throws IOException {
            send(status, json.toString());
        }

        public void send(int status, String type, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            if (status == 304 || status == 204) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }

        private static Map<String, String> decode(String s) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            if (s == null || s.isEmpty()) {
                return map;
            }
            try {
                for (String pair : s.split("&")) {
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    map.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            return map;
        }
    }
}
