/*
 * Stand-in for the native wake-word engine (libivw, not available here). Its "model" is the
 * keyword resource, the text of the touch-tone digits that make up the wake word: the audio
 * written to an instance (16 kHz, 16-bit mono) wakes it when those digits are heard (see
 * standin.Dtmf). The MLP and filler resources are only checked for being present.
 */
package com.iflytek.local_ivw;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.Dtmf;

public class local_ivw {
    public static final int NO_RESOURCE = 10112;
    public static final int NO_INSTANCE = 10108;

    private static final Map<String, byte[]> sResources = new ConcurrentHashMap<>();
    private static final Map<String, ivwListener> sListeners = new ConcurrentHashMap<>();
    private static final Map<String, ByteArrayOutputStream> sAudio = new ConcurrentHashMap<>();

    public static int wIvwInit(String params) {
        return 0;
    }

    public static int wIvwResourceadd(int id, String type, byte[] data, int flag, int len) {
        if (data == null || len <= 0 || len > data.length) {
            return NO_RESOURCE;
        }
        sResources.put(type, java.util.Arrays.copyOf(data, len));
        return 0;
    }

    public static String wIVWCreantinst(String params) {
        return UUID.randomUUID().toString();
    }

    public static int wIvwStart(String sid, String func, ivwListener listener) {
        for (String type : new String[]{"IVW_MLP", "IVW_FILLER", "IVW_KEYWORD"}) {
            if (!sResources.containsKey(type)) {
                return NO_RESOURCE;
            }
        }
        sListeners.put(sid, listener);
        sAudio.put(sid, new ByteArrayOutputStream());
        return 0;
    }

    /** Adds audio; wakes the listener once the keyword's digits are heard, then listens afresh. */
    public static int wIvwAudiowrite(String sid, byte[] data, int len) {
        ByteArrayOutputStream audio = sAudio.get(sid);
        if (audio == null) {
            return NO_INSTANCE;
        }
        String keyword = new String(sResources.get("IVW_KEYWORD"), StandardCharsets.UTF_8).trim();
        audio.write(data, 0, len);
        String heard = Dtmf.decode(audio.toByteArray(), audio.size(), 16000);
        if (heard.contains(keyword)) {
            audio.reset();
            sListeners.get(sid).onMVWWakeup(keyword, 100);
        } else if (audio.size() > 320000) {
            byte[] last = java.util.Arrays.copyOfRange(audio.toByteArray(), audio.size() - 32000, audio.size());
            audio.reset();
            audio.write(last, 0, last.length);
        }
        return 0;
    }

    public static int wIvwDestoryinst(String sid) {
        sListeners.remove(sid);
        sAudio.remove(sid);
        return 0;
    }

    public static int wIvwResourcedel(int id, String type) {
        sResources.remove(type);
        return 0;
    }

    public static int wIvwUninit() {
        return 0;
    }
}
