/*
 * Checks CallerInfo.parse on caller JSON. Each named field lands in its field, and an absent
 * nickname reads as the empty string. Text that is not JSON gives null, while a number field
 * holding text throws JSONException.
 */
package com.yx.call.datapack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallerInfoTest {

    @Test
    public void readsTheCallerFieldsAndRefusesMalformedText() throws JSONException {
        CallerInfo info = (CallerInfo) new CallerInfo().parse(
                "{\"msgtype\":3,\"callid\":\"c1\",\"calleruid\":\"u7\",\"callerphone\":\"13900000000\",\"vpsid\":4,\"vip\":1,\"location\":\"Shanghai\"}");
        assertEquals(3, info.msgType);
        assertEquals("c1", info.callId);
        assertEquals("u7", info.callerUid);
        assertEquals("13900000000", info.callerPhone);
        assertEquals(4, info.vpsId);
        assertEquals(1, info.vip);
        assertEquals("Shanghai", info.location);
        assertEquals("", info.nickname);
        assertNull(new CallerInfo().parse("not json"));
    }

    @Test(expected = JSONException.class)
    public void aNumberFieldWithTextThrows() throws JSONException {
        // Bad syntax gives null, but a wrong type for vpsid is thrown out of parse instead.
        new CallerInfo().parse("{\"vpsid\":\"four\"}");
    }
}
