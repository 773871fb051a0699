/*
 * Stores string settings as rows of a single SQLite key/value table and opens a writable database
 * in the constructor, so get and add can be used at once. get reads the value for one key and add
 * inserts or overwrites it; both log errors and swallow them instead of throwing.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "syguaji.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "syguaji_config";

    /**
     * key is the primary key, so each key has at most one row, and the replace in add overwrites
     * it instead of adding a duplicate.
     */
    private static final String CREATE_TABLE = "create table " +
            TABLE_NAME + " (key text primary key," +
            "value text not null);";
    private SQLiteDatabase db;
    private static final String TAG = "DBHelper";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate on first use, so the table exists before any get
        // or add.
        db = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public String get(String key) {
        String result = null;

        try {
            Cursor c = db.rawQuery(
                    "select value from " +
                            TABLE_NAME + " where key=?",
                    new String[]{key});

            while (c.moveToNext()) {
                if (result != null) {

                    Log.e(TAG, "The key contains more than one " +
                            "value.");
                    break;
                }

                result = c.getString(
                        c.getColumnIndex("value"));
            }

            c.close();
        } catch (Exception e) {
            Log.e(TAG, "get error", e);
        }

        // An absent key and a failed query both return "", so callers cannot tell them apart; a
        // stored null cannot occur because value is declared not null.
        return result == null ? "" : result;
    }

    public void add(String key, String value) {
        try {
            db.execSQL("replace into " + TABLE_NAME +
                    "(key,value)" + "values(?,?)", new Object[]{key, value});
        } catch (Exception e) {
            Log.e(TAG, "add error", e);
        }
    }
}
