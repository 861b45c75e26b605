/*
 * Checks the card-center recorder end to end under Robolectric. A fake microphone feeds a 16 kHz
 * tone in real time, and the manager records it to an MP3 take. On stop, the manager uploads the
 * take to a local object store, with the local backend accepting the session token. Tests call
 * startRecording, wait on the shared heard counter, call stopRecording, then poll isUploaded and
 * getRemoteUrl while the main looper is idled. The microphone source and the manager's static
 * instance field are reset after each test, so no take or upload carries over.
 */
package com.brasalio.isalessystem.module.me.cardcenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.Environment;

import com.brasalio.isalessystem.App;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.ObjectStoreServer;

@RunWith(RobolectricTestRunner.class)
public class MediaRecordManagerTest {

    private BackendServer backend;
    private ObjectStoreServer store;
    /**
     * Where the recorder's take is expected: aa.mp3 in the external storage root. Tests compare
     * its bytes with the upload and check it is absent after an unreadable microphone.
     */
    private final File take = new File(Environment.getExternalStorageDirectory(), "aa.mp3");
    /** Bytes the microphone has given (32 a millisecond). */
    private static volatile long heard;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer();
        store = new ObjectStoreServer();
        System.setProperty("isales.api.url", backend.url());
        System.setProperty("isales.cos.url", store.url());
        // The backend must know the token that App.emptyText carries; here it maps that token to
        // the staff value 1_org_staff.
        backend.sessions.put("token-1", "1_org_staff");
        App.emptyText = "token-1";
        // the host's microphone: a 440 Hz tone, in real time
        heard = 0;
        // Replaces Robolectric's microphone for every AudioRecord read; the anonymous source keeps
        // its own sample counter, so successive reads continue one unbroken sine wave.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Fills only whole 16-bit samples: i + 1 < size stops before a lone last byte,
                // which is left as it was but still counted in the returned size.
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    // Sample n at 16000 samples a second gives a 440 Hz sine with peak 8000, well
                    // inside the short range of ±32767.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                // Paces reads like a device: 16000 samples × 2 bytes is 32 bytes a millisecond, so
                // a 3200-byte read sleeps 100 ms; under 32 bytes, integer division gives no sleep.
                sleep(size / 32);
                // Counted after the sleep, so waiting on heard means that much audio time has
                // really passed.
                heard += size;
                return size;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        backend.close();
        store.close();
        ShadowAudioRecord.clearSource();
        // Clears the manager's static instance field by reflection, so a manager kept there by one
        // test does not reach the next test's getInstance call.
        Field instance = MediaRecordManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Record, stop: the MP3 goes to the object store with the backend's sign, and its URL comes back. */
    @Test
    public void recordingIsUploadedAndItsUrlGiven() throws Exception {
        MediaRecordManager manager = MediaRecordManager.getInstance(RuntimeEnvironment.getApplication());
        manager.startRecording();
        // 400 × 32 = 12800 bytes, about 400 ms of tone, before stopping.
        waitFor(() -> heard >= 400 * 32);
        manager.stopRecording();
        // waitFor idles the main looper while polling, letting the upload's results be delivered.
        waitFor(manager::isUploaded);

        String url = manager.getRemoteUrl();
        // The returned URL must lie under the local store, with the card-center media-recorder key
        // prefix.
        assertTrue(url, url.startsWith(store.url() + "1250000000/isales/android_cardCenter_mediaRecorder/"));
        // Cutting the store's base URL off leaves the object key, which fetches the stored bytes.
        byte[] stored = store.object(url.substring(store.url().length()));
        assertArrayEquals(Files.readAllBytes(take.toPath()), stored);
        assertTrue(stored.length > 500);
        // MP3 frame sync: the first byte must be 0xFF and the top three bits of the second byte
        // must be set, so the masked pair equals 0xFFE0.
        assertEquals(0xFFE0, ((stored[0] & 0xFF) << 8 | (stored[1] & 0xE0))); // an MP3 frame
    }

    /** Playing the take, playing it again and stopping; the played take is still uploaded. */
    @Test
    public void playsTheTakeAndStopsAndStillUploadsIt() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer Robolectric creates, so the first and second playbacks can be
        // checked separately.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Registers a 2000 ms duration with no preparation delay for the take's path, giving the
        // shadow player media it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaRecordManager manager = MediaRecordManager.getInstance(RuntimeEnvironment.getApplication());
        manager.startRecording();
        waitFor(() -> heard >= 200 * 32);
        manager.stopRecording();

        manager.startPlayback();
        assertTrue(players.get(0).isPlaying());
        // Simulates playback completion; the next startPlayback is expected to use a new player,
        // checked as the second one.
        manager.onPlaybackFinished();
        manager.startPlayback();
        assertTrue(players.get(1).isPlaying());
        manager.stopPlayback();
        // After stopPlayback the second player must be in the END state, that is, released.
        assertEquals(ShadowMediaPlayer.State.END, org.robolectric.Shadows.shadowOf(players.get(1)).getState());

        waitFor(manager::isUploaded);
        assertNotEquals("", manager.getRemoteUrl());
    }

    /** A microphone that can't be read says so and drops the take; a failed upload gives no URL. */
    @Test
    public void microphoneRefusedAndUploadFailedTakeTheirPaths() {
        MediaRecordManager manager = MediaRecordManager.getInstance(RuntimeEnvironment.getApplication());
        // With the store closed first, the upload that follows stopRecording can only fail.
        store.close();
        manager.startRecording();
        // About 200 ms of the real-time tone is read before stopping.
        sleep(200);
        manager.stopRecording();
        // Gives the failed upload about a second (50 × 20 ms) of main-looper turns; waitFor does
        // not fit because the expected outcome is that nothing arrives.
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        assertFalse(manager.isUploaded());
        assertEquals("", manager.getRemoteUrl());

        // A source whose every read returns ERROR_INVALID_OPERATION, standing for a microphone
        // that cannot be read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                return AudioRecord.ERROR_INVALID_OPERATION;
            }
        });
        manager.startRecording();
        // Waits until any toast is shown, then checks it is the microphone-permission message.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有麦克风权限", ShadowToast.getTextOfLatestToast());
        // A take that could not be read leaves no file behind.
        assertFalse(take.exists());
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each turn so
        // callbacks posted there can run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        // Checks once more, so a timeout fails the test here rather than at a later assertion.
        assertTrue(condition.getAsBoolean());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
