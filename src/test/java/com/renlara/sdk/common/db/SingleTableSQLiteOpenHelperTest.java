/*
 * Exercises SingleTableSQLiteOpenHelper through a small DAO over a score table. Rows are String
 * arrays turned into ContentValues on write and rebuilt from the cursor on read. The test checks
 * that insertOrUpdate replaces a row matched by its where clause and that each query overload
 * returns the expected shape: a list or a single row. It also checks that a single-row query
 * matching nothing after delete yields null.
 */
package com.renlara.sdk.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleTableSQLiteOpenHelperTest {

    /** A DAO over (name, score) rows, keyed by name. */
    static class ScoreDao extends SingleTableSQLiteOpenHelper<String[]> {
        ScoreDao(Context context) {
            super(context, "score_test.db", 1, "score");
        }

        @Override
        public ContentValues object2Values(String[] row) {
            ContentValues cv = new ContentValues();
            cv.put("name", row[0]);
            // parseInt throws NumberFormatException on a non-numeric score, so rows must carry the
            // score as digits.
            cv.put("score", Integer.parseInt(row[1]));
            return cv;
        }

        @Override
        protected String[] cursor2Object(Cursor cursor) {
            // The score is read as an int and turned back into text, so a row written as "5" reads
            // back as "5".
            return new String[]{getStringFromCursor(cursor, "name"), String.valueOf(getIntFromCursor(cursor, "score"))};
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE score (_id INTEGER PRIMARY KEY, name TEXT, score INTEGER)");
        }
    }

    @Test
    public void upsertsReadsAndDeletesRows() {
        ScoreDao dao = new ScoreDao(RuntimeEnvironment.getApplication());
        String[] key = {"a"};
        dao.insertOrUpdate(new String[]{"a", "1"}, "name = ?", key);
        // This call matches the existing "a" row through name = ?, so the table still holds one
        // "a" row, now with score 5.
        dao.insertOrUpdate(new String[]{"a", "5"}, "name = ?", key);
        dao.insertOrUpdate(new String[]{"b", "3"}, "name = ?", new String[]{"b"});

        // Three upserts leave two rows (a and b); the score desc ordering has no effect on the
        // count.
        assertEquals(2, dao.query(null, null, "score desc", null).size());
        assertEquals("5", dao.query("name = ?", key)[1]);

        dao.delete("name = ?", key);
        assertNull(dao.query("name = ?", key));
    }
}
