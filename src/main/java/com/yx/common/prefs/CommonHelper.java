/*
 * Keeps one application context for the SDK, set by init and read back by getContext.
 */
package com.yx.common.prefs;

import android.content.Context;

/**
 * Holds the application context the SDK was registered with.
 */
public class CommonHelper {
    private static final CommonHelper INSTANCE = new CommonHelper();
    private Context context;

    public static CommonHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Storing the application context avoids holding an Activity; getContext returns null
        // before init.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
