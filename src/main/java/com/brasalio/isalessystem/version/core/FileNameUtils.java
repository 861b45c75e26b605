/*
 * Returns the text after a URL's last slash, so "a/b.apk" gives "b.apk", or null if there is no
 * slash.
 */
package com.brasalio.isalessystem.version.core;

public class FileNameUtils {
    public static String getFileName(String url) {
        String name = null;
        int idx = url.lastIndexOf("/");
        if (idx != -1){
            name = url.substring(idx + 1, url.length());
        }
        return name;
    }
}
