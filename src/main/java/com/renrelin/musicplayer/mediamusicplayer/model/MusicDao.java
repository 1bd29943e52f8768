/*
 * Queries MediaStore audio rows into Music objects and writes title edits, artist edits and
 * deletions back through the content resolver. The static helpers work on a list that is already
 * loaded. groupArtists and groupAlbums share sortedGroups to bucket songs by id and order the
 * buckets, groupFolders counts songs per parent directory, and songsOf and songsOfFolder filter by
 * those same keys. buildSections turns the letters of a sorted list into index sections.
 */
package com.renrelin.musicplayer.mediamusicplayer.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.renrelin.musicplayer.mediamusicplayer.entity.Album;
import com.renrelin.musicplayer.mediamusicplayer.entity.Artist;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.entity.MusicFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The songs of MediaStore, and the grouping of a song list into artists, albums and folders.
 */
public class MusicDao {
    /**
     * The column order fixes the cursor indices used in getAllMusic, from 0 for the id to 7 for
     * the file path, so reordering it means changing those get calls.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
    private Context context;

    public MusicDao(Context context) {
        this.context = context;
    }

    /** All music rows, flagged when their id is in favouriteIds; null when the query gives no cursor. */
    public List<Music> getAllMusic(List<Integer> favouriteIds) {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        if (c == null) {
            return null;
        }
        List<Music> musics = new ArrayList<Music>();
        while (c.moveToNext()) {
            Music m = new Music(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
                    c.getInt(5), c.getInt(6), c.getString(7));
            // A null favouriteIds list marks no song as favourite, and List.contains scans
            // linearly, so the cost grows with songs times favourites.
            m.setFavorite(favouriteIds != null && favouriteIds.contains(m.getId()));
            musics.add(m);
        }
        c.close();
        return musics;
    }

    /** Ids of the 50 songs added last, newest first. */
    public int[] getRecentAddMusicIds() {
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return null;
        }
        // The array size is capped at 50, so 12 rows give 12 ids and 300 rows give 50.
        int[] ids = new int[Math.min(50, c.getCount())];
        for (int i = 0; i < ids.length && c.moveToNext(); i++) {
            ids[i] = c.getInt(0);
        }
        c.close();
        return ids;
    }

    /** Saves the song's title and artist. */
    public boolean update(Music music) {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Audio.Media.TITLE, music.getTitle());
        cv.put(MediaStore.Audio.Media.ARTIST, music.getArtist());
        // The song is matched by its id-based content uri, and the method returns true when at
        // least one row changed.
        return context.getContentResolver().update(uri(music), cv, null, null) > 0;
    }

    /** Removes the song's row and its file. */
    public boolean delete(Music music) {
        // The MediaStore row is removed first and then the file at the song's data path, and the
        // result reflects only the row count.
        int rows = context.getContentResolver().delete(uri(music), null, null);
        new File(music.getData()).delete();
        return rows > 0;
    }

    private static android.net.Uri uri(Music music) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
    }

    /** First character upper-cased when it is A-Z, else "#". */
    public static String getSortLetter(String name) {
        // Null or empty names become "#", and Locale.US keeps upper-casing independent of the
        // device locale. For example, "beatles" gives "B", "1999" gives "#" and "Ängel" gives "#"
        // because "Ä" is outside A-Z.
        String s = name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.US);
        return s.matches("[A-Z]") ? s : "#";
    }

    public static List<Artist> groupArtists(List<Music> musics) {
        List<Artist> artists = new ArrayList<Artist>();
        // Groups are keyed by artist id. The first song of each group supplies the id, name and
        // letter, and the group size is the song count.
        for (List<Music> g : sortedGroups(musics, false)) {
            Music m = g.get(0);
            artists.add(new Artist(m.getArtistId(), m.getArtist(), g.size(), getSortLetter(m.getArtist())));
        }
        return artists;
    }

    public static List<Album> groupAlbums(List<Music> musics) {
        List<Album> albums = new ArrayList<Album>();
        for (List<Music> g : sortedGroups(musics, true)) {
            Music m = g.get(0);
            albums.add(new Album(m.getAlbumId(), m.getAlbum(), g.size(), getSortLetter(m.getAlbum())));
        }
        return albums;
    }

    /** Folders by the parent of each song's file, in the order first met. */
    public static List<MusicFolder> groupFolders(List<Music> musics) {
        // LinkedHashMap keeps folders in the order first met in musics, so songs in /a, /b and /a
        // give [a:2, b:1].
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        for (Music m : musics) {
            String path = folderOf(m);
            Integer n = counts.get(path);
            counts.put(path, n == null ? 1 : n + 1);
        }
        List<MusicFolder> folders = new ArrayList<MusicFolder>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            folders.add(new MusicFolder(new File(e.getKey()).getName(), e.getKey(), e.getValue()));
        }
        return folders;
    }

    /** The songs of one album (byAlbum) or one artist. */
    public static List<Music> songsOf(List<Music> musics, int id, boolean byAlbum) {
        List<Music> songs = new ArrayList<Music>();
        for (Music m : musics) {
            // Only the chosen id is compared, so songs with the same name but different ids are
            // not matched.
            if ((byAlbum ? m.getAlbumId() : m.getArtistId()) == id) {
                songs.add(m);
            }
        }
        return songs;
    }

    public static List<Music> songsOfFolder(List<Music> musics, String path) {
        List<Music> songs = new ArrayList<Music>();
        for (Music m : musics) {
            // The same folderOf as groupFolders is used, so a path taken from MusicFolder.getPath
            // matches exactly.
            if (folderOf(m).equals(path)) {
                songs.add(m);
            }
        }
        return songs;
    }

    /**
     * Fills sections with the distinct letters of a sorted list and positions with the first row
     * of each.
     */
    public static void buildSections(List<String> sortLetters, List<String> sections, List<Integer> positions) {
        // The input must already be grouped by letter. ["A","A","B","#"] gives sections [A,B,#]
        // and positions [0,2,3], while a letter that repeats later keeps only its first position.
        for (int i = 0; i < sortLetters.size(); i++) {
            if (!sections.contains(sortLetters.get(i))) {
                sections.add(sortLetters.get(i));
                positions.add(i);
            }
        }
    }

    /**
     * Songs grouped by album id (byAlbum) or artist id, sorted by sort letter, "#" last, then by
     * name ignoring case.
     */
    private static List<List<Music>> sortedGroups(List<Music> musics, final boolean byAlbum) {
        // Keyed by id, so two artists or albums with the same name but different ids stay separate
        // groups.
        Map<Integer, List<Music>> groups = new LinkedHashMap<Integer, List<Music>>();
        for (Music m : musics) {
            int key = byAlbum ? m.getAlbumId() : m.getArtistId();
            List<Music> g = groups.get(key);
            if (g == null) {
                g = new ArrayList<Music>();
                groups.put(key, g);
            }
            g.add(m);
        }
        // No group is empty, because a group is created only when a song is added to it, which
        // makes get(0) in the comparator always valid.
        List<List<Music>> sorted = new ArrayList<List<Music>>(groups.values());
        Collections.sort(sorted, new Comparator<List<Music>>() {
            @Override
            public int compare(List<Music> a, List<Music> b) {
                String nameA = byAlbum ? a.get(0).getAlbum() : a.get(0).getArtist();
                String nameB = byAlbum ? b.get(0).getAlbum() : b.get(0).getArtist();
                String letterA = getSortLetter(nameA);
                String letterB = getSortLetter(nameB);
                if (!letterA.equals(letterB)) {
                    // "#" sorts after every letter, and otherwise letters compare alphabetically,
                    // so "Zed" comes before "99" and "Abba" before "Bach".
                    return letterA.equals("#") ? 1 : letterB.equals("#") ? -1 : letterA.compareTo(letterB);
                }
                // A tie on the letter is broken by name ignoring case, with a null name treated as
                // empty, so "abba" comes before "ABC".
                return String.CASE_INSENSITIVE_ORDER.compare(nameA == null ? "" : nameA, nameB == null ? "" : nameB);
            }
        });
        return sorted;
    }

    private static String folderOf(Music m) {
        // Gives the parent directory of the song's file path, or null when the path has no parent.
        return new File(m.getFolderPath()).getParent();
    }
}
