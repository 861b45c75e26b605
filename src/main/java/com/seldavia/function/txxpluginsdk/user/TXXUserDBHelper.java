package com.seldavia.function.txxpluginsdk.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.seldavia.function.txxpluginsdk.user.bean.TXXUser;

/**
 * The SQLite cache of signed-in users that the host and its plugins share: one row per user key
 * (channel_orgCode_staffNumber) holding the user's record.
 */
public class TXXUserDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "txx_user.db";
    private static final String TABLE = "txx_user";

    private static TXXUserDBHelper instance;

    private final Context context;
    private final Gson gson = new Gson();

    private TXXUserDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
        this.context = context;
    }

    /** One per application. */
    public static synchronized TXXUserDBHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.close();
            }
            instance = new TXXUserDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (user_id TEXT PRIMARY KEY, user TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the user, replacing an earlier record under the same key; false when it fails. */
    public boolean cacheUserInfo(TXXUser user) {
        ContentValues values = new ContentValues();
        values.put("user_id", user.getUserId());
        values.put("user", gson.toJson(user));
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** The cached user of that key, or null. */
    public TXXUser getUserFromCache(String userId) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"user"}, "user_id = ?",
                new String[]{userId}, null, null, null)) {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), TXXUser.class) : null;
        }
    }
}
