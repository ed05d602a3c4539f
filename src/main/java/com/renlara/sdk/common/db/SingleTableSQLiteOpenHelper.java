/*
 * Subclasses supply onCreate, object2Values and cursor2Object, and the query, upsert and delete
 * methods build on them. Those methods are synchronized on the helper, so calls from several
 * threads run one after another. Each async variant runs its sync method on the ThreadManager pool
 * and then, if a callback is given, posts a success Result to the main thread. An exception on the
 * worker ends the task without any callback.
 */
package com.renlara.sdk.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlara.sdk.common.callback.Result;
import com.renlara.sdk.common.callback.ResultCallback;
import com.renlara.sdk.common.network.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a DAO over one table: subclasses map rows to objects; this class queries, upserts and
 * deletes, synchronously or on a background thread with the answer on the main thread.
 */
public abstract class SingleTableSQLiteOpenHelper<T> extends SQLiteOpenHelper {

    /**
     * Placed straight into the SQL of every query, update, insert and delete, and into the DROP on
     * upgrade.
     */
    private final String tableName;

    public SingleTableSQLiteOpenHelper(Context context, String dbName, int version, String tableName) {
        super(context, dbName, null, version);
        this.tableName = tableName;
    }

    /**
     * Used for both the update and the insert in insertOrUpdate, so it must fill every column that
     * an insert needs.
     */
    public abstract ContentValues object2Values(T t);

    protected abstract T cursor2Object(Cursor cursor);

    /**
     * Drops the table and creates it again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version, for example from 1 to 2, discards every stored row instead of
        // migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        // The subclass's onCreate must create the table again, or later queries fail.
        onCreate(db);
    }

    protected int getIntFromCursor(Cursor cursor, String column) {
        // Throws IllegalArgumentException when the column is missing from the cursor.
        return cursor.getInt(cursor.getColumnIndexOrThrow(column));
    }

    protected String getStringFromCursor(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public synchronized List<T> query(String selection, String[] args, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        // Null columns selects all of them, and try-with-resources closes the cursor even when
        // cursor2Object throws.
        try (Cursor cursor = getReadableDatabase().query(tableName, null, selection, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(cursor2Object(cursor));
            }
        }
        return list;
    }

    /**
     * The first matching row, or null.
     */
    public T query(String selection, String[] args) {
        // Limit "1" reads at most one row; without an orderBy, SQLite decides which matching row
        // comes first.
        List<T> list = query(selection, args, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public void queryAsync(String selection, String[] args, String orderBy, String limit, ResultCallback<List<T>> callback) {
        ThreadManager.getInstance().start(() -> {
            List<T> list = query(selection, args, orderBy, limit);
            if (callback != null) {
                // The list was read on the pool thread and is only delivered on the main thread.
                ThreadManager.getInstance().runOnUIThread(() -> callback.onComplete(new Result<>(list)));
            }
        });
    }

    /**
     * Updates the rows that match the selection, or inserts the object when none does.
     */
    public synchronized boolean insertOrUpdate(T t, String selection, String[] args) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = object2Values(t);
        // Update comes first: if the selection matches three rows, all three get the same values
        // and nothing is inserted. A null selection updates every row.
        if (db.update(tableName, values, selection, args) > 0) {
            return true;
        }
        // Insert returns -1 on failure, so this gives false only when no row matched and the
        // insert also failed.
        return db.insert(tableName, null, values) != -1;
    }

    public void insertOrUpdateAsync(T t, String selection, String[] args, ResultCallback<Boolean> callback) {
        ThreadManager.getInstance().start(() -> {
            boolean ok = insertOrUpdate(t, selection, args);
            if (callback != null) {
                ThreadManager.getInstance().runOnUIThread(() -> callback.onComplete(new Result<>(ok)));
            }
        });
    }

    public synchronized int delete(String selection, String[] args) {
        // Returns the number of deleted rows; a null selection deletes every row.
        return getWritableDatabase().delete(tableName, selection, args);
    }

    public void deleteAsync(String selection, String[] args, ResultCallback<Integer> callback) {
        ThreadManager.getInstance().start(() -> {
            int count = delete(selection, args);
            if (callback != null) {
                ThreadManager.getInstance().runOnUIThread(() -> callback.onComplete(new Result<>(count)));
            }
        });
    }
}
