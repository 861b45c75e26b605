/*
 * Drives the update dialog under Robolectric, with a local download server serving a 300000-byte
 * package from a temporary folder. start builds the activity with the update extras; view and text
 * read from the latest dialog. Tests cover the dialog text, the yes path that downloads and
 * installs through the FileProvider, progress display, the no path that records an ignore time,
 * forced update and the feature-intro link. setUp resets the download manager with
 * DownloadManagerTest.restart and empties the recorded analytics events. Each test therefore
 * starts with no tasks and reads its own events from index 0.
 */
package com.brasalio.isalessystem.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasalio.isalessystem.R;
import com.brasalio.isalessystem.StatLabels;
import com.brasalio.isalessystem.version.core.DownloadManagerTest;
import com.brasalio.isalessystem.version.core.DownloadService;
import com.brasalio.isalessystem.version.core.domain.DownloadInfo;
import com.seldavia.function.txxpluginsdk.user.TXXCommonSPUtils;
import com.tendcloud.tenddata.TCAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

import standin.DownloadServer;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DownloadServer server;
    private byte[] apk;

    @Before
    public void setUp() throws Exception {
        apk = new byte[300_000];
        // Seeded random bytes, so the file compared after download is the same on every run.
        new Random(3).nextBytes(apk);
        Files.write(tmp.newFile("isales-2.1.apk").toPath(), apk);
        // Serves files from the temporary root by name, such as isales-2.1.apk here.
        server = new DownloadServer(tmp.getRoot());
        // as on a device, the public Download folder lies in the external storage root
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider keeps the roots it read once per process: each test has its own storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Drops the download manager singleton so tasks from an earlier test are not found by this
        // one.
        DownloadManagerTest.restart();
        TCAgent.EVENTS.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Opens the activity with every update extra; setup runs create, start and resume so the
     * dialog is up. As the tests use it, 20 over a limit of 18 may be ignored, while 17 under 18
     * forces the update.
     */
    private VersionActivity start(int localVersionCode, int limitVersionCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionActivity.class)
                .putExtra("apkUrl", server.url("isales-2.1.apk"))
                .putExtra("fileSize", "0.3M")
                .putExtra("description", "1. faster sign-in")
                .putExtra("localVersionCode", localVersionCode)
                .putExtra("limitVersionCode", limitVersionCode)
                .putExtra("serverCode", "21");
        return Robolectric.buildActivity(VersionActivity.class, intent).setup().get();
    }

    /**
     * Looks the id up in the most recently shown dialog.
     */
    private static View view(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    @Test
    public void yesDownloadsThePackageAndInstallsItThroughTheFileProvider() throws Exception {
        VersionActivity activity = start(20, 18);
        assertEquals("更新包大小：0.3M", text(R.id.tv_file_max));
        assertEquals("1. faster sign-in", text(R.id.tv_file_text));

        // Yes shows the loading area and adds a task that is found by the package URL.
        view(R.id.btn_yes).performClick();
        assertEquals(View.VISIBLE, view(R.id.include_load).getVisibility());
        DownloadInfo task = DownloadService.getDownloadManager(activity).findTask(server.url("isales-2.1.apk"));
        // Waits for the download to end and for its callbacks to run on the main thread.
        DownloadManagerTest.awaitEnd(task);

        // 5 is the finished status, as in DownloadManagerTest.
        assertEquals(5, task.getStatus());
        // The package is saved in an isalesAPK folder under the name in the URL.
        assertTrue(task.getPath().endsWith("isalesAPK" + File.separator + "isales-2.1.apk"));
        assertArrayEquals(apk, Files.readAllBytes(new File(task.getPath()).toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The install intent uses a content URI through the app's provider authority, not a file
        // path.
        assertEquals("content://com.brasalio.isalessystem.provider/isalesAPK/isales-2.1.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open that content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
        // Each event array holds the event, the label and any parameters; index 1 is the label.
        assertEquals(StatLabels.LABEL_BUTTON_YES, TCAgent.EVENTS.get(0)[1]);
    }

    @Test
    public void progressShowsInTheDialog() throws Exception {
        VersionActivity activity = start(20, 18);
        // A hand-made update at half of 300000 bytes, passed straight to onTaskUpdated without
        // downloading.
        DownloadInfo info = new DownloadInfo();
        info.setStatus(2);
        info.setSize(300_000);
        info.setProgress(150_000);
        activity.onTaskUpdated(info);

        // The bar shows 150000 × 100 / 300000 = 50.
        assertEquals(50, ((ProgressBar) view(R.id.progressbar)).getProgress());
        assertEquals("47.7%", text(R.id.tv_progress));
        // Done size in K: 150000 / 1024 ≈ 146.5; the total is the 0.3M extra as given.
        assertEquals("已完成：146.5K/0.3M", text(R.id.tv_file));
    }

    @Test
    public void noStoresTheIgnoreTime() throws Exception {
        VersionActivity activity = start(20, 18);
        // Taken before the click, so the stored ignore time can be bounded from below.
        long before = System.currentTimeMillis();
        view(R.id.btn_no).performClick();

        assertTrue(new TXXCommonSPUtils(activity, "update").getLong("updateTime", 0) >= before);
        assertTrue(activity.isFinishing());
        Object[] event = TCAgent.EVENTS.get(0);
        assertEquals(StatLabels.LABEL_BUTTON_NO, event[1]);
        // The version parameter is the serverCode extra.
        assertEquals(Collections.singletonMap("version", "21"), event[2]);
    }

    @Test
    public void forcedUpdateOffersOnlyExit() throws Exception {
        // Forced update: no becomes exit, and leaving stores no ignore time.
        VersionActivity activity = start(17, 18);
        assertEquals("退出", text(R.id.btn_no));
        view(R.id.btn_no).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(0, new TXXCommonSPUtils(activity, "update").getLong("updateTime", 0));

        activity = start(17, 18);
        view(R.id.btn_yes).performClick();
        // Once a forced download starts, both buttons are hidden so the dialog cannot be
        // dismissed.
        assertEquals(View.GONE, view(R.id.btn_no).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_yes).getVisibility());
        // Waits for this download so it ends before tearDown closes the server.
        DownloadManagerTest.awaitEnd(DownloadService.getDownloadManager(activity).findTask(server.url("isales-2.1.apk")));
    }

    @Test
    public void featureIntroOpensTheWebViewPluginAndRecordsTheEvent() throws Exception {
        VersionActivity activity = start(20, 18);
        view(R.id.tv_file_detail).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The link opens the web-view plugin's activity with a title, a share flag and type 200.
        assertEquals("app.webview", intent.getComponent().getPackageName());
        assertEquals("com.symerio.app.webview.oldwebview.WebViewActivity", intent.getComponent().getClassName());
        assertEquals("功能介绍", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url").startsWith("https://portal.example/agentcenter/"));
        assertEquals(200, intent.getIntExtra("type", 0));
        assertTrue(intent.getBooleanExtra("canShare", false));
        // The event is recorded with no parameters, so the third element is null.
        assertArrayEquals(new Object[]{StatLabels.VERSION_UPDATE_EVENT, StatLabels.LABEL_FEATURE_INTRO, null}, TCAgent.EVENTS.get(0));
    }
}
