/*
 * Stand-in for the JPush push SDK (a push service that cannot be reached here). Setting the alias
 * and tags of this device reports to the callback on the main thread: success (code 0) once the
 * device is online, a time-out (code 6002) while it has no network connection, as the push
 * service does.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        final int code = network != null && network.isConnected() ? 0 : 6002;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(code, alias, tags));
        }
    }
}
