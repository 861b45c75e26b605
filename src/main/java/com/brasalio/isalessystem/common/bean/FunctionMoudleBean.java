package com.brasalio.isalessystem.common.bean;

/**
 * One function (module) the signed-in user may open, as the backend lists it at sign-in: its path
 * (the name a deep link gives) and the plugin screen that shows it.
 */
public class FunctionMoudleBean {
    private String functionName;
    private String path;
    private String pluginName;
    private String activityName;

    public String getFunctionName() {
        return functionName;
    }

    public String getPath() {
        return path;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getActivityName() {
        return activityName;
    }
}
