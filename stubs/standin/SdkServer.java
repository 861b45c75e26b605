/*
 * Stand-in for the calling SDK's servers (the vendor's HTTP API and its TCP "CS" server, which
 * cannot be reached here). Both listen on loopback ports and answer from the state kept here:
 * registered apps (id, key, base info), accounts, the SMS codes sent, session tokens, and the TCP
 * connections with their sessions.
 *
 * HTTP (base url()): get_addr, ams/reg, ams/getauthcode, ams/authcodelogin, ams/refreshssid,
 * ams/getAppBaseInfo, action_report, sdk/data_report, sdk/get_audiodevice (audioDevices), rms/sdkycb
 * (callBacks), and those of the Calls added to calls. Each checks the app id and the request's sign (MD5 of the sorted, decoded
 * parameter values plus the app key). Any other path answers {"result":404}. Unsigned: the files
 * it holds (avatars) and sdkbak, the backup-host list {"result":0,"httpserver":[...]}.
 *
 * TCP: frames of 2-byte head length, 2-byte body length, head, body; the head is UTF-8 JSON
 * {"type","op","sn","enc"}, the body UTF-8 JSON, Base64 when enc is 1 (the UGo stand-in's
 * format). A 0/0 frame is a heartbeat and is answered with one. Type 0 op 1 is a login (ssid, or
 * im_ssid and randcode after a login request) answered with op 1 {"result","msg"}: 0 ok, 11 the
 * session expired, 12 unknown session, 13 wrong randcode. The server side sends op 5 (log in
 * again, with a randcode), op 6 (kicked off), op 7 (server stopping) and op 8 (heartbeat asked).
 * Type 10 frames (call signalling) go to onSignal: the server plays the other party of each
 * call (see Call): a dial is answered "progress", then ring/answer/end as the test or run
 * drives the callee; callApp places a call to the app ("invite"). Signals: {"cmd","callid",...}.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer implements Closeable {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** A registered app: its key and the base info ams/getAppBaseInfo answers with. */
    public static class App {
        public final String key;
        public final JSONObject baseInfo = new JSONObject();

        App(String key, String name) {
            this.key = key;
            put(baseInfo, "appname", name);
        }
    }

    public static class Account {
        public String phone;
        public String accountId;
        public String uid;
        public String nickname;
        public String imgurl;
    }

    public static class Session {
        public String ssid;
        public String appId;
        public Account account;
        public boolean expired;
    }

    /** One TCP client. */
    public class Connection {
        final Socket socket;
        final OutputStream out;
        public volatile Session session;
        volatile int randcode = -1;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public synchronized void send(int type, int op, JSONObject body) throws IOException {
            byte[] head = new JSONObject(map("type", type, "op", op, "sn", sn++, "enc", 0)).toString().getBytes(UTF8);
            byte[] payload = body == null ? new byte[0] : body.toString().getBytes(UTF8);
            out.write(new byte[]{(byte) (head.length >> 8), (byte) head.length,
                    (byte) (payload.length >> 8), (byte) payload.length});
            out.write(head);
            out.write(payload);
            out.flush();
        }

        /** Drops the link from the server side. */
        public void close() throws IOException {
            socket.close();
        }

        synchronized void sendPong() throws IOException {
            out.write(new byte[4]);
            out.flush();
        }
    }

    public final Map<String, App> apps = new ConcurrentHashMap<>();
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone. */
    public final Map<String, String> codesSent = new ConcurrentHashMap<>();
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    /** action_report and sdk/data_report messages received. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public volatile int logins;
    /** Files served as they are (avatars), by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** The backup API hosts the backup-host list (sdkbak) names. */
    public final List<String> backupHosts = new CopyOnWriteArrayList<>();
    /** Further calls, answered in files of their own (SdkProfileCalls). */
    public final List<Calls> calls = new CopyOnWriteArrayList<>();

    /** Signed calls of another file: the answer to the path, or null when it is not theirs. */
    public interface Calls {
        JSONObject answer(SdkServer server, String appId, String path, Map<String, String> params) throws Exception;
    }

    private final HttpServer http;
    private final ServerSocket tcp;
    private final Random random = new Random();
    private int sn;

    public SdkServer() throws IOException {
        this(0);
    }

    private final Thread acceptor;

    /** HTTP on the given loopback port (0: any free one); the TCP port is told by get_addr. */
    public SdkServer(int httpPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        tcp = new ServerSocket(0, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", this::serve);
        http.start();
        acceptor = new Thread(this::acceptLoop, "sdk-standin-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The HTTP base URL, ending with "/". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The TCP server's "host:port". */
    public String csAddress() {
        return "127.0.0.1:" + tcp.getLocalPort();
    }

    public App addApp(String appId, String appKey, String name) {
        App app = new App(appKey, name);
        apps.put(appId, app);
        return app;
    }

    // ----- HTTP -----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        String raw = exchange.getRequestURI().getRawQuery();
        if ("POST".equals(exchange.getRequestMethod())) {
            raw = new String(readAll(exchange.getRequestBody()), UTF8);
        }
        Map<String, String> rawParams = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                rawParams.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        byte[] file = files.get(path);
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
            return;
        }
        JSONObject answer;
        try {
            answer = answer(path, rawParams);
        } catch (Exception e) {
            answer = result(500, String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JSONObject answer(String path, Map<String, String> raw) throws Exception {
        Map<String, String> p = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : raw.entrySet()) {
            p.put(e.getKey(), URLDecoder.decode(e.getValue(), "UTF-8"));
        }
        if ("sdkbak".equals(path)) {
            return result(0, "ok").put("httpserver", new JSONArray(backupHosts));
        }
        App app = apps.get(String.valueOf(p.get("appid")));
        if (app == null) {
            return result(3, "app not registered");
        }
        if (!sign(raw, app.key).equals(p.get("sign"))) {
            return result(4, "bad sign");
        }
        switch (path) {
            case "get_addr":
                return result(0, "ok")
                        .put("cs_result", result(0, "ok").put("data", new JSONObject().put("csaddr", new JSONArray().put(csAddress()))))
                        .put("rtpp_result", result(0, "ok").put("data", new JSONObject().put("addrs", new JSONArray().put(csAddress()))))
                        .put("stun_result", result(0, "ok").put("data", new JSONObject().put("addrs", new JSONArray().put("127.0.0.1"))));
            case "ams/reg":
                return register(p);
            case "ams/getauthcode":
                return sendCode(p);
            case "ams/authcodelogin":
                return codeLogin(p);
            case "ams/refreshssid":
                return refreshSsid(p);
            case "ams/getAppBaseInfo":
                return result(0, "ok").put("data", app.baseInfo);
            case "action_report":
            case "sdk/data_report":
                reports.add(p.get("msg"));
                return result(0, "ok");
            case "sdk/get_audiodevice":
                audioDeviceRequests++;
                JSONObject params = audioDevices.get(String.valueOf(p.get("model")));
                return params == null ? result(1, "no audio parameters for this model")
                        : result(0, "ok").put("audiodevice", params);
            case "rms/sdkycb":
                return callBack(app, p);
            default:
                for (Calls more : calls) {
                    JSONObject answer = more.answer(this, p.get("appid"), path, p);
                    if (answer != null) {
                        return answer;
                    }
                }
                return result(404, "no such call: " + path);
        }
    }

    /** Audio parameters per phone model (sdk/get_audiodevice), and how often they were asked for. */
    public final Map<String, JSONObject> audioDevices = new ConcurrentHashMap<>();
    public volatile int audioDeviceRequests;
    /** Call-backs asked for (rms/sdkycb): "caller -> called, mt, tapeflag". */
    public final List<String> callBacks = new CopyOnWriteArrayList<>();

    /**
     * A call-back request: the session's phone is rung back and put through to the called number
     * (its "called" is AES under the MD5 of the shared key, in Base64). Refused for an unknown
     * session, or when the app's base info has cbflag 0.
     */
    private JSONObject callBack(App app, Map<String, String> p) throws Exception {
        Session session = sessions.get(String.valueOf(p.get("token")));
        if (session == null) {
            return result(1, "unknown token");
        }
        if (app.baseInfo.optInt("cbflag", 1) == 0) {
            return result(5, "call-back is not open to this app");
        }
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(
                MessageDigest.getInstance("MD5").digest("CALLED_ENCRYPT_KEY".getBytes(UTF8)), "AES"));
        // a form value's '+' arrives as a space
        String called = new String(cipher.doFinal(Base64.getDecoder().decode(p.get("called").replace(' ', '+'))), UTF8);
        callBacks.add(session.account.phone + " -> " + called + ", mt " + p.get("mt") + ", tapeflag " + p.get("tapeflag"));
        return result(0, "ok");
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String accountId = p.get("accountid");
        if (accountId == null || accountId.isEmpty()) {
            return result(1, "accountid is empty");
        }
        Account account = accounts.get(accountId);
        if (account == null) {
            account = new Account();
            account.accountId = accountId;
            account.uid = String.valueOf(100000 + accounts.size());
            accounts.put(accountId, account);
        }
        account.phone = p.get("phone");
        account.nickname = p.get("nickname");
        account.imgurl = p.get("imgurl");
        Session session = newSession(p.get("appid"), account);
        return result(0, "ok").put("info", new JSONObject().put("token", session.ssid).put("uid", account.uid));
    }

    private JSONObject sendCode(Map<String, String> p) {
        String phone = p.get("phone");
        if (phone == null || !phone.matches("\\d{11}")) {
            return result(1, "手机号码格式错误");
        }
        codesSent.put(phone, String.format("%04d", random.nextInt(10000)));
        return result(0, "验证码已发送");
    }

    private JSONObject codeLogin(Map<String, String> p) throws Exception {
        String phone = p.get("phone");
        String code = codesSent.get(String.valueOf(phone));
        if (code == null || !code.equals(p.get("authcode"))) {
            return result(2, "验证码错误");
        }
        codesSent.remove(phone);
        Account account = accounts.get(phone);
        if (account == null) {
            account = new Account();
            account.accountId = phone;
            account.phone = phone;
            account.uid = String.valueOf(100000 + accounts.size());
            accounts.put(phone, account);
        }
        Session session = newSession(p.get("appid"), account);
        return result(0, "ok").put("ssid", session.ssid).put("uid", account.uid);
    }

    private JSONObject refreshSsid(Map<String, String> p) throws Exception {
        Session old = sessions.get(String.valueOf(p.get("ssid")));
        if (old == null) {
            return result(1, "unknown ssid");
        }
        sessions.remove(old.ssid);
        return result(0, "ok").put("ssid", newSession(old.appId, old.account).ssid);
    }

    private Session newSession(String appId, Account account) {
        Session session = new Session();
        session.ssid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        session.appId = appId;
        session.account = account;
        sessions.put(session.ssid, session);
        return session;
    }

    // ----- TCP -----

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Connection connection = new Connection(tcp.accept());
                connections.add(connection);
                Thread reader = new Thread(() -> read(connection), "sdk-standin-conn");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void read(Connection connection) {
        try {
            DataInputStream in = new DataInputStream(connection.socket.getInputStream());
            while (true) {
                int headLength = in.readUnsignedShort();
                int bodyLength = in.readUnsignedShort();
                if (headLength == 0 && bodyLength == 0) {
                    connection.sendPong();
                    continue;
                }
                byte[] head = new byte[headLength];
                byte[] body = new byte[bodyLength];
                in.readFully(head);
                in.readFully(body);
                JSONObject header = new JSONObject(new String(head, UTF8));
                if (header.optInt("enc") == 1) {
                    body = Base64.getDecoder().decode(body);
                }
                JSONObject message = new JSONObject(bodyLength == 0 ? "{}" : new String(body, UTF8));
                if (header.optInt("type") == 0 && header.optInt("op") == 1) {
                    login(connection, message);
                } else if (header.optInt("type") == 10) {
                    onSignal(connection, message);
                }
            }
        } catch (Exception e) {
            // the client closed the link
        } finally {
            connections.remove(connection);
            try {
                connection.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void login(Connection connection, JSONObject message) throws IOException {
        String ssid = message.has("ssid") ? message.optString("ssid") : message.optString("im_ssid");
        Session session = sessions.get(ssid);
        int code;
        String msg;
        if (session == null) {
            code = 12;
            msg = "unknown session";
        } else if (session.expired) {
            code = 11;
            msg = "session expired";
        } else if (connection.randcode >= 0 && message.optInt("randcode", -1) != connection.randcode) {
            code = 13;
            msg = "wrong randcode";
        } else {
            code = 0;
            msg = "ok";
            connection.session = session;
            connection.randcode = -1;
            logins++;
        }
        connection.send(0, 1, result(code, msg));
    }

    // ----- calls -----

    /**
     * A call between the app (its connection) and a party this server plays: a callee the app
     * dialled, or a caller calling the app. State: connecting, ringing, talking, ended.
     */
    public class Call {
        public final String callId;
        public final Connection app;
        public final boolean fromApp;
        /** The app account's phone and the other party's number. */
        public final String appPhone;
        public final String otherPhone;
        /** Talk time limit in seconds (the dial's "uxmt"), 0 when none. */
        public final int limitSeconds;
        public volatile String state = "connecting";
        /** Who ended it ("app" or "server") and how (the hang-up reason or cause). */
        public volatile String endedBy;
        public volatile String endCause;
        public final StringBuffer dtmf = new StringBuffer();
        /** The dial's business message ("uxmt=limit&" and the app's extern message). */
        public volatile String biz = "";

        Call(String callId, Connection app, boolean fromApp, String otherPhone, int limitSeconds) {
            this.callId = callId;
            this.app = app;
            this.fromApp = fromApp;
            this.appPhone = app.session.account.phone;
            this.otherPhone = otherPhone;
            this.limitSeconds = limitSeconds;
        }

        void signal(String cmd, Object... fields) throws IOException {
            JSONObject body = new JSONObject(map(fields));
            put(body, "cmd", cmd);
            put(body, "callid", callId);
            app.send(10, 0, body);
        }
    }

    public final List<Call> phoneCalls = new CopyOnWriteArrayList<>();
    /** Numbers no one answers at (the dial ends "notfound"). */
    public final List<String> unknownNumbers = new CopyOnWriteArrayList<>();

    /** The newest call, or null. */
    public Call lastCall() {
        return phoneCalls.isEmpty() ? null : phoneCalls.get(phoneCalls.size() - 1);
    }

    /**
     * A call signal from a client: dial, answer, hangup, dtmf. A dial needs a logged-in
     * connection and a number the server knows; it is answered "progress".
     */
    protected void onSignal(Connection from, JSONObject signal) throws IOException {
        String cmd = signal.optString("cmd");
        String callId = signal.optString("callid");
        if ("dial".equals(cmd)) {
            if (from.session == null) {
                from.send(10, 0, new JSONObject(map("cmd", "hangup", "callid", callId, "cause", "unauthorized")));
                return;
            }
            String phone = signal.optString("phone");
            java.util.regex.Matcher limit = java.util.regex.Pattern.compile("uxmt=(\\d+)").matcher(signal.optString("biz"));
            Call call = new Call(callId, from, true, phone, limit.find() ? Integer.parseInt(limit.group(1)) : 0);
            call.biz = signal.optString("biz");
            phoneCalls.add(call);
            if (!phone.matches("\\d{3,}")) {
                end(call, "badnumber");
            } else if (unknownNumbers.contains(phone)) {
                end(call, "notfound");
            } else {
                call.signal("progress");
            }
            return;
        }
        Call call = null;
        for (Call c : phoneCalls) {
            if (c.callId.equals(callId) && c.app == from) {
                call = c;
            }
        }
        if (call == null || "ended".equals(call.state)) {
            return;
        }
        if ("answer".equals(cmd) && !call.fromApp) {
            talk(call);
        } else if ("hangup".equals(cmd)) {
            call.state = "ended";
            call.endedBy = "app";
            call.endCause = signal.optString("reason");
        } else if ("dtmf".equals(cmd) && "talking".equals(call.state)) {
            call.dtmf.append(signal.optString("key"));
        }
    }

    /** The callee the app dialled rings. */
    public void ring(Call call) throws IOException {
        call.state = "ringing";
        call.signal("ring");
    }

    /** The callee the app dialled answers. */
    public void answer(Call call) throws IOException {
        talk(call);
        call.signal("answer");
    }

    private void talk(final Call call) {
        call.state = "talking";
        if (call.limitSeconds > 0) {
            Thread timer = new Thread(() -> {
                try {
                    Thread.sleep(call.limitSeconds * 1000L);
                    if ("talking".equals(call.state)) {
                        end(call, "maxtime");
                    }
                } catch (Exception e) {
                    // the link is gone
                }
            }, "sdk-standin-talk-limit");
            timer.setDaemon(true);
            timer.start();
        }
    }

    /**
     * The other party ends the call: "bye" (hangs up, or cancels its call to the app), "reject",
     * "busy", "noanswer", ...
     */
    public void end(Call call, String cause) throws IOException {
        call.state = "ended";
        call.endedBy = "server";
        call.endCause = cause;
        call.signal("hangup", "cause", cause);
    }

    /** Calls the app logged in with this phone from the given number; null when it is offline. */
    public Call callApp(String appPhone, String fromPhone) throws IOException {
        Connection connection = connectionOf(appPhone);
        if (connection == null) {
            return null;
        }
        Call call = new Call("s" + (sn + 1) + "-" + random.nextInt(100000), connection, false, fromPhone, 0);
        phoneCalls.add(call);
        call.state = "ringing";
        Account caller = accounts.get(fromPhone);
        call.signal("invite", "fphone", fromPhone, "fuid", caller == null ? "" : caller.uid);
        return call;
    }

    /** The live connection logged in with this account's phone, or null. */
    public Connection connectionOf(String phone) {
        for (Connection connection : connections) {
            Session session = connection.session;
            if (session != null && phone.equals(session.account.phone)) {
                return connection;
            }
        }
        return null;
    }

    /** Asks the client to log in again (op 5) with a new randcode. */
    public void askLogin(Connection connection) throws IOException {
        connection.randcode = random.nextInt(1000000);
        connection.session = null;
        connection.send(0, 5, new JSONObject(map("randcode", connection.randcode)));
    }

    /** Kicks the client off (op 6): its session ends. */
    public void kickOff(Connection connection) throws IOException {
        if (connection.session != null) {
            sessions.remove(connection.session.ssid);
        }
        connection.send(0, 6, result(0, "logged in elsewhere"));
    }

    /** Tells every client the server is stopping (op 7). */
    public void stopService() throws IOException {
        for (Connection connection : connections) {
            connection.send(0, 7, result(0, "server stopping"));
        }
    }

    /** Asks the client for a heartbeat (op 8). */
    public void askHeartbeat(Connection connection) throws IOException {
        connection.send(0, 8, result(0, "heartbeat"));
    }

    /** The session of this token lapses: its next login is answered 11. */
    public void expire(String ssid) {
        Session session = sessions.get(ssid);
        if (session != null) {
            session.expired = true;
        }
    }

    @Override
    public void close() {
        http.stop(0);
        try {
            tcp.close();
            // the port is let go only once accept() has returned: until then a connect may still
            // be taken, and on a busy machine that can be a while
            acceptor.join(10000);
        } catch (IOException | InterruptedException e) {
            // already closed
        }
        for (Connection connection : connections) {
            try {
                connection.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    // ----- helpers -----

    /** MD5 of the sorted, decoded parameter values (all but sign) and the app key. */
    static String sign(Map<String, String> rawParams, String key) throws Exception {
        List<String> values = new ArrayList<>();
        for (Map.Entry<String, String> e : rawParams.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                values.add(e.getValue());
            }
        }
        Collections.sort(values);
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            sb.append(URLDecoder.decode(value, "UTF-8"));
        }
        sb.append(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(UTF8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static JSONObject result(int code, String msg) {
        return new JSONObject(map("result", code, "msg", msg));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (Exception e) {
            // a null key is ignored
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
