/*
 * Deletes files and whole folder trees, reporting success as a boolean instead of throwing.
 */
package com.brasalio.isalessystem.common.utils;

import java.io.File;

public class FileUtil {

    public static boolean deleteFile(File file) {
        // Null gives false rather than an exception.
        return file != null && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes the file, or the folder with all it holds. */
    public boolean deleteFolder(String path) {
        // Children are deleted first, because File.delete fails on a folder that still holds
        // anything.
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child.getPath());
            }
        }
        return file.delete();
    }
}
