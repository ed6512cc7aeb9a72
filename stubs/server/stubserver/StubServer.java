package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Stand-in for the app's backend: a small local server that answers the
 * endpoints the app's Retrofit interfaces, repos and socket clients call, from one in-memory
 * {@link Store}. HTTP on the JDK's server, sockets on a Java-WebSocket server on its own port;
 * both bind 127.0.0.1.
 *
 * <p>Modules: every top-level class in package {@code stubserver} whose name ends in
 * {@code Routes} and that has {@code static void register(StubServer s)} is found on the
 * classpath and registered at start (in name order). A module adds routes with
 * {@link #get}/{@link #post}/{@link #put}/{@link #delete}/{@link #route} (paths like
 * {@code /api/fs/{fid}}), streaming routes with {@link #stream}, and socket handlers with
 * {@link #ws}. A route's handler returns the {@code data} of the envelope {code:0, message, data}
 * the app reads (null is fine), or a {@link Resp} for raw bytes; it throws {@link ApiError} for an
 * error code. Plain routes run one at a time under the store's lock; streams and sockets take
 * {@code synchronized (s.store())} themselves when they touch it.
 */
public final class StubServer {

    /** Serialises the envelope and data; keeps nulls out, as a real JSON API would. */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final List<RouteEntry> routes = new CopyOnWriteArrayList<>();
    private final List<WsEntry> sockets = new CopyOnWriteArrayList<>();
    private final byte[] secret = java.util.UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private HttpServer http;
    private Sockets ws;
    private Auth auth = r -> {
        throw new ApiError(40101, "no account module");
    };

    /** A route's work: the envelope's data, a {@link Resp}, or an {@link ApiError}. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Who calls: the account module sets it; {@link Req#userId()} asks it. */
    public interface Auth {
        String userId(Req r) throws ApiError;
    }

    /** A socket endpoint's work; the connection's own state goes in conn.setAttachment. */
    public interface WsHandler {
        default void onOpen(WebSocket conn, Map<String, String> query) {
        }

        default void onText(WebSocket conn, String text) {
        }

        default void onBinary(WebSocket conn, ByteBuffer bytes) {
        }

        default void onClose(WebSocket conn) {
        }
    }

    private static final class RouteEntry {
        final String method;
        final PathPattern pattern;
        final Handler handler;
        final boolean stream;

        RouteEntry(String method, String path, Handler handler, boolean stream) {
            this.method = method;
            this.pattern = new PathPattern(path);
            this.handler = handler;
            this.stream = stream;
        }
    }

    private static final class WsEntry {
        final PathPattern pattern;
        final WsHandler handler;

        WsEntry(String path, WsHandler handler) {
            this.pattern = new PathPattern(path);
            this.handler = handler;
        }
    }

    private static volatile StubServer running;

    private StubServer() {
    }

    /** The server last started in this class loader (tests reach the store's test hooks through it). */
    public static StubServer running() {
        return running;
    }

    /** Starts both servers on 127.0.0.1; port 0 takes a free port (the socket port is always free-picked). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::dispatch);
        s.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server-http");
            t.setDaemon(true);
            return t;
        }));
        s.http.start();
        s.ws = s.new Sockets();
        s.ws.setReuseAddr(true);
        s.ws.setDaemon(true);
        s.ws.start();
        try {
            if (!s.ws.started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("websocket server did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        // Modules register once both ports are bound (their seed data may name the server's URLs);
        // nobody knows the ports before start returns, so no request comes in between.
        for (Class<?> module : findModules()) {
            try {
                Method register = module.getDeclaredMethod("register", StubServer.class);
                if (Modifier.isStatic(register.getModifiers())) {
                    register.setAccessible(true);
                    register.invoke(null, s);
                }
            } catch (NoSuchMethodException notAModule) {
                // a *Routes class without register(StubServer) is a helper
            } catch (ReflectiveOperationException e) {
                s.stop();
                throw new IOException("module " + module.getName() + " failed to register", e);
            }
        }
        running = s;
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getWsPort() {
        return ws.getPort();
    }

    /** http://127.0.0.1:port, the base of URLs this server hands out (signed URLs, downloads). */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** ws://127.0.0.1:wsPort/api, what the app's URL_WSS points at. */
    public String wsBaseUrl() {
        return "ws://127.0.0.1:" + getWsPort() + "/api";
    }

    /**
     * A signed URL on this server for the bytes under an object key (served by the file module:
     * GET reads them, PUT stores them); it stays valid for an hour.
     */
    public String signedUrl(String key) {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        return baseUrl() + "/oss-object/" + encodeKey(key) + "?Expires=" + expires + "&Signature=" + sign(key, expires);
    }

    /** Whether a signed URL's Expires and Signature hold for the key. */
    public boolean signatureValid(String key, String expires, String signature) {
        try {
            long exp = Long.parseLong(expires);
            return exp >= System.currentTimeMillis() / 1000 && sign(key, exp).equals(signature);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private String sign(String key, long expires) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret, "HmacSHA256"));
            byte[] d = mac.doFinal((key + "\n" + expires).getBytes(StandardCharsets.UTF_8));
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encodeKey(String key) {
        StringBuilder b = new StringBuilder();
        for (String seg : key.split("/", -1)) {
            if (b.length() > 0) {
                b.append('/');
            }
            b.append(java.net.URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return b.toString();
    }

    public void stop() {
        http.stop(0);
        try {
            ws.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public Store store() {
        return store;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    Auth auth() {
        return auth;
    }

    // ---- registration ----

    public void get(String path, Handler h) {
        route("GET", path, h);
    }

    public void post(String path, Handler h) {
        route("POST", path, h);
    }

    public void put(String path, Handler h) {
        route("PUT", path, h);
    }

    public void delete(String path, Handler h) {
        route("DELETE", path, h);
    }

    /** method may be "*" for any method. */
    public void route(String method, String path, Handler h) {
        routes.add(new RouteEntry(method, path, h, false));
    }

    /**
     * A route that writes its own answer over time (SSE and the like) with {@link Req#startStream}
     * and runs outside the store's lock.
     */
    public void stream(String method, String path, Handler h) {
        routes.add(new RouteEntry(method, path, h, true));
    }

    /** A socket endpoint, e.g. {@code /api/trans/trans} (the app's URL_WSS ends in /api). */
    public void ws(String path, WsHandler h) {
        sockets.add(new WsEntry(path, h));
    }

    // ---- HTTP dispatch ----

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            RouteEntry found = null;
            Map<String, String> params = null;
            for (RouteEntry e : routes) {
                if (!e.method.equals("*") && !e.method.equalsIgnoreCase(method)) {
                    continue;
                }
                params = e.pattern.match(path);
                if (params != null) {
                    found = e;
                    break;
                }
            }
            if (found == null) {
                System.err.println("StubServer: no route for " + method + " " + ex.getRequestURI());
                send(ex, 404, "application/json;charset=UTF-8",
                        envelope(404, "no route " + method + " " + path, null));
                return;
            }
            Req req = new Req(this, ex, params);
            Object result;
            try {
                if (found.stream) {
                    result = found.handler.handle(req);
                } else {
                    synchronized (store) {
                        result = found.handler.handle(req);
                    }
                }
            } catch (ApiError e) {
                send(ex, 200, "application/json;charset=UTF-8", envelope(e.code, e.getMessage(), e.data));
                return;
            }
            if (req.streamed()) {
                ex.close();
                return;
            }
            if (result instanceof Resp) {
                Resp resp = (Resp) result;
                for (Map.Entry<String, String> h : resp.headers.entrySet()) {
                    ex.getResponseHeaders().set(h.getKey(), h.getValue());
                }
                send(ex, resp.status, resp.contentType, resp.body);
                return;
            }
            send(ex, 200, "application/json;charset=UTF-8", envelope(0, "success", result));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=UTF-8", envelope(500, String.valueOf(t), null));
            } catch (IOException ignored) {
                // the client went away
            }
        } finally {
            ex.close();
        }
    }

    /** The app's envelope {code, message, data} as JSON bytes. */
    public static byte[] envelope(int code, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (data != null) {
            o.add("data", GSON.toJsonTree(data));
        }
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- sockets ----

    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Sockets() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        private WsEntry entryOf(WebSocket conn) {
            WsEntry e = conn.getAttachment() instanceof WsBound ? ((WsBound) conn.getAttachment()).entry : null;
            return e;
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String descriptor = handshake.getResourceDescriptor();
            int q = descriptor.indexOf('?');
            String path = q < 0 ? descriptor : descriptor.substring(0, q);
            Map<String, String> query = Req.parseQuery(q < 0 ? null : descriptor.substring(q + 1));
            for (WsEntry e : sockets) {
                Map<String, String> params = e.pattern.match(path);
                if (params != null) {
                    query.putAll(params);
                    WsBound bound = new WsBound(e);
                    conn.setAttachment(bound);
                    e.handler.onOpen(conn, query);
                    return;
                }
            }
            System.err.println("StubServer: no socket for " + descriptor);
            conn.close(1003, "no socket " + path);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            WsEntry e = entryOf(conn);
            if (e != null) {
                e.handler.onText(conn, message);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            WsEntry e = entryOf(conn);
            if (e != null) {
                e.handler.onBinary(conn, message);
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            WsEntry e = entryOf(conn);
            if (e != null) {
                e.handler.onClose(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /**
     * What a socket connection is bound to; a handler keeps its own state with
     * {@link #state(WebSocket)} / {@link #setState(WebSocket, Object)}.
     */
    private static final class WsBound {
        final WsEntry entry;
        Object state;

        WsBound(WsEntry entry) {
            this.entry = entry;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T state(WebSocket conn) {
        Object a = conn.getAttachment();
        return a instanceof WsBound ? (T) ((WsBound) a).state : null;
    }

    public static void setState(WebSocket conn, Object state) {
        Object a = conn.getAttachment();
        if (a instanceof WsBound) {
            ((WsBound) a).state = state;
        }
    }

    // ---- module discovery ----

    private static List<Class<?>> findModules() throws IOException {
        String pkg = StubServer.class.getPackage().getName();
        String dir = pkg.replace('.', '/');
        List<String> names = new ArrayList<>();
        Enumeration<URL> roots = StubServer.class.getClassLoader().getResources(dir);
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                File[] files = new File(java.net.URLDecoder.decode(root.getPath(), StandardCharsets.UTF_8)).listFiles();
                if (files != null) {
                    for (File f : files) {
                        names.add(f.getName());
                    }
                }
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    String n = entries.nextElement().getName();
                    if (n.startsWith(dir + "/") && n.indexOf('/', dir.length() + 1) < 0) {
                        names.add(n.substring(dir.length() + 1));
                    }
                }
            }
        }
        Collections.sort(names);
        List<Class<?>> modules = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith("Routes.class") && n.indexOf('$') < 0) {
                String cls = pkg + "." + n.substring(0, n.length() - ".class".length());
                try {
                    if (!modules.contains(Class.forName(cls))) {
                        modules.add(Class.forName(cls));
                    }
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            }
        }
        return modules;
    }

    /** Runs the server on its own: {@code java stubserver.StubServer [port]}. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        StubServer s = start(port);
        System.out.println("StubServer: HTTP on " + s.baseUrl() + " (UrlBSHost.URL_HOST), sockets on "
                + s.wsBaseUrl() + " (UrlBSHost.URL_WSS)");
        Thread.currentThread().join();
    }
}
