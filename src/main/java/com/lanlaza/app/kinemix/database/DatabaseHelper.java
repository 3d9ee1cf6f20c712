/*
 * Wraps SQLiteOpenHelper so callers can insert, update, delete and query one writable database
 * without handling exceptions. Each operation catches any exception and returns a fallback value
 * instead: -1 from insert and update, 0 from delete, and a null cursor from the queries. The
 * constructor opens the database at once, which runs the subclass's onCreate or onUpgrade, and
 * stores in ready whether that worked. getDatabase reopens on demand if the cached handle is
 * missing. The base onCreate and onUpgrade are empty, so subclasses supply the schema.
 */
package com.lanlaza.app.kinemix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlaza.app.common.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static String TAG = DatabaseHelper.class.getSimpleName();

    private SQLiteDatabase database;

    private boolean ready;

    public DatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        Log.d(TAG, "name=" + name + ", version=" + version);
        try {
            // getWritableDatabase runs onConfigure and then onCreate or onUpgrade, as the stored
            // version requires. If it throws, ready stays false and database stays null, so later
            // calls retry the open through getDatabase.
            database = getWritableDatabase();
            ready = true;
        } catch (Exception e) {
            ready = false;
        }
    }


    @Override
    public void onConfigure(SQLiteDatabase db) {

        super.onConfigure(db);
        Log.d(TAG, "### onConfigure version=" + db.getVersion() + ", readonly=" + db.isReadOnly() + ", isOpen=" + db.isOpen());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * groupBy, having and limit are always null here. Any failure yields a null cursor, so callers
     * must null-check the result before reading it.
     */
    private Cursor queryCursor(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = getDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy, null);
        } catch (Exception ignore) {

        }
        return cursor;
    }

    private SQLiteDatabase getDatabase() {

        // The handle is null only when the constructor's open failed. If the retry also throws,
        // the exception reaches the caller's catch block, which returns that operation's fallback
        // value.
        if (database == null)
            database = getWritableDatabase();
        return database;
    }


    public final int update2(String table, ContentValues values, String whereClause) {

        // The where clause is passed without bound arguments. -1 separates a failure from an
        // update that matched zero rows.
        int count = -1;
        try {
            count = getDatabase().update(table, values, whereClause, null);
        } catch (Exception e) {

        }
        return count;
    }

    public final int delete2(String table, String whereClause) {

        // On failure this returns 0, which looks the same as a delete that matched no rows.
        int count = 0;
        try {
            count = getDatabase().delete(table, whereClause, null);
        } catch (Exception e) {

        }
        return count;
    }

    public final long insert(String table, ContentValues values) {

        // SQLiteDatabase.insert also returns -1 on its own errors, so every failure gives the same
        // value.
        long id = -1;
        try {
            id = getDatabase().insert(table, null, values);
        } catch (Exception e) {

        }
        return id;
    }

    public final Cursor query(String table, String[] columns, String whereClause, String orderBy) {

        return queryCursor(table, columns, whereClause, null, orderBy);
    }

    public final Cursor queryWithArgs(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {

        return queryCursor(table, columns, selection, selectionArgs, orderBy);
    }

    public final int update(String table, ContentValues values, String whereClause) {
        return update2(table, values, whereClause);
    }

    public final int delete(String table, String whereClause) {
        return delete2(table, whereClause);
    }

    public final boolean isReady() {

        return this.ready;
    }
}
