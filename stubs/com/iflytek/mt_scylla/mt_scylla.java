/*
 * Stand-in for the SDK's native engine library (libmt_scylla, not available here). It keeps the
 * set-up parameters, hands synthesis settings of a cloud session on to the speech server named by
 * the set-up "url", translates between Chinese scripts and Latin letters with ICU's
 * transliterators, keeps uploaded personal resources in memory for download, and opens sessions
 * with a new csid. It has no local recognizer: the local (old-engine) calls answer 10111.
 */
package com.iflytek.mt_scylla;

import android.icu.text.Transliterator;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class mt_scylla {
    public static final int BAD_PARAMS = 10106;
    public static final int NOT_LOGGED_IN = 10108;
    public static final int NOT_INITIALIZED = 10111;
    public static final int NO_RESOURCE = 10112;

    private static volatile String sInitParams;
    private static final Set<String> sLoggedIn = ConcurrentHashMap.newKeySet();
    private static final Map<String, byte[]> sResources = new ConcurrentHashMap<>();

    private static String param(String params, String key) {
        if (params != null) {
            for (String pair : params.split("[,;]")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(key)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    public int SCYMTInitializeEx(String params) {
        sInitParams = params == null ? "" : params;
        return 0;
    }

    public int SCYMTSessionEndEx(String sid) {
        return 0;
    }

    public int SCYMTAudioWrite(String sid, byte[] data, int len, int audioStatus, int[] err, int[] recStatus,
            int[] textLen, byte[] text, int[] outLen) {
        err[0] = NOT_INITIALIZED;
        return NOT_INITIALIZED;
    }

    public String SCYMTGetResult(String sid, int[] recStatus, int[] err) {
        err[0] = NOT_INITIALIZED;
        return null;
    }

    /** Sets speed (6), volume (8) and pitch (9), "6=50;8=60;9=40", on a cloud synthesis session. */
    public int SCYTTSSetParams(String sid, String params, int[] rc, byte[] result) {
        String url = param(sInitParams, "url");
        if (url == null || sid == null || params == null) {
            return rc[0] = BAD_PARAMS;
        }
        try {
            URL base = new URL(url.contains("://") ? url : "http://" + url);
            HttpURLConnection connection = (HttpURLConnection) new URL(base, "/tts/").openConnection();
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("{\"id\":1,\"jsonrpc\":\"2.0\",\"method\":\"deal_request\",\"params\":{\"cmd\":\"tsp\",\"sid\":\""
                        + sid + "\",\"params\":\"" + params + "\"}}").getBytes(StandardCharsets.UTF_8));
            }
            String reply = new String(Base64.getDecoder().decode(
                    new String(readAll(connection), StandardCharsets.UTF_8).trim()), StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"ret\":(\\d+)").matcher(reply);
            rc[0] = m.find() ? Integer.parseInt(m.group(1)) : BAD_PARAMS;
        } catch (Exception e) {
            rc[0] = 10202;
        }
        return rc[0];
    }

    private static byte[] readAll(HttpURLConnection connection) throws java.io.IOException {
        java.io.InputStream in = connection.getInputStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Translates text from "from" to "to" (cn = simplified Chinese, tw = traditional Chinese,
     * en = Latin letters); rc 10106 for a pair it has no transliterator for.
     */
    public String SCYMTTranslateEx(String params, String text, int byteLen, int[] rc, byte[] extend) {
        String from = script(param(params, "from"));
        String to = script(param(params, "to"));
        if (from == null || to == null || text == null) {
            rc[0] = BAD_PARAMS;
            return null;
        }
        try {
            // ICU turns both Chinese scripts into Latin letters with one transliterator, Han-Latin
            String id = "Latin".equals(to) && from.startsWith("Han") ? "Han-Latin" : from + "-" + to;
            String result = Transliterator.getInstance(id).transliterate(text);
            rc[0] = 0;
            return result;
        } catch (IllegalArgumentException e) {
            rc[0] = BAD_PARAMS;
            return null;
        }
    }

    private static String script(String language) {
        if (language == null) {
            return null;
        }
        switch (language) {
            case "cn": return "Hans";
            case "tw": return "Hant";
            case "en": return "Latin";
            default: return null;
        }
    }

    /** Logs a user (uid) in for personal resources. */
    public int SCYMTPersLogin(String params, byte[] extend) {
        String uid = param(params, "uid");
        if (uid == null || uid.isEmpty()) {
            return BAD_PARAMS;
        }
        sLoggedIn.add(uid);
        return 0;
    }

    /** Keeps data as the logged-in user's resource "name". */
    public int SCYMTUploadData(String params, byte[] data, int len, byte[] extend) {
        String uid = param(params, "uid");
        String name = param(params, "name");
        if (uid == null || name == null || len > data.length) {
            return BAD_PARAMS;
        }
        if (!sLoggedIn.contains(uid)) {
            return NOT_LOGGED_IN;
        }
        sResources.put(uid + "/" + name, java.util.Arrays.copyOf(data, len));
        return 0;
    }

    public byte[] SCYMTDownloadData(String params, int[] dataSize, int[] ret, byte[] extend) {
        String uid = param(params, "uid");
        String name = param(params, "name");
        if (uid == null || name == null) {
            ret[0] = BAD_PARAMS;
            return null;
        }
        if (!sLoggedIn.contains(uid)) {
            ret[0] = NOT_LOGGED_IN;
            return null;
        }
        byte[] data = sResources.get(uid + "/" + name);
        ret[0] = data == null ? NO_RESOURCE : 0;
        dataSize[0] = data == null ? 0 : data.length;
        return data == null ? null : data.clone();
    }

    /** Opens a client session: keeps the csid given, or makes a new one. */
    public String SCYMTInitSession(String params, String csid, int[] rc) {
        if (params == null) {
            rc[0] = BAD_PARAMS;
            return null;
        }
        rc[0] = 0;
        return csid == null || csid.isEmpty() ? UUID.randomUUID().toString().replace("-", "") : csid;
    }
}
