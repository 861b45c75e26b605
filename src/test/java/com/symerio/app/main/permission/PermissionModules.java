package com.symerio.app.main.permission;

/** Test double of the main plugin's page-permission class, looked up by name through reflection. */
public class PermissionModules {
    public static String paths = "";
    public static boolean permitted;
    public static String opened;

    public static String allServiceFirstPaths() {
        return paths;
    }

    public static boolean allServiceFirstPaths(String page) {
        return permitted;
    }

    public static void listenerEvents(String page) {
        opened = page;
    }
}
