/*
 * Tests the download manager against a local server that serves 300000 seeded random bytes as
 * app-2.0.apk. task builds a DownloadInfo whose id and URI are both the URL, with a listener that
 * appends each callback name to calls. download adds such a task and waits with awaitEnd. restart
 * and awaitEnd are public and static, so VersionActivityTest also uses them to reset the manager
 * and wait on downloads. Tests expect status 3 for a task waiting for a slot, 4 for paused, 5 for
 * finished and 6 for failed, and check stored records by restarting.
 */
package com.brasalio.isalessystem.version.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brasalio.isalessystem.version.core.api.DownloadManager;
import com.brasalio.isalessystem.version.core.domain.DownloadInfo;
import com.brasalio.isalessystem.version.core.domain.DownloadListener;
import com.brasalio.isalessystem.version.core.exception.DownloadException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DownloadServer server;
    private byte[] apk;
    /**
     * Callback names in the order the listener received them; a failure also carries its code.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File served = tmp.newFolder("served");
        apk = new byte[300_000];
        new Random(7).nextBytes(apk);
        Files.write(new File(served, "app-2.0.apk").toPath(), apk);
        server = new DownloadServer(served);
        // Each test starts from a fresh manager built from whatever records are stored.
        restart();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Drops the manager, as when the process ends: the next one starts from the stored tasks. */
    public static DownloadManager restart() throws Exception {
        // Clears DownloadManagerImpl's static instance so getDownloadManager must build a new
        // manager, which is returned.
        Field instance = DownloadManagerImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
    }

    private DownloadInfo task(String url, String name) throws Exception {
        DownloadInfo info = new DownloadInfo();
        // Id and URI are the same URL, so findTask can look the task up by its URL.
        info.setId(url);
        info.setUri(url);
        info.setPath(new File(tmp.getRoot(), name).getPath());
        info.setDownloadListener(new DownloadListener() {
            public void onStart() { calls.add("start"); }
            public void onWaited() { calls.add("waited"); }
            public void onDownloading(long total, long progress) { calls.add("downloading"); }
            public void onPaused() { calls.add("paused"); }
            public void onDownloadSuccess() { calls.add("success"); }
            public void onDownloadFailed(DownloadException event) { calls.add("failed " + event.getCode()); }
            public void onRemoved() { calls.add("removed"); }
        });
        return info;
    }

    /**
     * Waits (at most 10 s) for the task to end and its thread to be done with it (the end stored
     * and told), then lets the main thread deliver the callbacks.
     */
    public static void awaitEnd(DownloadInfo info) throws Exception {
        // runningTasks is the manager's private map of tasks its threads still hold, keyed by task
        // id.
        Field running = DownloadManagerImpl.class.getDeclaredField("runningTasks");
        running.setAccessible(true);
        // Reads the map of the manager current at the call, so after a restart this is the new
        // manager's map.
        Map<?, ?> tasks = (Map<?, ?>) running.get(DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()));
        // Loops up to 200 × 50 ms while the status is neither 5 nor 6, or the id is still running.
        // && binds before ||, so an end status alone is not enough. A timeout does not fail here;
        // the caller's assertions do.
        for (int i = 0; i < 200 && (info.getStatus() != 5 && info.getStatus() != 6 || tasks.containsKey(info.getId())); i++) {
            Thread.sleep(50);
        }
        // Runs callbacks the download thread posted to the main looper, so calls is complete.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Adds a task for the server's file and waits for it to end. */
    private DownloadInfo download(String file, String name) throws Exception {
        DownloadInfo info = task(server.url(file), name);
        DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).addTask(info);
        awaitEnd(info);
        return info;
    }

    @Test
    public void addedTaskDownloadsTheFileAndTellsSuccess() throws Exception {
        DownloadInfo info = download("app-2.0.apk", "app.apk");

        assertEquals(5, info.getStatus());
        assertArrayEquals(apk, Files.readAllBytes(new File(info.getPath()).toPath()));
        // The size recorded on the task is the served length.
        assertEquals(apk.length, info.getSize());
        assertEquals("success", calls.get(calls.size() - 1));
    }

    @Test
    public void failureReachesTheCallbackAsADownloadException() throws Exception {
        DownloadInfo info = download("missing.apk", "missing.apk");

        assertEquals(6, info.getStatus());
        // A 404 yields failed with code 404 as the only callback.
        assertEquals(Arrays.asList("failed 404"), calls);
        assertEquals(404, info.getException().getCode());
    }

    @Test
    public void storedTasksOutliveRestarts() throws Exception {
        DownloadInfo info = download("app-2.0.apk", "app.apk");

        // Restarting twice shows the record survives more than one reload.
        restart();
        DownloadInfo found = restart().findTask(info.getId());
        assertNotNull(found);
        assertEquals(5, found.getStatus());
        assertEquals(info.getPath(), found.getPath());
        // The stored progress is the full 300000 bytes.
        assertEquals(apk.length, found.getProgress());
    }

    @Test
    public void resumedTaskKeepsWhatWasWrittenAndFetchesTheRest() throws Exception {
        DownloadInfo info = task(server.url("app-2.0.apk"), "app.apk");
        byte[] written = new byte[100_000]; // zeros: bytes fetched again would show
        // Simulates a paused task: 100000 bytes on disk, progress at 100000 and status 4.
        Files.write(new File(info.getPath()).toPath(), written);
        info.setProgress(written.length);
        info.setStatus(4);
        // Resuming must keep the bytes on disk and fetch only from byte 100000 onward.
        DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).resumeTask(info);
        awaitEnd(info);

        // Expected file: the first 100000 bytes stay zero and the rest are the served bytes from
        // offset 100000.
        byte[] expected = apk.clone();
        System.arraycopy(written, 0, expected, 0, written.length);
        assertArrayEquals(expected, Files.readAllBytes(new File(info.getPath()).toPath()));
    }

    @Test
    public void deletedTaskLosesItsFileAndItsRecord() throws Exception {
        DownloadInfo info = download("app-2.0.apk", "app.apk");
        DownloadService.getDownloadManager(RuntimeEnvironment.getApplication()).deleteTask(info);
        // Lets the removed callback posted to the main thread run.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(info.getPath()).exists());
        // After a restart the deleted task is not found, so its stored record is gone.
        assertNull(restart().findTask(info.getId()));
        assertEquals("removed", calls.get(calls.size() - 1));
    }

    @Test
    public void tasksBeyondThePoolWaitAndPauseAllStopsThem() throws Exception {
        DownloadManager manager = DownloadService.getDownloadManager(RuntimeEnvironment.getApplication());
        // A listening socket nothing reads from: connections get no reply, so the tasks stay in
        // progress until the socket closes at the end of the try.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            DownloadInfo a = task(url + "a.apk", "a.apk");
            DownloadInfo b = task(url + "b.apk", "b.apk");
            DownloadInfo c = task(url + "c.apk", "c.apk");
            manager.addTask(a);
            manager.addTask(b);
            manager.addTask(c);
            // The third task is expected to wait for a slot (status 3).
            assertEquals(3, c.getStatus());

            manager.pauseAll();
            // pauseAll sets every task, running or waiting, to 4.
            assertEquals(Arrays.asList(4, 4, 4), Arrays.asList(a.getStatus(), b.getStatus(), c.getStatus()));
            // The paused status is stored, since a fresh manager finds it.
            assertEquals(4, restart().findTask(c.getId()).getStatus());
        }
    }
}
