/*
 * Stand-in for the TalkingData analytics SDK (an analytics service: not rebuilt). It keeps the
 * events the app records, in order, and logs them, instead of sending them to the service.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TCAgent {

    /** The recorded events, each {eventId, label, parameters}. */
    public static final List<Object[]> EVENTS = Collections.synchronizedList(new ArrayList<Object[]>());

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        EVENTS.add(new Object[]{eventId, label, params});
        Log.i("TCAgent", eventId + " / " + label + " " + params);
    }
}
