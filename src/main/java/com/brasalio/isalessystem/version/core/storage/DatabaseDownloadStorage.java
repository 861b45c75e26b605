/*
 * Keeps download tasks in one SQLite table, download_info in download.db, keyed by the task id.
 * saveTask writes a whole row, replacing any row with the same id. findTask and getAllTasks read
 * rows through one query helper that builds new DownloadInfo objects on each read. Changes to
 * those objects are stored only by another saveTask, and each object gets the listener that
 * setListener set before the read.
 */
package com.brasalio.isalessystem.version.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasalio.isalessystem.version.core.config.DownloadConfig;
import com.brasalio.isalessystem.version.core.domain.DownloadInfo;
import com.brasalio.isalessystem.version.core.domain.DownloadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务存储器: the download tasks and their state in SQLite, so that they outlive the process.
 * Tasks read back get the listener set with setListener.
 */
public class DatabaseDownloadStorage extends SQLiteOpenHelper implements DownloadStorage {

    private static final String TABLE = "download_info";
    /**
     * The order matters, because query reads the columns by index 0 to 5 in this order.
     */
    private static final String[] COLUMNS = {"_id", "uri", "path", "status", "size", "progress"};

    private DownloadListener listener;

    public DatabaseDownloadStorage(Context context, DownloadConfig config) {
        // Version 1 of download.db; onCreate makes the table the first time the database is
        // opened.
        super(context, "download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id TEXT PRIMARY KEY, uri TEXT, path TEXT,"
                + " status INTEGER, size INTEGER, progress INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public DownloadInfo findTask(String id) {
        List<DownloadInfo> found = query("_id = ?", new String[]{id});
        // With the id as primary key, at most one row matches; null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the task, or stores its new state. */
    @Override
    public void saveTask(DownloadInfo downloadInfo) {
        ContentValues values = new ContentValues();
        values.put("_id", downloadInfo.getId());
        values.put("uri", downloadInfo.getUri());
        values.put("path", downloadInfo.getPath());
        values.put("status", downloadInfo.getStatus());
        values.put("size", downloadInfo.getSize());
        values.put("progress", downloadInfo.getProgress());
        // CONFLICT_REPLACE deletes the old row with the same _id and inserts this one, so saving a
        // task twice updates it rather than failing.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void removeTask(DownloadInfo downloadInfo) {
        // Deletes by id only; an id with no row removes nothing.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{downloadInfo.getId()});
    }

    @Override
    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearTasks() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    @Override
    public List<DownloadInfo> getAllTasks() {
        return query(null, null);
    }

    /**
     * A null selection reads every row. The cursor is closed in finally even when reading a row
     * throws.
     */
    private List<DownloadInfo> query(String selection, String[] args) {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, args, null, null, null);
        try {
            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.setId(cursor.getString(0));
                info.setUri(cursor.getString(1));
                info.setPath(cursor.getString(2));
                info.setStatus(cursor.getInt(3));
                info.setSize(cursor.getLong(4));
                info.setProgress(cursor.getLong(5));
                // Tasks read before a later setListener keep the earlier listener.
                info.setDownloadListener(listener);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
