/*
 * Stand-in for RePlugin's host library (a plugin host framework that no registry serves). It keeps
 * a registry of installed plugins; an intent for a plugin screen names that plugin's component,
 * and starting it hands the intent to the context. Plugins' code is never loaded: a plugin's class
 * loader finds none of the plugin's classes (ClassNotFoundException), as for a plugin that lacks them.
 */
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.replugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RePlugin {

    static final Map<String, PluginInfo> INSTALLED = new LinkedHashMap<>();

    public static Intent createIntent(String pluginName, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, cls));
        return intent;
    }

    public static boolean startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The plugin's class loader: it holds none of the plugin's classes, since no plugin code is loaded. */
    public static ClassLoader fetchClassLoader(String pluginName) {
        return new ClassLoader(null) {
        };
    }

    public static synchronized boolean preload(String pluginName) {
        return INSTALLED.containsKey(pluginName);
    }

    public static boolean preload(PluginInfo info) {
        return info != null && preload(info.getAlias());
    }

    public static synchronized PluginInfo getPluginInfo(String pluginName) {
        return INSTALLED.get(pluginName);
    }

    public static synchronized List<PluginInfo> getPluginInfoList() {
        return new ArrayList<>(INSTALLED.values());
    }
}
