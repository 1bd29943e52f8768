package com.renrelin.musicplayer.mediamusicplayer.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds a song's lyric file beside it and copies it into the app's lyric folder. getLrcFile keeps
 * the found path until setLyricPath copies it.
 */
public class LrcFileUtil {
    private static String lyricPath;
    private static String lyricName;

    /** Looks in dir for name + ".lrc", ignoring case. */
    public static void getLrcFile(File dir, String name) {
        lyricPath = null;
        lyricName = name;
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isFile() && f.getName().equalsIgnoreCase(name + ".lrc")) {
                lyricPath = f.getAbsolutePath();
                return;
            }
        }
    }

    public static String getLyricPath() {
        return lyricPath;
    }

    /** Copies the found file to LRC_FILEDIR as name.lrc, then forgets it. */
    public static void setLyricPath() {
        if (lyricPath == null) {
            return;
        }
        File dir = new File(SystemUtil.LRC_FILEDIR);
        dir.mkdirs();
        try {
            InputStream in = new FileInputStream(lyricPath);
            OutputStream out = new FileOutputStream(new File(dir, lyricName + ".lrc"));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        lyricPath = null;
    }
}
