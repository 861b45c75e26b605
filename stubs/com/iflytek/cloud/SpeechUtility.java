/*
 * Stand-in for the iFlytek MSC offline speech SDK (a native engine that no registry serves); see
 * SpeechSynthesizer in this folder.
 */
package com.iflytek.cloud;

import android.content.Context;

/** The engine's set-up ("appid=<id>,..."); no synthesizer can be made before it. */
public class SpeechUtility {

    private static SpeechUtility utility;

    private final String appId;

    private SpeechUtility(String appId) {
        this.appId = appId;
    }

    /** Null when the parameters name no app id. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        for (String pair : params.split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && "appid".equals(kv[0].trim()) && !kv[1].trim().isEmpty()) {
                utility = new SpeechUtility(kv[1].trim());
                return utility;
            }
        }
        return null;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
