/*
 * Stand-in for RePlugin's host library (a plugin host framework that no registry serves). It keeps
 * a registry of installed plugins; an intent for a plugin screen names that plugin's component,
 * and starting it hands the intent to the context, unless the plugin is disabled
 * (PluginStatusController). A plugin file here is a zip holding "plugin.properties" (name, version)
 * and, optionally, the plugin's JVM classes, which its class loader finds beside the host's. Of a
 * plugin that is not installed, the class loader finds no class at all (ClassNotFoundException).
 */
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.loader2.PluginStatusController;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class RePlugin {

    static final Map<String, PluginInfo> INSTALLED = new LinkedHashMap<>();
    private static final Map<String, ClassLoader> LOADERS = new LinkedHashMap<>();

    public static Intent createIntent(String pluginName, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pluginName, cls));
        return intent;
    }

    /** False, and nothing starts, when the intent's plugin is disabled. */
    public static boolean startActivity(Context context, Intent intent) {
        if (intent.getComponent() != null && PluginStatusController.getStatus(intent.getComponent().getPackageName()) < 0) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }

    /** The plugin's class loader: the host's classes and the installed plugin's. */
    public static synchronized ClassLoader fetchClassLoader(String pluginName) {
        PluginInfo info = INSTALLED.get(pluginName);
        if (info == null) {
            return new ClassLoader(null) {
            };
        }
        ClassLoader loader = LOADERS.get(pluginName);
        if (loader == null) {
            try {
                loader = new URLClassLoader(new URL[]{info.getApkFile().toURI().toURL()}, RePlugin.class.getClassLoader());
            } catch (java.net.MalformedURLException e) {
                return null;
            }
            LOADERS.put(pluginName, loader);
        }
        return loader;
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

    /**
     * Installs (or replaces) the plugin in that file under the name and version it declares; null
     * when the file is no plugin.
     */
    public static synchronized PluginInfo install(String path) {
        Properties p = new Properties();
        try (ZipFile zip = new ZipFile(path)) {
            ZipEntry entry = zip.getEntry("plugin.properties");
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                p.load(in);
            }
            PluginInfo info = new PluginInfo(p.getProperty("name"), Integer.parseInt(p.getProperty("version").trim()), path);
            if (info.getAlias() == null) {
                return null;
            }
            INSTALLED.put(info.getAlias(), info);
            LOADERS.remove(info.getAlias());
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public static synchronized boolean uninstall(String pluginName) {
        LOADERS.remove(pluginName);
        return INSTALLED.remove(pluginName) != null;
    }
}
