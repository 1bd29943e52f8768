/*
 * Keeps song lists and their membership in a local SQLite database with two tables. song_list
 * holds names under an autoincrement id, and song_list_music holds (list, song) pairs whose
 * composite key rejects duplicates. init must run before favourites are read, so that row
 * FAVORITE_ID exists and getFavoriteMusicsID has a list to read.
 */
package com.renrelin.musicplayer.mediamusicplayer.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.SongList;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's song lists and the ids of their songs, in SQLite. The favourites are the list with
 * id FAVORITE_ID, made by init(). Each call closes the database when it is done.
 */
public class SongListDao {
    public static final int FAVORITE_ID = 1;
    private Context context;
    private SQLiteOpenHelper helper;

    public SongListDao(Context context) {
        this.context = context;
        // This is version 1 with an empty onUpgrade, so raising the version would change no
        // schema.
        helper = new SQLiteOpenHelper(context, "songlist.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE song_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)");
                // The composite primary key is what lets addMusic's CONFLICT_IGNORE detect a song
                // that is already in the list.
                db.execSQL("CREATE TABLE song_list_music (list_id INTEGER NOT NULL, music_id INTEGER NOT NULL,"
                        + " PRIMARY KEY (list_id, music_id))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** Makes the favourites list when it is missing. */
    public void init() {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The check is on the id, not the name, and the insert uses an explicit _id so that
        // favourites are pinned to FAVORITE_ID.
        Cursor c = db.rawQuery("SELECT _id FROM song_list WHERE _id = ?", new String[]{String.valueOf(FAVORITE_ID)});
        if (!c.moveToFirst()) {
            ContentValues cv = new ContentValues();
            cv.put("_id", FAVORITE_ID);
            // The name is read from the string resource once, when the row is created, so a later
            // locale change leaves the stored name as it was.
            cv.put("name", context.getString(R.string.my_favorite));
            db.insert("song_list", null, cv);
        }
        c.close();
        helper.close();
    }

    /** All lists with their song counts, favourites first. */
    public List<SongList> getAllSongList() {
        List<SongList> lists = new ArrayList<SongList>();
        // LEFT JOIN keeps lists with no songs, and COUNT(m.music_id) counts only joined rows, so
        // such a list reports 0 rather than 1.
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT l._id, l.name, COUNT(m.music_id) FROM song_list l"
                + " LEFT JOIN song_list_music m ON m.list_id = l._id GROUP BY l._id ORDER BY l._id", null);
        while (c.moveToNext()) {
            lists.add(new SongList(c.getInt(0), c.getString(1), c.getInt(2)));
        }
        c.close();
        helper.close();
        return lists;
    }

    public SongList addSongList(String name) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        long id = helper.getWritableDatabase().insert("song_list", null, cv);
        helper.close();
        // The new list starts with 0 songs, and its id is the row id that insert returns.
        return new SongList((int) id, name, 0);
    }

    /** False when the song is already in the list. */
    public boolean addMusic(int listId, int musicId) {
        ContentValues cv = new ContentValues();
        cv.put("list_id", listId);
        cv.put("music_id", musicId);
        long row = helper.getWritableDatabase().insertWithOnConflict("song_list_music", null, cv,
                SQLiteDatabase.CONFLICT_IGNORE);
        helper.close();
        // insertWithOnConflict with CONFLICT_IGNORE returns -1 when the pair already exists, so
        // adding the same song a second time returns false and changes no row.
        return row != -1;
    }

    public void removeMusic(int listId, int musicId) {
        // Deleting a pair that does not exist changes nothing and raises no error.
        helper.getWritableDatabase().delete("song_list_music", "list_id = ? AND music_id = ?",
                new String[]{String.valueOf(listId), String.valueOf(musicId)});
        helper.close();
    }

    /** Ids of the list's songs in the order they were added. */
    public List<Integer> getMusicIds(int listId) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT music_id FROM song_list_music WHERE list_id = ?"
                + " ORDER BY rowid", new String[]{String.valueOf(listId)});
        while (c.moveToNext()) {
            ids.add(c.getInt(0));
        }
        c.close();
        helper.close();
        return ids;
    }

    public List<Integer> getFavoriteMusicsID() {
        return getMusicIds(FAVORITE_ID);
    }
}
