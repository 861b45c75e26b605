/*
 * Stand-in for the speech cloud server (no such server can be reached here): a small HTTP server
 * on a loopback port that speaks the SDK's JSON-RPC "deal_request" calls, each reply Base64 of a
 * JSON text. /iat/ recognizes the audio of each session it opened (as the touch-tone digits it
 * holds, see Dtmf), /tts/ speaks the text it is sent as tones, /nlp/ splits text into words.
 * Run alone: java -cp <classes and gson> standin.SpeechServer <port>
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SpeechServer implements Closeable {
    /** Error codes of the replies. */
    public static final int BAD_PARAMS = 10106;
    public static final int UNSUPPORTED_AUDIO = 10107;
    public static final int NO_SESSION = 10108;

    private final HttpServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The params of the last call of each cmd (for the NLP path, "nlp"). */
    public final Map<String, JsonObject> lastParams = new ConcurrentHashMap<>();

    private static class Session {
        final int sampleRate;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        final JsonObject begin;
        int reported;
        int speed = 50;
        int volume = 50;
        int pitch = 50;
        String text;

        Session(JsonObject begin) {
            this.begin = begin;
            sampleRate = begin.has("sample_rate") && "8000".equals(begin.get("sample_rate").getAsString()) ? 8000 : 16000;
        }
    }

    public SpeechServer() throws IOException {
        this(0);
    }

    public SpeechServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new SpeechServer(Integer.parseInt(args[0])).url());
    }

    private void serve(HttpExchange exchange) throws IOException {
        JsonObject reply;
        try {
            JsonObject params = JsonParser.parseString(read(exchange.getRequestBody())).getAsJsonObject()
                    .getAsJsonObject("params");
            String path = exchange.getRequestURI().getPath();
            String cmd = path.contains("nlp") ? "nlp" : str(params, "cmd");
            lastParams.put(cmd, params);
            reply = path.contains("nlp") ? nlp(params) : session(path.contains("tts"), cmd, params);
        } catch (RuntimeException e) {
            reply = ret(BAD_PARAMS);
        }
        JsonObject root = new JsonObject();
        root.add("result", reply);
        reply(exchange, root.toString());
    }

    /** Sends the JSON text as the SDK's servers do: Base64 of it. */
    static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = Base64.getEncoder().encode(json.getBytes(StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** An iat or tts call: ssb opens a session, sse ends it, the others go to the open session. */
    private JsonObject session(boolean tts, String cmd, JsonObject params) {
        if ("ssb".equals(cmd)) {
            return begin(params, "raw".equals(str(params, "aue")));
        }
        Session session = sessions.get(str(params, "sid"));
        if (session == null) {
            return ret(NO_SESSION);
        }
        JsonObject reply = ret(0);
        if ("sse".equals(cmd)) {
            sessions.remove(str(params, "sid"));
            return reply;
        }
        return tts ? tts(cmd, params, session, reply) : iat(cmd, params, session, reply);
    }

    private JsonObject iat(String cmd, JsonObject params, Session session, JsonObject reply) {
        if ("auw".equals(cmd)) {
            byte[] data = Base64.getDecoder().decode(str(params, "data"));
            session.audio.write(data, 0, data.length);
            String text = Dtmf.decode(session.audio.toByteArray(), session.audio.size(), session.sampleRate);
            boolean last = "4".equals(str(params, "audioStatus"));
            reply.addProperty("recStatus", last ? 5 : 0);
            reply.addProperty("epStatus", last ? 3 : 0);
            reply.addProperty("result", last ? text : text.substring(session.reported));
            reply.addProperty("syncid", params.get("syncid").getAsInt());
            session.reported = text.length();
        } else if ("grs".equals(cmd)) {
            reply.addProperty("resultStatus", 5);
            reply.addProperty("rec_result", Dtmf.decode(session.audio.toByteArray(), session.audio.size(), session.sampleRate));
        }
        return reply;
    }

    private JsonObject tts(String cmd, JsonObject params, Session session, JsonObject reply) {
        if ("tsp".equals(cmd)) {
            for (String pair : str(params, "params").split(";")) {
                if (pair.trim().isEmpty()) {
                    continue;
                }
                String[] kv = pair.split("=");
                int value = Integer.parseInt(kv[1].trim());
                switch (kv[0].trim()) {
                    case "6": session.speed = value; break;
                    case "8": session.volume = value; break;
                    case "9": session.pitch = value; break;
                    default: return ret(BAD_PARAMS);
                }
            }
        } else if ("txtw".equals(cmd)) {
            session.text = new String(Base64.getDecoder().decode(str(params, "data")), StandardCharsets.UTF_8);
            String voice = str(session.begin, "vid") + str(session.begin, "speaker_path");
            session.audio.reset();
            byte[] pcm = Dtmf.speak(session.text, session.sampleRate, 120 * 50 / Math.max(1, session.speed),
                    160 * session.volume, session.pitch / 50.0, 200 + Math.abs(voice.hashCode() % 8) * 25);
            session.audio.write(pcm, 0, pcm.length);
        } else if ("grs".equals(cmd)) {
            byte[] audio = session.audio.toByteArray();
            int chunk = Math.min(audio.length - session.reported, session.sampleRate / 5 * 2);
            reply.addProperty("data", Base64.getEncoder().encodeToString(
                    java.util.Arrays.copyOfRange(audio, session.reported, session.reported + chunk)));
            session.reported += chunk;
            reply.addProperty("ttsStatus", session.text != null && session.reported == audio.length ? 0 : 1);
        }
        return reply;
    }

    private JsonObject nlp(JsonObject params) {
        if (str(params, "txt").isEmpty()) {
            return ret(BAD_PARAMS);
        }
        String text = new String(Base64.getDecoder().decode(str(params, "txt")), StandardCharsets.UTF_8);
        JsonArray words = new JsonArray();
        for (String word : text.split("[\\s\\p{Punct}\\p{IsPunctuation}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        JsonObject ism = new JsonObject();
        ism.addProperty("text", text);
        ism.add("words", words);
        JsonObject reply = ret(0);
        reply.add("ism_result", ism);
        return reply;
    }

    /** Opens a session, or refuses it with UNSUPPORTED_AUDIO: only raw PCM (aue=raw) is heard or spoken. */
    private JsonObject begin(JsonObject params, boolean audioOk) {
        if (!audioOk) {
            return ret(UNSUPPORTED_AUDIO);
        }
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, new Session(params));
        JsonObject reply = ret(0);
        reply.addProperty("sid", sid);
        return reply;
    }

    private static JsonObject ret(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", code);
        return reply;
    }

    private static String str(JsonObject params, String key) {
        return params.has(key) && !params.get(key).isJsonNull() ? params.get(key).getAsString() : "";
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
