/*
 * Rings for an incoming call by playing a ringtone on the ring stream, with optional vibration,
 * and records whether ringing was requested. ring() keeps the ringtone and vibrator it starts so
 * that stopRing() can stop and release them. stopRing() may be called when nothing rings; it then
 * only clears the flag.
 */
package org.webrtc.voiceengine;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

/**
 * Plays the incoming-call ringtone (and vibrates) until stopped.
 */
public class AudioRinger {
    /**
     * Vibrates at once for 1000 ms, then pauses 1000 ms. With loop, repeat index 0 replays the
     * pattern until it is cancelled; otherwise -1 plays it once.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};
    private final Context context;
    private Ringtone ringtone;
    private Vibrator vibrator;
    private boolean ringing;

    public AudioRinger(Context context) {
        this.context = context;
    }

    public boolean isRinging() {
        return ringing;
    }

    /**
     * Rings with the given tone, or the default ringtone when it is null.
     */
    public void ring(Uri toneUri, Object unused, boolean vibrate, boolean loop) {
        Uri uri = toneUri != null ? toneUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            ringtone.setStreamType(AudioManager.STREAM_RING);
            // setLooping exists only from API 28, so on older versions loop has no effect on the
            // tone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(loop);
            }
            ringtone.play();
        }
        if (vibrate) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_PATTERN, loop ? 0 : -1);
            }
        }
        // Set even when no ringtone or vibrator could be obtained, so isRinging() reflects the
        // request, not actual sound.
        ringing = true;
    }

    public void stopRing() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
        ringing = false;
    }
}
