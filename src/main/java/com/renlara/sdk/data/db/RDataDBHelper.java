/*
 * Queues serialized events in one SQLite table in insertion order. getRDataEventList reads the
 * oldest rows and records the highest id it returned in lastReadId, which deleteEvents uses as its
 * bound. resetEventTable clears the id counter. Insert, read, delete and reset are synchronized on
 * the single instance, so lastReadId stays in step with the queries across threads.
 */
package com.renlara.sdk.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlara.sdk.common.Road7CommonLib;
import com.renlara.sdk.data.bean.RDataEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting for upload. deleteEvents() removes the events that the last
 * getRDataEventList() handed out, so events stored meanwhile stay.
 */
public class RDataDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "road7_rdata_log.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "rdata_event";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_EVENT_NAME = "event_name";
    private static final String COLUMN_CONTENT = "content";

    /**
     * Zero until the first non-empty read. Because AUTOINCREMENT ids start at 1, deleteEvents
     * before any read removes nothing.
     */
    private long lastReadId = 0;

    private RDataDBHelper() {
        super(Road7CommonLib.getContext(), DB_NAME, null, DB_VERSION);
    }

    public static RDataDBHelper getInstance() {
        // The holder class loads on the first call, so the helper is built then, with whatever
        // context the library has at that moment.
        return Holder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_EVENT_NAME + " TEXT, " + COLUMN_CONTENT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertEvent(RDataEvent event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_EVENT_NAME, event.getEventName());
        values.put(COLUMN_CONTENT, event.getContent());
        // The row id comes from AUTOINCREMENT. The id held in the RDataEvent is not written.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * The oldest events, at most limit of them.
     */
    public synchronized List<RDataEvent> getRDataEventList(int limit) {
        List<RDataEvent> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null,
                COLUMN_ID + " ASC", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                list.add(new RDataEvent(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
            }
        }
        if (!list.isEmpty()) {
            // Example: a read returns ids 5, 6 and 7, so lastReadId is 7, and an event 8 inserted
            // before deleteEvents survives the delete.
            lastReadId = list.get(list.size() - 1).getId();
        }
        return list;
    }

    public synchronized boolean deleteEvents() {
        try {
            getWritableDatabase().delete(TABLE, COLUMN_ID + " <= ?", new String[]{String.valueOf(lastReadId)});
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Restarts the row numbering once the table is empty.
     */
    public synchronized void resetEventTable() {
        getWritableDatabase().execSQL("DELETE FROM sqlite_sequence WHERE name = ? AND NOT EXISTS (SELECT 1 FROM "
                + TABLE + ")", new Object[]{TABLE});
        lastReadId = 0;
    }

    private static class Holder {
        private static final RDataDBHelper INSTANCE = new RDataDBHelper();
    }
}
