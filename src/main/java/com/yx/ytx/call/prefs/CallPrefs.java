/*
 * Maps USDKSPManager's table-based storage onto SpUtils: each table name passes through prefixKey
 * and becomes the SpUtils name, and the entry name becomes its key. The static putValue and
 * getValue forward to the single instance, and getAll and clearEntries work on a whole table. The
 * prefix is empty, so table names reach SpUtils unchanged.
 */
package com.yx.ytx.call.prefs;

import android.content.Context;

import com.yx.ytx.call.manager.USDKSPManager;
import com.belromex.call.utils.SpUtils;

import java.util.Map;

public class CallPrefs extends USDKSPManager {

    private static class InstanceHolder{
        private final static CallPrefs INSTANCE = new CallPrefs();
    }

    private CallPrefs(){

    }

    public static CallPrefs getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Static shortcut used by EventReporter for single-entry writes.
     */
    public static void putValue(Context context, String tableName, String name, Object value){
        getInstance().put2SP(context, tableName, name, value);
    }

    @Override
    public void put2SP(Context context, String tableName, String name, Object value) {
        SpUtils.put(context, prefixKey(tableName), name, value);
    }

    public static Object getValue(Context context, String tableName, String name, Object defaultValue){
        return getInstance().getFromSP(context, tableName, name, defaultValue);
    }

    @Override
    public Object getFromSP(Context context, String tableName, String name, Object defaultValue) {
        return SpUtils.get(context, prefixKey(tableName), name, defaultValue);
    }

    private String prefixKey(String tableName) {
        // With getKeyPrefix returning an empty string, "EVENT_COMMON_REPORT" maps to itself.
        return getKeyPrefix() + tableName;
    }
    private String getKeyPrefix() {
        return "";
    }

    /**
     * Returns every entry under the table; EventReporter iterates it to build and trim its
     * counters.
     */
    public Map<String, ?> getAll(Context context, String tableName){
        return SpUtils.getAll2(context,prefixKey(tableName));
    }

    /**
     * 清除一个表的所有持久化数据
     *
     * @param tableName
     */
    public void clearEntries(Context context, String tableName) {
        // EventReporter calls this and then writes back the counts that remain.
        SpUtils.clear(context, prefixKey(tableName));
    }
}
