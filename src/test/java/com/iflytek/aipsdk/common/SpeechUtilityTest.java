/*
 * Checks that the application has created the engine from its aip_engine_params setting, with the
 * engine's url parameter and appid matching it.
 */
package com.iflytek.aipsdk.common;

import static org.junit.Assert.assertEquals;

import com.brasalio.isalessystem.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeechUtilityTest {

    @Test
    public void theAppSetsTheEngineUpFromItsSetting() {
        String setting = RuntimeEnvironment.getApplication().getString(R.string.aip_engine_params);
        SpeechUtility utility = SpeechUtility.getUtility();
        // The greedy leading .* makes the pattern take the last url= that is still followed by a
        // comma. With no match, replaceAll returns the whole setting unchanged.
        assertEquals(setting.replaceAll(".*url=([^,]*),.*", "$1"), utility.getParameter("url"));
        assertEquals("isales", utility.getParameter("appid"));
    }
}
