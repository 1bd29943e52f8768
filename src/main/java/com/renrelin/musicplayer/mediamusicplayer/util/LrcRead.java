package com.renrelin.musicplayer.mediamusicplayer.util;

import com.renrelin.musicplayer.mediamusicplayer.entity.Lyric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the lyric of a song from LRC_FILEDIR, where the scan stores them as "title_artist.lrc".
 */
public class LrcRead {
    private static final Pattern TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:\\.(\\d+))?\\]");

    /** The timed lines of the song's lyric in time order, or null when it has none. */
    public List<Lyric> findLyric(String title) {
        File[] files = new File(SystemUtil.LRC_FILEDIR).listFiles();
        if (files == null || title == null) {
            return null;
        }
        String prefix = title.toLowerCase(Locale.US) + "_";
        for (File f : files) {
            if (f.getName().startsWith(prefix)) {
                return read(f);
            }
        }
        return null;
    }

    private List<Lyric> read(File file) {
        List<Lyric> lyrics = new ArrayList<Lyric>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // A byte-order mark at the start of the file would hide the first tag.
                line = line.replace("\uFEFF", "");
                // A line may carry several time tags: "[00:12.50][01:30.00]text".
                Matcher m = TAG.matcher(line);
                List<Integer> times = new ArrayList<Integer>();
                int end = 0;
                while (m.find() && m.start() == end) {
                    String fraction = m.group(3) == null ? "0" : (m.group(3) + "00").substring(0, 3);
                    times.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000
                            + Integer.parseInt(fraction));
                    end = m.end();
                }
                for (int time : times) {
                    lyrics.add(new Lyric(time, line.substring(end).trim()));
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Collections.sort(lyrics, new Comparator<Lyric>() {
            @Override
            public int compare(Lyric a, Lyric b) {
                return a.getLyricTime() - b.getLyricTime();
            }
        });
        return lyrics;
    }
}
