/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which a phone has
 * and Robolectric does not: raw contacts, their data rows (names, phones, photos), the contacts
 * over them and the phones view, in SQLite. Each raw contact is a contact of its own (no
 * aggregation); a raw contact's version goes up with each change of its data, its display name is
 * that of its name row, and deleting it deletes its data. Reads need READ_CONTACTS and writes
 * WRITE_CONTACTS, as on a phone. A run installs it for the authority, as the phone does.
 */
package standin;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps its tables in an unnamed SQLite database, which Android holds in memory, so every contact
 * is lost whenever the provider is created again; a phone's provider keeps them on disk. Only five
 * URIs match (raw_contacts, one raw contact by id, data, data/phones and contacts); any other URI
 * throws IllegalArgumentException, while the platform's provider answers many more paths. getType
 * always returns null, whereas the platform's provider returns a MIME type for each of its URIs.
 * The contacts view sets lookup to the raw contact's _id instead of a lookup key string.
 */
public class ContactsStandIn extends ContentProvider {
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int RAW = 1, RAW_ID = 2, DATA = 3, PHONES = 4, CONTACTS = 5;

    static {
        URIS.addURI("com.android.contacts", "raw_contacts", RAW);
        URIS.addURI("com.android.contacts", "raw_contacts/#", RAW_ID);
        URIS.addURI("com.android.contacts", "data", DATA);
        URIS.addURI("com.android.contacts", "data/phones", PHONES);
        URIS.addURI("com.android.contacts", "contacts", CONTACTS);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder columns = new StringBuilder();
                for (int i = 1; i < 15; i++) {
                    columns.append(", data").append(i).append(" TEXT");
                }
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " version INTEGER NOT NULL DEFAULT 1, display_name TEXT, display_name_alt TEXT)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT" + columns + ", data15 BLOB)");
                db.execSQL("CREATE TRIGGER raw_new AFTER INSERT ON raw_contacts BEGIN"
                        + " UPDATE raw_contacts SET contact_id = NEW._id WHERE _id = NEW._id; END");
                db.execSQL("CREATE TRIGGER raw_gone AFTER DELETE ON raw_contacts BEGIN"
                        + " DELETE FROM data WHERE raw_contact_id = OLD._id; END");
                for (String change : new String[]{"INSERT", "UPDATE", "DELETE"}) {
                    String row = change.equals("DELETE") ? "OLD" : "NEW";
                    db.execSQL("CREATE TRIGGER data_" + change + " AFTER " + change + " ON data BEGIN"
                            + " UPDATE raw_contacts SET version = version + 1 WHERE _id = " + row + ".raw_contact_id;"
                            + " UPDATE raw_contacts SET display_name = (SELECT data1 FROM data WHERE raw_contact_id = "
                            + row + ".raw_contact_id AND mimetype = " + NAME + " ORDER BY _id DESC LIMIT 1)"
                            + " WHERE _id = " + row + ".raw_contact_id AND " + row + ".mimetype = " + NAME + "; END");
                }
                db.execSQL("CREATE VIEW contacts AS SELECT _id, _id AS name_raw_contact_id, display_name,"
                        + " _id AS lookup, (SELECT _id FROM data WHERE raw_contact_id = raw_contacts._id"
                        + " AND mimetype = 'vnd.android.cursor.item/photo') AS photo_id FROM raw_contacts");
                db.execSQL("CREATE VIEW data_view AS SELECT data.*, contacts._id AS contact_id, contacts.display_name"
                        + " AS display_name, photo_id, lookup FROM data JOIN contacts ON contacts._id = data.raw_contact_id");
                db.execSQL("CREATE VIEW phones AS SELECT * FROM data_view"
                        + " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    private void need(String permission) {
        if (getContext().checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: needs " + permission);
        }
    }

    /** The table behind a write, and its selection (data rows by what the data view shows). */
    private String[] target(Uri uri, String selection) {
        switch (URIS.match(uri)) {
            case RAW:
                return new String[]{"raw_contacts", selection};
            case RAW_ID:
                return new String[]{"raw_contacts", "_id = " + ContentUris.parseId(uri)};
            case DATA:
                return new String[]{"data", selection == null ? null
                        : "_id IN (SELECT _id FROM data_view WHERE " + selection + ")"};
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        need(Manifest.permission.READ_CONTACTS);
        String[] views = {null, "raw_contacts", "raw_contacts", "data_view", "phones", "contacts"};
        int match = URIS.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (match == RAW_ID) {
            selection = "_id = " + ContentUris.parseId(uri);
        }
        return db.query(views[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        need(Manifest.permission.WRITE_CONTACTS);
        String table = target(uri, null)[0];
        long id = db.insertOrThrow(table, table.equals("raw_contacts") ? "display_name" : null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        need(Manifest.permission.WRITE_CONTACTS);
        String[] target = target(uri, selection);
        return db.update(target[0], values, target[1], selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        need(Manifest.permission.WRITE_CONTACTS);
        String[] target = target(uri, selection);
        return db.delete(target[0], target[1], selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
