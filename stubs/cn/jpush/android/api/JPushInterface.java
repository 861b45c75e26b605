/*
 * Stand-in for the JPush push SDK (a push service that cannot be reached here). Setting the alias
 * and tags of this device reports success (code 0) to the callback on the main thread, as the push
 * service does once it has registered them.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
        }
    }
}
