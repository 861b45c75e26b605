/*
 * Stand-in for RePlugin's PluginInfo (see RePlugin in this folder): one installed plugin.
 */
package com.qihoo360.replugin.model;

import java.io.File;

/**
 * Holds a plugin's alias, version and APK path, fixed at construction.
 */
public class PluginInfo {

    private final String alias;
    private final int version;
    private final String path;

    public PluginInfo(String alias, int version, String path) {
        this.alias = alias;
        this.version = version;
        this.path = path;
    }

    public String getAlias() {
        return alias;
    }

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }

    public File getApkFile() {
        return new File(path);
    }

    @Override
    public String toString() {
        return "PluginInfo{alias=" + alias + ", version=" + version + ", path=" + path + "}";
    }
}
