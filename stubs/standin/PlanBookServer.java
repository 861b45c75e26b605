/*
 * Stand-in for the plan-book server (https://planbook.example/ in the app): an HTTPS server on
 * 127.0.0.1 that answers from the plan-book types and books it holds. Each call carries one form
 * field, data: the JSON request encoded by the app's ByteEncoder (Base64), which it decodes; it
 * serves as the backend stand-in does, with only these calls.
 * A run or a test maps planbook.example to 127.0.0.1 (jdk.net.hosts.file) and trusts the
 * certificate (javax.net.ssl.trustStore) of the key it serves with (StandinTls).
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public class PlanBookServer extends BackendServer {

    public static class Type {
        public final String typeId;
        public final String typeName;

        public Type(String typeId, String typeName) {
            this.typeId = typeId;
            this.typeName = typeName;
        }
    }

    public static class Label {
        public final String labelName;
        public final String rgb;

        public Label(String labelName, String rgb) {
            this.labelName = labelName;
            this.rgb = rgb;
        }
    }

    /** A plan book (or, at the backend, a hot product) as the app reads it. */
    public static class Book {
        public final long id;
        public final String typeId;
        public final String title;
        public final String riskCode;
        public final String content;
        public final List<Label> pls = new ArrayList<>();

        public Book(long id, String typeId, String title, String riskCode, String content, Label... labels) {
            this.id = id;
            this.typeId = typeId;
            this.title = title;
            this.riskCode = riskCode;
            this.content = content;
            java.util.Collections.addAll(pls, labels);
        }
    }

    public final List<Type> types = new CopyOnWriteArrayList<>();
    public final List<Book> books = new CopyOnWriteArrayList<>();

    /** Serves HTTPS with that key on 127.0.0.1:port. */
    public PlanBookServer(SSLContext ssl, int port) throws IOException {
        super(https(ssl, port));
        for (String call : new String[] {"types", "list", "search"}) {
            route("planbook/" + call, request -> {
                JsonObject json;
                try {
                    json = JsonParser.parseString(new String(Base64.getDecoder().decode(request.param("data")), StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (RuntimeException e) {
                    return answer(1, "bad request: " + e, null);
                }
                return answer(call, json);
            });
        }
    }

    private static HttpsServer https(SSLContext ssl, int port) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return server;
    }

    /** Every call names its agent as channel_branch_flag_orgCode_null_null_null_number. */
    private Map<String, Object> answer(String call, JsonObject request) {
        if (!request.has("agentInfo") || request.get("agentInfo").getAsString().split("_", -1).length != 8) {
            return answer(1, "bad agentInfo", null);
        }
        if (call.equals("types")) {
            return answer(0, "", info(types, types.size()));
        }
        String title = call.equals("search") ? request.get("title").getAsString() : null;
        List<Book> found = new ArrayList<>();
        for (Book book : books) {
            if (title != null ? book.title.contains(title) : book.typeId.equals(request.get("planbookType").getAsString())) {
                found.add(book);
            }
        }
        int size = request.get("pageSize").getAsInt();
        int from = Math.min(found.size(), (request.get("pageNum").getAsInt() - 1) * size);
        if (title != null && from == 0) {
            PlanBookCalls.searched(title);
        }
        return answer(0, "", info(found.subList(from, Math.min(found.size(), from + size)), found.size()));
    }

    private static Map<String, Object> info(List<?> info, int size) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("size", size);
        data.put("info", new ArrayList<>(info));
        return data;
    }

    private static Map<String, Object> answer(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data);
        return m;
    }
}
