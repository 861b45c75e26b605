package com.seldavia.function.txxpluginsdk.user;

import android.content.Context;

/**
 * The signed-in session that the host and its plugins share: the token and the staff key
 * (channel_orgCode_staffNumber) of the user whose record TXXUserDBHelper caches.
 */
public class TXXUserSPManager {

    private static final String PREFS = "txx_user";
    private static final String TOKEN = "token";
    private static final String STAFF_BUILDER = "staffBuilder";

    private static TXXUserSPManager instance;

    private final Context context;
    private final TXXCommonSPUtils sp;

    private TXXUserSPManager(Context context) {
        this.context = context;
        sp = new TXXCommonSPUtils(context, PREFS);
    }

    /** One per application. */
    public static synchronized TXXUserSPManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new TXXUserSPManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getToken() {
        return sp.getString(TOKEN);
    }

    public void putToken(String token) {
        sp.put(TOKEN, token);
    }

    public String getStaffBuidler() {
        return sp.getString(STAFF_BUILDER);
    }

    public void putStaffBuidler(String staffBuilder) {
        sp.put(STAFF_BUILDER, staffBuilder);
    }
}
