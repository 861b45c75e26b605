/*
 * Checks the card-center audio recorder in one pass. It records to "memo.3gp" in external storage
 * and stops twice, then plays the file and pauses. Before playing, the test writes bytes to the
 * file and registers media info with Robolectric's ShadowMediaPlayer, so the player can prepare
 * it. A create listener captures the MediaPlayer made inside playRecording, so its state can be
 * checked.
 */
package com.brasalio.isalessystem.module.me.cardcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /** Records with the platform's MediaRecorder, then plays the file and pauses back to its start. */
    @Test
    public void recordsThenPlaysAndPauses() throws Exception {
        AudioRecorder recorder = new AudioRecorder(RuntimeEnvironment.getApplication(), "memo.3gp");
        File file = new File(Environment.getExternalStorageDirectory(), "memo.3gp");
        recorder.startRecording();
        assertEquals(file.getAbsolutePath(), recorder.stopRecording());
        assertNull(recorder.stopRecording());  // a second tap on stop stops nothing

        // what the device's recorder wrote, known to the host's player
        Files.write(file.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        recorder.playRecording();
        MediaPlayer player = players.get(0);
        assertTrue(player.isPlaying());
        // Moving to 1200 ms makes the pause's return to position 0 observable.
        shadowOf(player).setCurrentPosition(1200);
        recorder.pausePlayback();
        // Runs any work the pause posted to the main thread before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        assertEquals(0, player.getCurrentPosition());
    }
}
