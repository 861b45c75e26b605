/*
 * Stand-in for the MP3 recorder library (com.czt.mp3recorder, not served; the real one encodes
 * with a native LAME): records the microphone's PCM with AudioRecord on a thread of its own and
 * encodes it to MP3 with jump3r (a Java port of LAME) into the file it was given. A failed read of
 * the microphone, as when its permission is missing, sends ERROR_TYPE to the error handler.
 */
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MP3Recorder {

    /** The error handler's message when the microphone can't be read. */
    public static final int ERROR_TYPE = 22;

    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 32;

    private final File recordFile;
    private Handler errorHandler;
    private volatile boolean recording;
    private volatile boolean pause;
    private Thread thread;

    public MP3Recorder(File recordFile) {
        this.recordFile = recordFile;
    }

    public void setErrorHandler(Handler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public boolean isRecording() {
        return recording;
    }

    /** While paused, what the microphone gives is read and dropped. */
    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IOException("the microphone can't be opened");
        }
        final OutputStream out = new FileOutputStream(recordFile);
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        audioRecord.startRecording();
        recording = true;
        pause = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] pcm = new byte[encoder.getPCMBufferSize()];
                byte[] mp3 = new byte[encoder.getMP3BufferSize()];
                try {
                    while (recording) {
                        int read = audioRecord.read(pcm, 0, pcm.length);
                        if (read < 0) {
                            if (errorHandler != null) {
                                errorHandler.sendEmptyMessage(ERROR_TYPE);
                            }
                            break;
                        }
                        if (!pause && read > 0) {
                            out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                        }
                    }
                    out.write(mp3, 0, encoder.encodeFinish(mp3));
                } catch (IOException e) {
                    if (errorHandler != null) {
                        errorHandler.sendEmptyMessage(ERROR_TYPE);
                    }
                } finally {
                    recording = false;
                    encoder.close();
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "MP3Recorder");
        thread.start();
    }

    /** Stops recording and returns once the file is complete. */
    public void stop() {
        recording = false;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
