/*
 * Checks that Logger sends each line to logcat, read here through ShadowLog, and also to a per-tag
 * file named by the day's date under the SDK's log directory on external storage. It also checks
 * that a file over 4 MB starts again. setUp mounts the shadow external storage so the file can be
 * written. tearDown turns logcat output back on because that switch is static.
 */
package com.yx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    private File logFile;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path is the external storage directory, the SDK log directory, the tag folder, then
        // today's date as yyyyMMdd with ".txt".
        logFile = new File(Environment.getExternalStorageDirectory(), USDKCallClient.getUSDKLogDir()
                + "/TAG_LOGGER_TEST/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
    }

    @After
    public void tearDown() {
        Logger.setShowLog(true);
    }

    private String file() throws Exception {
        return new String(Files.readAllBytes(logFile.toPath()), "UTF-8");
    }

    @Test
    public void linesGoToLogcatAndToTheDatedFileOfTheirTag() throws Exception {
        Logger.setShowLog(true);
        Logger.infoWithTag("TAG_LOGGER_TEST", "connected to 127.0.0.1");
        assertTrue(ShadowLog.getLogsForTag("TAG_LOGGER_TEST").get(0).msg.endsWith("connected to 127.0.0.1"));
        // Lines in the file carry the caller's source file and method, followed by a line number.
        assertTrue(file().contains("[LoggerTest.java:linesGoToLogcatAndToTheDatedFileOfTheirTag:"));

        // without logcat the file still gets the line
        Logger.setShowLog(false);
        Logger.error("TAG_LOGGER_TEST", "link lost");
        // There is still only one logcat entry, so the error went to the file alone.
        assertEquals(1, ShadowLog.getLogsForTag("TAG_LOGGER_TEST").size());
        // Lines in the file end with CRLF.
        assertTrue(file().endsWith("link lost\r\n"));
    }

    @Test
    public void aFileOver4MegabytesStartsAgain() throws Exception {
        Logger.infoWithTag("TAG_LOGGER_TEST", "first");
        try (RandomAccessFile big = new RandomAccessFile(logFile, "rw")) {
            // The file is grown to one byte over 4 MiB without writing real content.
            big.setLength(4 * 1024 * 1024 + 1);
        }
        Logger.infoWithTag("TAG_LOGGER_TEST", "after the cap");
        // A file under 100 bytes with no "first" shows it was started over with only the new line.
        assertTrue(logFile.length() < 100);
        assertFalse(file().contains("first"));
    }
}
