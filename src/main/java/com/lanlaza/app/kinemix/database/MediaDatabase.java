/*
 * Singleton helper for media.db at version 1, with a single mediaInfo table that stores media
 * properties per path: duration, resolution, format type, and track counts with their related
 * values. Any upgrade drops the table and recreates it, discarding the stored rows.
 */
package com.lanlaza.app.kinemix.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class MediaDatabase extends DatabaseHelper {

    private static MediaDatabase instance = null;

    public static final MediaDatabase getInstance(Context context) {

        if (instance == null)
            instance = new MediaDatabase(context.getApplicationContext());
        return instance;

    }

    private MediaDatabase(Context context) {
        super(context, "media.db", 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        // The two BLOB columns hold raw bytes. createdAt is filled with the current UTC timestamp
        // when an insert leaves it out.
        database.execSQL("CREATE TABLE IF NOT EXISTS mediaInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "path TEXT," +                      // path
                "duration INTEGER," +               // duration(ms)
                "resolution TEXT," +                // resolution ('1920x1080')
                "mediaFormatType INTEGER," +        // media format type
                "videoTrackCount INTEGER," +        // video track count
                "videoTrackOTI INTEGER," +          // video OTI
                "videoTrackDSI BLOB," +             // video DSI
                "audioTrackCount INTEGER," +        // audio track count
                "audioTrackOTI INTEGER," +          // audio OTI
                "audioTrackDST BLOB," +             // audio DST
                "createdAt DATETIME DEFAULT CURRENT_TIMESTAMP);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        // Dropping first and then calling onCreate yields an empty table with the current columns.
        database.execSQL("DROP TABLE IF EXISTS mediaInfo");
        onCreate(database);

    }


}
