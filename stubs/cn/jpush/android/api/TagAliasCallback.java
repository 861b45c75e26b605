/*
 * Stand-in for the JPush push SDK's TagAliasCallback (see JPushInterface in this folder).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
