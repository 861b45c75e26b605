/*
 * Part of the backend stand-in (see BackendServer): the plugin server. It keeps the plugins it
 * publishes for the app key it serves, each with its file and that file's MD5, lists them to a
 * signed-in app and sends a file on request. A plugin file is a zip holding "plugin.properties"
 * (name, version), the form the RePlugin stand-in installs.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PluginServer {

    private static class Plugin {
        int version;
        String silent;
        String desc;
        byte[] file;
        String md5;
    }

    /** The app key of the app this server serves. */
    public volatile String appKey = "isales-android";

    private final BackendServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public PluginServer(BackendServer server) {
        this.server = server;
        server.route("plugin/list", this::list);
        server.route("plugin/file", this::file);
    }

    /** Publishes (or replaces) a plugin's version; silent ones update without asking. */
    public synchronized void publish(String name, int version, boolean silent, String desc) throws IOException {
        Plugin p = new Plugin();
        p.version = version;
        p.silent = silent ? "1" : "0";
        p.desc = desc;
        p.file = build(name, version);
        p.md5 = md5(p.file);
        plugins.put(name, p);
    }

    /** A plugin file of that name and version. */
    public static byte[] build(String name, int version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("plugin.properties"));
            zip.write(("name=" + name + "\nversion=" + version + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private synchronized Object list(BackendServer.Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!appKey.equals(request.param("appKey"))) {
            answer.put("rspCode", "2001");
            answer.put("rspDesc", "Unknown app key");
            return answer;
        }
        if (server.accounts.accountOf(request.param("token")) == null) {
            answer.put("rspCode", "1001");
            answer.put("rspDesc", "Your sign-in has expired, please sign in again");
            return answer;
        }
        List<Map<String, String>> array = new ArrayList<>();
        for (Map.Entry<String, Plugin> e : plugins.entrySet()) {
            Map<String, String> bean = new LinkedHashMap<>();
            bean.put("plugName", e.getKey());
            bean.put("plugVersion", String.valueOf(e.getValue().version));
            bean.put("fileMd5", e.getValue().md5);
            bean.put("silent", e.getValue().silent);
            bean.put("plugUrl", "plugin/file?name=" + e.getKey() + "&version=" + e.getValue().version);
            bean.put("plugVersionDesc", e.getValue().desc);
            array.add(bean);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("array", array);
        answer.put("rspCode", "0");
        answer.put("rspDesc", "ok");
        answer.put("info", info);
        return answer;
    }

    private synchronized Object file(BackendServer.Request request) {
        Plugin p = plugins.get(request.param("name"));
        if (p == null || !String.valueOf(p.version).equals(request.param("version"))) {
            throw new IllegalArgumentException("no such plugin file");
        }
        return p.file;
    }
}
