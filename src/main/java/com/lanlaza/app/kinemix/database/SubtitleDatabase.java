/*
 * Singleton helper for subtitle.db at version 1, holding subtitle text rows tied to project and
 * clip ids by plain integer columns. Any upgrade drops the table and recreates it, losing all
 * stored text.
 */
package com.lanlaza.app.kinemix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class SubtitleDatabase extends DatabaseHelper {

    private static SubtitleDatabase instance = null;

    public static final SubtitleDatabase getInstance(Context context) {

        if (instance == null)
            instance = new SubtitleDatabase(context.getApplicationContext());
        return instance;
    }

    private SubtitleDatabase(Context context) {
        super(context, "subtitle.db", 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE IF NOT EXISTS subtitle (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "projectId INTEGER," +
                "clipId INTEGER," +
                "text TEXT," +
                "createdAt DATETIME DEFAULT CURRENT_TIMESTAMP);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        database.execSQL("DROP TABLE IF EXISTS subtitle");
        onCreate(database);
    }
}
