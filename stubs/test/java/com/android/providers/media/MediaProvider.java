/*
 * Stands in for the media content provider with an in-memory SQLite store of audio, album and
 * artist tables. Query, update and delete map one of four external audio uris to a table, and
 * insert looks up artist and album ids by name, creating those rows when missing.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Locale;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

/**
 * Stand-in for Android's MediaStore provider (authority "media"), for tests and the start only:
 * Robolectric has none. Audio rows and albums live in an in-memory SQLite database; rows come from
 * inserts or from the audio files of a folder (addFolder). Album and artist ids are given out by
 * name, as MediaStore does.
 */
public class MediaProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/albums", ALBUMS);
        MATCHER.addURI("media", "external/audio/albums/#", ALBUM_ID);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so its rows are lost with this provider instance,
        // whereas the real provider keeps its database on storage.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
                + " artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, _data TEXT,"
                + " mime_type TEXT, date_added INTEGER, date_modified INTEGER, is_music INTEGER DEFAULT 1,"
                + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0,"
                + " is_ringtone INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT,"
                + " artist_id INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)");
        return true;
    }

    /**
     * Adds every audio file under folder. A file named "Artist - Title.ext" gives its artist and
     * title, others take the title from the name; the album is the folder's name and its art the
     * first image in the folder. Durations are read for the formats Java reads (wav, aiff, au).
     */
    public void addFolder(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        String art = null;
        for (File f : files) {
            if (f.getName().toLowerCase(Locale.US).matches(".*\\.(png|jpe?g)")) {
                art = f.getAbsolutePath();
            }
        }
        for (File f : files) {
            String name = f.getName();
            if (f.isDirectory()) {
                addFolder(f);
            } else if (name.toLowerCase(Locale.US).matches(".*\\.(mp3|wav|ogg|m4a|flac|aac|amr|aiff?|au)")) {
                String base = name.substring(0, name.lastIndexOf('.'));
                int dash = base.indexOf(" - ");
                ContentValues cv = new ContentValues();
                cv.put("title", dash > 0 ? base.substring(dash + 3) : base);
                cv.put("artist", dash > 0 ? base.substring(0, dash) : "<unknown>");
                cv.put("album", folder.getName());
                cv.put("album_art", art);
                cv.put("duration", durationOf(f));
                cv.put("_data", f.getAbsolutePath());
                cv.put("date_added", f.lastModified() / 1000);
                insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
            }
        }
    }

    /** Length in milliseconds, or 0 when Java cannot read the format. */
    public static int durationOf(File f) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(f);
            return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(MATCHER.match(uri)), projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) == ALBUMS) {
            return ContentUris.withAppendedId(uri, db.insert("albums", null, values));
        }
        ContentValues cv = new ContentValues(values);
        String artist = cv.getAsString("artist");
        long artistId = idOf("artists", "artist", artist, new ContentValues());
        ContentValues album = new ContentValues();
        album.put("artist", artist);
        album.put("artist_id", artistId);
        album.put("album_art", cv.getAsString("album_art"));
        cv.remove("album_art");
        cv.put("artist_id", artistId);
        cv.put("album_id", idOf("albums", "album", cv.getAsString("album"), album));
        if (!cv.containsKey("date_added")) {
            cv.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insert("audio", null, cv);
        return id < 0 ? null : ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(MATCHER.match(uri)), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(MATCHER.match(uri)), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the real provider returns the MIME type of a matched audio or
        // album uri.
        return null;
    }

    private static String table(int match) {
        if (match == AUDIO || match == AUDIO_ID) {
            return "audio";
        }
        if (match == ALBUMS || match == ALBUM_ID) {
            return "albums";
        }
        // Only the four external audio uris above are matched, so others such as the internal
        // volume or artists throw here, while the real provider serves them.
        throw new IllegalArgumentException("Unknown uri");
    }

    private static boolean isItem(Uri uri) {
        return MATCHER.match(uri) == AUDIO_ID || MATCHER.match(uri) == ALBUM_ID;
    }

    /** Adds the id of an item uri to the selection, as the first argument. */
    private static String where(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        return selection == null ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    /** The id of the row named name in table, made with the given values when missing. */
    private long idOf(String table, String column, String name, ContentValues values) {
        Cursor c = db.query(table, new String[]{"_id"}, column + " IS ?", new String[]{name}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        values.put(column, name);
        return db.insert(table, null, values);
    }
}
