/*
 * Hands each event, with its label and parameters, unchanged to TCAgent.onEvent, adding no checks
 * or defaults.
 */
package com.brasalio.isalessystem.common.utils;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

/** Records the app's analytics events. */
public class TCAgentUtils {

    public static void setTcAgentDefautNew(Context context, String eventId, String label, Map<String, Object> params) {
        TCAgent.onEvent(context, eventId, label, params);
    }
}
