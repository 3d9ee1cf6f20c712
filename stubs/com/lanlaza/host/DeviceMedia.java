// Host stand-in (not app code) for the device's media store and media player data. install() registers a
// content provider under the "media" authority over a folder of files: its video and audio tables (an
// in-memory SQLite database, so the app's selections and sort orders run as written) hold one row per file
// found under the folder, with what MediaProbe reads from it. The rows' content URIs open their files;
// album art is absent. MediaPlayer (Robolectric's shadow) gets each file's duration from the file.
package com.lanlaza.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

public class DeviceMedia extends ContentProvider {
    private static DeviceMedia current;
    private SQLiteDatabase db;

    /** Registers the media store over mediaDir (empty when null) and the player's file data. */
    public static DeviceMedia install(Context context, File mediaDir) {
        DeviceMedia provider = new DeviceMedia();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        info.exported = true;
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        current = provider;
        if (mediaDir != null) {
            provider.scan(mediaDir);
        }
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                MediaProbe probe = MediaProbe.of(new File(String.valueOf(pathOf(Uri.parse(name(source))))));
                return probe == null || !probe.iso ? null : new ShadowMediaPlayer.MediaInfo((int) probe.durationMs, 0);
            }
        });
        return provider;
    }

    /** Adds the file, or every file under the folder, to the store; returns the last row's URI. */
    public Uri scan(File file) {
        Uri uri = null;
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            Arrays.sort(files);
            for (File f : files) {
                Uri added = scan(f);
                uri = added != null ? added : uri;
            }
            return uri;
        }
        MediaProbe probe = MediaProbe.of(file);
        if (probe == null || !(probe.mime.startsWith("video/") || probe.mime.startsWith("audio/"))) {
            return null;
        }
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, probe.title != null ? probe.title
                : name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, probe.mime);
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.DURATION, probe.durationMs);
        String album = probe.album != null ? probe.album : file.getParentFile().getName();
        boolean video = probe.mime.startsWith("video/");
        if (video) {
            values.put(MediaStore.Video.VideoColumns.ALBUM, album);
            values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, album);
            values.put(MediaStore.MediaColumns.WIDTH, probe.width);
            values.put(MediaStore.MediaColumns.HEIGHT, probe.height);
            values.put(MediaStore.Video.VideoColumns.RESOLUTION, probe.width + "x" + probe.height);
        } else {
            values.put(MediaStore.Audio.AudioColumns.ALBUM, album);
            // album_id is derived from the album name's hash code here, where the device's media
            // store numbers albums in its own albums table.
            values.put(MediaStore.Audio.AudioColumns.ALBUM_ID, Math.abs(album.hashCode()));
            values.put(MediaStore.Audio.AudioColumns.ARTIST, probe.artist != null ? probe.artist : MediaStore.UNKNOWN_STRING);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        }
        return insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The store that install() registered last, or null. */
    public static DeviceMedia current() {
        return current;
    }

    /** The file path of a media store row, file URI or plain path. */
    static String pathOf(Uri uri) {
        if (!"content".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (current == null) {
            return null;
        }
        try (Cursor c = current.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String name(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return (String) field.get(source);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, duration INTEGER, album TEXT, ";
        db.execSQL("CREATE TABLE video (" + common + "description TEXT, bucket_display_name TEXT, width INTEGER,"
                + " height INTEGER, resolution TEXT)");
        db.execSQL("CREATE TABLE audio (" + common + "artist TEXT, album_id INTEGER, is_music INTEGER DEFAULT 0)");
        return true;
    }

    /** For content://media/external/{video|audio}/media[/id]: the table, the selection and its args. */
    private static Object[] target(Uri uri, String selection, String[] args) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"media".equals(segments.get(2))
                || !("video".equals(segments.get(1)) || "audio".equals(segments.get(1)))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (segments.size() > 3) {
            selection = "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
            String[] all = new String[1 + (args == null ? 0 : args.length)];
            all[0] = segments.get(3);
            if (args != null) {
                System.arraycopy(args, 0, all, 1, args.length);
            }
            args = all;
        }
        return new Object[]{segments.get(1), selection, args};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Object[] t = target(uri, selection, selectionArgs);
        Cursor cursor = db.query((String) t[0], projection, (String) t[1], (String[]) t[2], null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** A row's MIME type, as the phone's media store answers it. */
    @Override
    public String getType(Uri uri) {
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            // A collection URI answers null here, where the device's media provider gives a
            // vnd.android.cursor.dir type for it.
            return uri.getPathSegments().size() > 3 && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert((String) target(uri, null, null)[0], null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The app neither deletes nor updates media rows. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is removed and 0 is always returned, where the device's media store deletes the
        // matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Rows are never changed and 0 is always returned, where the device's media store applies
        // the given values.
        return 0;
    }

    /** A row's file; album art and anything else is absent. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Album art always ends in FileNotFoundException here, even for a file with embedded art
        // that the device's media store would extract and serve.
        String path = uri.getPathSegments().contains("albumart") ? null : pathOf(uri);
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
