/*
 * Stand-in for RePlugin's PluginStatusController (see RePlugin in com/qihoo360/replugin): the
 * status of each plugin version. A status below 0 disables that version (RePlugin starts none of
 * its screens); installing another version clears it.
 */
package com.qihoo360.loader2;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.util.HashMap;
import java.util.Map;

public class PluginStatusController {

    public static final int STATUS_OK = 0;

    private static final Map<String, int[]> STATUS = new HashMap<>();

    /** The installed version's status; STATUS_OK when none was set for it. */
    public static synchronized int getStatus(String pluginName) {
        int[] versionAndStatus = STATUS.get(pluginName);
        PluginInfo info = RePlugin.getPluginInfo(pluginName);
        return versionAndStatus != null && info != null && info.getVersion() == versionAndStatus[0]
                ? versionAndStatus[1] : STATUS_OK;
    }

    public static synchronized void setStatus(String pluginName, int version, int status) {
        STATUS.put(pluginName, new int[]{version, status});
    }
}
