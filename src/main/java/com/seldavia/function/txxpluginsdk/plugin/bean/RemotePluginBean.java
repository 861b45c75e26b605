package com.seldavia.function.txxpluginsdk.plugin.bean;

/**
 * One plugin on the server: its name (the RePlugin alias), version, the MD5 of its file (lower-case
 * hex), whether it updates silently ("1"), where to download it and what the version brings.
 */
public class RemotePluginBean {
    private String plugName;
    private String plugVersion;
    private String fileMd5;
    private String silent;
    private String plugUrl;
    private String plugVersionDesc;

    public String getPlugName() {
        return plugName;
    }

    public String getPlugVersion() {
        return plugVersion;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public String getSilent() {
        return silent;
    }

    public String getPlugUrl() {
        return plugUrl;
    }

    public String getPlugVersionDesc() {
        return plugVersionDesc;
    }

    @Override
    public String toString() {
        return "RemotePluginBean{plugName=" + plugName + ", plugVersion=" + plugVersion + ", fileMd5=" + fileMd5
                + ", silent=" + silent + ", plugUrl=" + plugUrl + "}";
    }
}
