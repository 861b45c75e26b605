/*
 * Stand-in for the iFlytek MSC offline speech SDK (a native engine that no registry serves). The
 * synthesizer checks its local voice resources, writes the utterance's audio (16 kHz 16-bit mono,
 * a tone as long as the text at the set speed) to tts_audio_path, and plays it on a clock: it
 * reports onSpeakBegin, onBufferProgress, onSpeakProgress once a character and onCompleted, in that
 * order, on the main thread; pause and resume hold and continue the clock.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the iFlytek engine, which synthesizes real speech and plays it through the device's audio
 * output, this stub produces only a sine tone whose length and pitch come from the text length and
 * the speed and pitch parameters. It writes that tone to tts_audio_path but never plays it, so no
 * sound reaches the speaker. The progress callbacks are timed by a fixed clock per character, not
 * by any audio playback.
 */
public class SpeechSynthesizer {

    public static final int ERROR_EMPTY_TEXT = 20009;
    public static final int ERROR_RESOURCE = 21001;
    public static final int ERROR_AUDIO_FILE = 21002;

    private static final int RATE = 16000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final Runnable step = this::step;

    private SynthesizerListener listener;
    private int length;
    private int spoken;
    private long charMillis;
    private boolean paused;

    private SpeechSynthesizer(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Null until SpeechUtility.createUtility has run. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechSynthesizer tts = new SpeechSynthesizer(context);
        if (listener != null) {
            tts.handler.post(() -> listener.onInit(0));
        }
        return tts;
    }

    /** Key "params" with a null value clears every parameter. */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /** 0, or the error code that onCompleted also reports. */
    public int startSpeaking(String text, SynthesizerListener synthesizerListener) {
        stopSpeaking();
        listener = synthesizerListener;
        int error = 0;
        String description = null;
        if (text == null || text.isEmpty()) {
            error = ERROR_EMPTY_TEXT;
            description = "empty text";
        } else if ("local".equals(params.get("engine_type")) && !resourcesExist()) {
            error = ERROR_RESOURCE;
            description = "local voice resource missing: " + params.get("tts_res_path");
        }
        if (error == 0) {
            length = text.length();
            spoken = 0;
            charMillis = 200L * 50 / Math.max(1, intParam("speed", 50));
            try {
                writeAudio();
            } catch (IOException e) {
                error = ERROR_AUDIO_FILE;
                description = "cannot write " + params.get("tts_audio_path");
            }
        }
        final SynthesizerListener l = listener;
        if (error != 0) {
            final SpeechError speechError = new SpeechError(error, description);
            handler.post(() -> l.onCompleted(speechError));
            return error;
        }
        paused = false;
        handler.post(() -> {
            l.onSpeakBegin();
            l.onBufferProgress(100, 0, length, null);
        });
        handler.post(step);
        return 0;
    }

    private void step() {
        if (spoken == length) {
            SynthesizerListener l = listener;
            listener = null;
            l.onCompleted(null);
            return;
        }
        spoken++;
        listener.onSpeakProgress(100 * spoken / length, spoken - 1, spoken);
        handler.postDelayed(step, charMillis);
    }

    public void pauseSpeaking() {
        if (listener != null && !paused) {
            paused = true;
            handler.removeCallbacks(step);
            listener.onSpeakPaused();
        }
    }

    public void resumeSpeaking() {
        if (listener != null && paused) {
            paused = false;
            listener.onSpeakResumed();
            handler.post(step);
        }
    }

    /** Ends the utterance; no further callback is reported. */
    public void stopSpeaking() {
        handler.removeCallbacks(step);
        listener = null;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private int intParam(String key, int defValue) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private boolean resourcesExist() {
        String paths = params.get("tts_res_path");
        if (paths == null || paths.isEmpty()) {
            return false;
        }
        for (String path : paths.split(";")) {
            if (path.isEmpty()) {
                continue;
            }
            if (path.startsWith("assets:")) {
                try (InputStream in = context.getAssets().open(path.substring("assets:".length()))) {
                    continue;
                } catch (IOException e) {
                    return false;
                }
            }
            if (!new File(path).isFile()) {
                return false;
            }
        }
        return true;
    }

    private void writeAudio() throws IOException {
        String path = params.get("tts_audio_path");
        if (path == null) {
            return;
        }
        int samples = (int) (RATE * charMillis * length / 1000);
        double hz = 220.0 * intParam("pitch", 50) / 50;
        double amplitude = 300.0 * intParam("volume", 50);
        boolean wav = "wav".equals(params.get("audio_format"));
        ByteBuffer buf = ByteBuffer.allocate((wav ? 44 : 0) + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        if (wav) {
            buf.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes())
                    .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        }
        for (int i = 0; i < samples; i++) {
            buf.putShort((short) (amplitude * Math.sin(2 * Math.PI * hz * i / RATE)));
        }
        File file = new File(path);
        if (file.getParentFile() != null && !file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
            throw new IOException("cannot create " + file.getParent());
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.array());
        }
    }
}
