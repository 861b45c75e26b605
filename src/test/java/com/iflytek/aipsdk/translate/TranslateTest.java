/*
 * Runs Translate on Chinese text. Simplified becomes traditional, and either script becomes
 * tone-marked Latin letters, while a target language the engine lacks is refused. The helper waits
 * up to ten seconds for the callback and returns the result and the code as strings.
 */
package com.iflytek.aipsdk.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    private String[] translate(String params, String text) throws InterruptedException {
        BlockingQueue<String[]> heard = new ArrayBlockingQueue<>(1);
        new Translate().translate(params, text, (result, code) -> heard.add(new String[]{result, "" + code}));
        // On a timeout this returns null, and the caller's indexing then fails.
        return heard.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void chineseBecomesTraditionalOrLatinLetters() throws Exception {
        String[] heard = translate("from=cn,to=tw", "语音识别");
        assertEquals("語音識別", heard[0]);
        assertEquals("0", heard[1]);
        assertEquals("yǔ yīn shí bié", translate("from=cn,to=en", "语音识别")[0]);
        assertEquals("yǔ yīn shí bié", translate("from=tw,to=en", "語音識別")[0]);
    }

    @Test
    public void aLanguageTheEngineLacksIsRefused() throws Exception {
        String[] heard = translate("from=cn,to=fr", "语音");
        assertNull(heard[0]);
        // The code is compared as a string because the helper turns it into one with "" + code.
        assertEquals("10106", heard[1]);
    }
}
