/*
 * Counts SDK actions by name and sends them in one report. incrementEvent and addEventCount add to
 * a per-action counter. reportEvents has buildEventJson turn the positive counters plus device
 * fields into JSON, then posts it through UsdkHttpApi.reportAction. Every read and write of the
 * counter table, the success callback included, holds the lock on EventReporter.class, so counts
 * and reports do not interleave.
 */
package com.yx.ytx.call.event;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yx.common.net.api.UsdkHttpApi;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.prefs.UserSession;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.CallPrefs;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Counts SDK actions in the preferences table EVENT_REPORT_KEY and sends all counts in one JSON
 * payload. The sent counts are taken off the counters only after the server replies with result 0.
 */
public class EventReporter {

    /**
     * Action names are keys in the counter table; the payload adds pv, osv, appv, apiv and appid
     * after the counts, so an action with one of those names would be overwritten.
     */
    public static final String ACTION_USE_CUSTOM_UI= "sdk_use_custom_ui";

    public static final String ACTION_LOGOUT= "sdk_logout";

    public static final String ACTION_LOGIN= "sdk_login";

    public static final String ACTION_GET_AUTH_CODE = "sdk_get_auth_code";

    public static final String ACTION_LOGIN_CS = "sdk_login_cs";

    public static final String ACTION_LOGIN_SHOW = "sdk_login_show";

    //logo更换
    public static final String ACTION_ICON_CHANGED = "sdk_icon_changed";

    private final String tag = EventReporter.class.getSimpleName();

    private static class InstanceHolder {
        private static final EventReporter INSTANCE = new EventReporter();
    }

    /**
     * Table name handed to CallPrefs for every counter read, write, listing and clear.
     */
    private static final String EVENT_REPORT_KEY = "EVENT_COMMON_REPORT";


    private EventReporter() {

    }

    public static EventReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void incrementEvent(Context context, String action) {
        addEventCount(context, action, 1);
    }


    public void addEventCount(Context context, String action, int count) {
        // Read-modify-write under the class lock: stored 2 plus count 3 stores 5, and a missing
        // action starts from 0.
        synchronized (EventReporter.class) {
            try {
                // A stored value that is not an Integer makes this cast throw; the exception is
                // printed and the counter is left as it was.
                int currentCount = (int) CallPrefs.getValue(context, EVENT_REPORT_KEY, action, 0);
                currentCount += count;
                CallPrefs.putValue(context, EVENT_REPORT_KEY, action, currentCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportEvents(final Context context) {
        // The callback below takes the same lock again; Java monitors are reentrant, so this works
        // whether reportAction calls back inside this block or later.
        synchronized (EventReporter.class) {
            try {
                final String eventJson = buildEventJson(context);
                // Null or empty means no counter was positive or building failed, so no request is
                // sent.
                if (TextUtils.isEmpty(eventJson)) {
                    Logger.debug(tag, "don't report eventJson = " + eventJson);
                    return;
                }
                Logger.debug(tag, "eventJson = " + eventJson);
                UsdkHttpApi.getInstance().reportAction(context, eventJson, new IUSDKHttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            String res = (String) result;
                            JSONObject jo = new JSONObject(res);
                            // Only result 0 clears counts; a missing "result" field throws, is
                            // caught below, and leaves every counter in place.
                            int reportResult = jo.getInt("result");
                            if (reportResult != 0) {
                                Logger.debug(tag, "event report fail reportResult = " + reportResult);
                            } else {
                                // Subtracts the sent counts from the table once the server accepts
                                // the payload, so increments made meanwhile are kept.
                                synchronized (EventReporter.class) {
                                    // The sent payload is parsed again to learn which counts went
                                    // out: if 3 sdk_login were sent and the table now holds 5, the
                                    // entry becomes 2, and if it holds 3 the entry is dropped.
                                    JSONObject sent = new JSONObject(eventJson);
                                    Map<String, ?> current = CallPrefs.getInstance().getAll(context, EVENT_REPORT_KEY);
                                    Map<String, Integer> remaining = new HashMap<String, Integer>();
                                    for (String key : current.keySet()) {
                                        Object value = current.get(key);
                                        if (value instanceof Integer) {
                                            // Table keys absent from the payload subtract 0 and
                                            // keep their count.
                                            int left = (Integer) value - sent.optInt(key, 0);
                                            if (left > 0) {
                                                remaining.put(key, left);
                                            }
                                        }
                                    }
                                    // The table is cleared and only the positive remainders are
                                    // written back, so counters at zero and values that are not
                                    // Integer vanish.
                                    CallPrefs.getInstance().clearEntries(context, EVENT_REPORT_KEY);
                                    for (Map.Entry<String, Integer> entry : remaining.entrySet()) {
                                        CallPrefs.putValue(context, EVENT_REPORT_KEY, entry.getKey(), entry.getValue());
                                    }
                                }
                                Logger.debug(tag, "event report success");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(Object failedReason) {
                        // On failure nothing is removed, so the counts are sent again with the
                        // next report.
                        Logger.debug(tag, "event report fail result = " + failedReason);
                    }


                });
            } catch (Exception e) {
                Logger.debug(tag, " report eventJson异常 e= " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns the JSON of every positive Integer counter plus device fields, or null when none is
     * positive or building throws.
     */
    private String buildEventJson(Context context) {

        String eventJson = null;
        try {
            Map<String, ?> eventMap = CallPrefs.getInstance().getAll(context, EVENT_REPORT_KEY);
            JSONObject jo = new JSONObject();
            boolean hasEvent = false;
            Set<String> keys = eventMap.keySet();
            for (String key : keys) {

                try {
                    // A value that fails the cast is skipped alone; the other counters are still
                    // added.
                    int value = (int) eventMap.get(key);
                    if (value > 0) {
                        jo.put(key, value);
                        hasEvent = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!hasEvent) {
                return null;
            }
            jo.put("pv", USDKCallClient.PV);
            try {
                // The OS release is URL-encoded as UTF-8; "8.1.0" stays unchanged, and if encoding
                // throws the osv field is omitted.
                String osVersionEncoder = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
                jo.put("osv", osVersionEncoder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            jo.put("appv", USDKCallClient.UXIN_CALL_SDK_VERSION);
            jo.put("apiv", "1");
            jo.put("appid", UserSession.getInstance().getAppIdOrDemo());
            eventJson = jo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventJson;
    }


}
