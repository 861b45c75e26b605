package com.iflytek.aipsdk;

import com.iflytek.aipsdk.common.SpeechUtility;
import com.iflytek.aipsdk.record.AudioRecordManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.Closeable;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.LicenceServer;
import standin.SpeechServer;

/** Test rig: speech and licence stand-in servers, the engine set up for them, a fed microphone. */
public final class SpeechRig implements Closeable {
    public final SpeechServer server = new SpeechServer();
    public final LicenceServer licence = new LicenceServer();

    public SpeechRig() throws IOException {
        setUp("appid=rig,url=" + server.url() + ",auth_url=" + licence.url());
    }

    /** Sets the engine up afresh with these parameters, as App does with its setting. */
    public static SpeechUtility setUp(String params) {
        if (SpeechUtility.getUtility() != null) {
            SpeechUtility.getUtility().destroy();
        }
        return SpeechUtility.createUtility(RuntimeEnvironment.getApplication(), params);
    }

    private static volatile int heard;
    private static volatile int fed;

    /** The microphone hears pcm, then silence; waits out the recorder's 1 s gap between creations. */
    public static void feedMicrophone(final byte[] pcm) throws InterruptedException {
        heard = 0;
        fed = pcm.length;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, heard++) {
                    buf[offset + i] = heard < pcm.length ? pcm[heard] : 0;
                }
                return size;
            }
        });
        long wait = 1100 - (System.currentTimeMillis() - AudioRecordManager.getInstance().getNewTime());
        if (wait > 0) {
            Thread.sleep(wait);
        }
    }

    /** Waits until the microphone has given all it was fed and a little silence. */
    public static void awaitMicrophoneHeard() throws InterruptedException {
        await(() -> heard > fed + 3200);
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    @Override
    public void close() {
        server.close();
        licence.close();
        if (SpeechUtility.getUtility() != null) {
            SpeechUtility.getUtility().destroy();
        }
    }
}
