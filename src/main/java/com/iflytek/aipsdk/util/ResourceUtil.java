package com.iflytek.aipsdk.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a resource name for the engine, which reads files only: type 0 is an asset, copied once
 * into the app's files folder; other types are file paths, used as given.
 */
public class ResourceUtil {

    public static String generateResourcePath(Context context, int type, String path) {
        if (type != 0) {
            return path;
        }
        File file = new File(context.getFilesDir(), "aipsdk/" + path);
        if (!file.exists()) {
            InputStream in = null;
            OutputStream out = null;
            try {
                file.getParentFile().mkdirs();
                in = context.getAssets().open(path);
                out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                closeQuietly(out);
                closeQuietly(in);
                file.delete();
                return "";
            }
        }
        return file.getAbsolutePath();
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }
}
