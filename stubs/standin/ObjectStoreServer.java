/*
 * Stand-in for the object store the voice memos are uploaded to (Tencent COS, not reachable here):
 * a loopback HTTP server that keeps each signed upload POSTed to files/v2/<appid>/<bucket><path>
 * and serves it back from its URL, <appid>/<bucket><path>.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectStoreServer implements Closeable {

    private static final String UPLOAD = "/files/v2/";

    private final HttpServer server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public ObjectStoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** The base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What is stored under key (<appid>/<bucket><path>), or null. */
    public byte[] object(String key) {
        return objects.get(key);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && path.startsWith(UPLOAD)) {
            String key = path.substring(UPLOAD.length());
            String sign = exchange.getRequestHeaders().getFirst("Authorization");
            byte[] body = BackendServer.readAll(exchange.getRequestBody());
            Map<String, Object> answer = new LinkedHashMap<>();
            // Any non-empty Authorization header is accepted as a signature here and never
            // checked, whereas Tencent COS verifies the request signature and refuses an upload
            // whose signature does not match.
            if (sign == null || sign.isEmpty()) {
                answer.put("code", -133);
                answer.put("message", "unsigned upload refused");
            } else {
                objects.put(key, body);
                Map<String, String> data = new LinkedHashMap<>();
                data.put("access_url", url() + key);
                data.put("resource_path", "/" + key);
                data.put("source_url", url() + key);
                data.put("url", url() + UPLOAD.substring(1) + key);
                answer.put("code", 0);
                answer.put("message", "SUCCESS");
                answer.put("data", data);
            }
            out = BackendServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        } else {
            out = objects.get(path.substring(1));
            if (out == null) {
                status = 404;
                out = ("no object " + path).getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
