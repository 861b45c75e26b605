/*
 * Tests keyword wake-up. initIvw loads three resource files written into a temporary folder and
 * reports its result through a callback. startRecord then listens to the shadowed microphone until
 * the keyword held in the keyword resource is heard. Both callbacks append to one list, so the
 * assertions check the order: the init result first, then the wake or error event.
 */
package com.iflytek.aipsdk.ivw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.aipsdk.SpeechRig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Dtmf;

@RunWith(RobolectricTestRunner.class)
public class IvwAudioHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final List<String> heard = new CopyOnWriteArrayList<>();

    /**
     * Writes the content to a new file in the rule's folder, which is deleted after each test, and
     * returns the path for the params string.
     */
    private String resource(String name, String content) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file.getPath();
    }

    @Test
    public void theKeywordSaidIntoTheMicrophoneWakesTheListener() throws Exception {
        // The parameters are separated by semicolons. The keyword resource holds #9#, and the
        // spoken tones are 12#9#, so the keyword follows other digits.
        String params = "res=1;mlp_resource=" + resource("mlp", "m") + ";filler_resource=" + resource("filler", "f")
                + ";keyword_resource=" + resource("keyword", "#9#");
        IvwAudioHelper helper = new IvwAudioHelper(RuntimeEnvironment.getApplication());
        helper.initIvw(params, (message, code) -> heard.add(code + " " + message));
        assertEquals("[0 success]", heard.toString());
        SpeechRig.feedMicrophone(Dtmf.speak("12#9#", 16000, 120, 8000, 1, 0));
        helper.startRecord(new IvwAudioListener() {
            public void onWakeUp(String status, int score) { heard.add("wake " + status); }
            public void onError(int errorCode) { heard.add("error " + errorCode); }
        });
        // The main looper is idled on every poll so callbacks queued there run. The wait ends once
        // a second entry follows the init result.
        SpeechRig.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return heard.size() > 1;
        });
        helper.destroy();
        assertEquals("[0 success, wake #9#]", heard.toString());
    }

    @Test
    public void aMissingResourceFileIsReported() throws Exception {
        IvwAudioHelper helper = new IvwAudioHelper(RuntimeEnvironment.getApplication());
        helper.initIvw("res=1;mlp_resource=/none;filler_resource=/none;keyword_resource=/none",
                (message, code) -> heard.add(code + " " + message));
        // None of the /none paths exist, so init reports only -2 with this message.
        assertEquals("[-2 Waking resource is empty]", heard.toString());
    }
}
