/*
 * Singleton helper for kinemix.db at schema version 5, holding the project, source, clip,
 * soundtrack and export tables. Rows link to a project only through plain integer columns, with no
 * foreign-key constraints. Any version change drops every table, including a mediaInfo table if
 * one is present, and then recreates the schema, so all stored data is lost.
 */
package com.lanlaza.app.kinemix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class KinemixDatabase extends DatabaseHelper {

    private final static String TAG = KinemixDatabase.class.getSimpleName();

    private static KinemixDatabase instance = null;

    /**
     * Building the instance with the application context keeps the singleton from holding an
     * Activity. The first call creates and opens the database.
     */
    public static final KinemixDatabase getInstance(Context context) {
        if (instance == null)
            instance = new KinemixDatabase(context.getApplicationContext());
        return instance;
    }

    private KinemixDatabase(Context context) {
        // Raising this version number triggers onUpgrade on the next open, which wipes all project
        // data.
        super(context, "kinemix.db", 5);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // SQLite fills createdAt with the current UTC timestamp when an insert omits it. Volumes
        // default to 50 unless a value is given.
        database.execSQL("CREATE TABLE IF NOT EXISTS project (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "summary TEXT," +       // summary
                "thumb TEXT," +         // thumb path
                "duration INTEGER," +   // duration(ms)
                "videoVol INTEGER DEFAULT 50," +  // video volume('50')
                "audioVol INTEGER DEFAULT 50," +  // audio volume('50')
                "createdAt DATETIME DEFAULT CURRENT_TIMESTAMP);");

        database.execSQL("CREATE TABLE IF NOT EXISTS source (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +          // source path
                "projectId INTEGER);");

        // groupId defaults to -1 when an insert leaves it out.
        database.execSQL("CREATE TABLE IF NOT EXISTS clip (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +            // clip type
                "path TEXT," +            // clip path
                "startTime INTEGER," +    // start time(ms)
                "endTime INTEGER," +      // end time(ms)
                "duration INTEGER," +     // duration
                "groupId INTEGER DEFAULT -1," +     // group id
                "sourceId INTEGER,"
                + "projectId INTEGER);");

        database.execSQL("CREATE TABLE IF NOT EXISTS soundtrack (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "type TEXT," +            // sound type
                "path TEXT," +            // sound path
                "title TEXT," +           // title
                "artist TEXT," +          // artist
                "album TEXT," +           // album
                "duration INTEGER," +     // duration
                "offset INTEGER," +       // offset
                "thumb TEXT,"+            // album thumb
                "projectId INTEGER);");

        database.execSQL("CREATE TABLE IF NOT EXISTS export (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +          // export path
                "proejctId INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The drop order does not matter because no table declares foreign keys.
        db.execSQL("DROP TABLE IF EXISTS project");
        db.execSQL("DROP TABLE IF EXISTS source");
        db.execSQL("DROP TABLE IF EXISTS clip");
        db.execSQL("DROP TABLE IF EXISTS soundtrack");
        db.execSQL("DROP TABLE IF EXISTS export");
        db.execSQL("DROP TABLE IF EXISTS mediaInfo");
        // Rebuilds the current schema on the now-empty database.
        onCreate(db);

    }
}
