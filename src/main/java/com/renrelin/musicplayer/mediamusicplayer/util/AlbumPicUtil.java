package com.renrelin.musicplayer.mediamusicplayer.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;

import java.io.File;
import java.lang.ref.SoftReference;

/**
 * Album art from MediaStore. Bitmaps are handed out as soft references so the system may reclaim
 * them.
 */
public class AlbumPicUtil {

    /** The album's art file path, or null when the album has none. */
    public static String getAlbumArtPath(long albumId) {
        Cursor c = CooApplication.context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"album_art"},
                MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)}, null);
        String path = null;
        if (c != null) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
            c.close();
        }
        return path;
    }

    public static SoftReference<Bitmap> getAlbumBitmap(long albumId) {
        return getSingleBitmap(getAlbumArtPath(albumId));
    }

    /** Null for a null or missing path, or a file that does not decode. */
    public static SoftReference<Bitmap> getSingleBitmap(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap b = BitmapFactory.decodeFile(path);
        return b == null ? null : new SoftReference<Bitmap>(b);
    }
}
