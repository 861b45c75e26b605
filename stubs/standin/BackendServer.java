/*
 * Stand-in for the app's backend (no such server can be reached here): a small HTTP server on a
 * loopback port that answers the backend calls from the state it keeps. Each part of the app adds
 * its calls with route(...) in the constructor, from a class of its own in this folder.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer implements Closeable {

    /** One call: answers with an object that is sent back as JSON. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** What a call sent: query and form parameters, headers and the raw body. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";

        public String param(String name) {
            return params.get(name);
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();
    /** Signed-in sessions: token -> the user's channel_orgCode_staffNumber key. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** WeChat accounts bound to users: user key -> unionId, openId, wxHead, nikeName. */
    public final Map<String, Map<String, String>> wxBindings = new ConcurrentHashMap<>();
    /** Staff accounts, signed in through sessions (autoLogin). */
    public final Accounts accounts;
    /** The plugin server (plugin list and files). */
    public final PluginServer plugins;
    /** Call records of customers, in the order they were saved (saveCusMark). */
    public final List<Map<String, String>> cusMarks = new ArrayList<>();

    public BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
        SessionRoutes.register(this);
        WxBindRoutes.register(this);
        CloudRoutes.register(this);
        PlanBookCalls.register(this);
        accounts = new Accounts(this);
        plugins = new PluginServer(this);
        CusMarkRoutes.register(this);
    }

    /** Serves on a server the caller made (an HTTPS one, say), with none of the backend's calls. */
    protected BackendServer(HttpServer server) {
        this.server = server;
        server.createContext("/", this::serve);
        server.start();
        accounts = null;
        plugins = null;
    }

    public void route(String path, Route route) {
        routes.put(path.startsWith("/") ? path : "/" + path, route);
    }

    /** The base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        request.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String type = request.headers.get("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.body, request.params);
        }
        Route route = routes.get(request.path);
        int status = 200;
        byte[] out;
        try {
            if (route == null) {
                status = 404;
                out = ("no call " + request.path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = route.handle(request);
                out = answer instanceof byte[] ? (byte[]) answer
                        : (answer instanceof String ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
