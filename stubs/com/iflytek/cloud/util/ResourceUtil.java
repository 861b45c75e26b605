/*
 * Stand-in for the iFlytek MSC offline speech SDK (a native engine that no registry serves); see
 * SpeechSynthesizer in this folder.
 */
package com.iflytek.cloud.util;

import android.content.Context;

public class ResourceUtil {

    public enum RESOURCE_TYPE {
        assets, path
    }

    /** "assets:<path>" for a file among the app's assets, else the file's path. */
    public static String generateResourcePath(Context context, RESOURCE_TYPE type, String path) {
        return type == RESOURCE_TYPE.assets ? "assets:" + path : path;
    }
}
