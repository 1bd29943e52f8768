/*
 * Writes a lyric file named "alpha song_alice.lrc" into SystemUtil.LRC_FILEDIR and checks what
 * LrcRead.findLyric builds from it for the title "Alpha Song"; the @After step deletes the file so
 * no later test finds it.
 */
package com.renrelin.musicplayer.mediamusicplayer.util;

import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.entity.Lyric;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LrcReadTest extends AppFixture {
    private File lrc = new File(SystemUtil.LRC_FILEDIR, "alpha song_alice.lrc");

    @After
    public void removeLyric() {
        lrc.delete();
    }

    @Test
    public void readsEveryTimeTagOfALineInTimeOrderAndNullWithoutFile() throws Exception {
        // Starts with a byte-order mark, as many lyric files do.
        write(lrc, ("\uFEFF[00:03.00]verse\n[ar:Alice]\n[00:12.5][01:02.25]chorus\nplain\n[00:07]bridge\n")
                .getBytes("UTF-8"));
        List<Lyric> lyrics = new LrcRead().findLyric("Alpha Song");
        // [00:12.5] gives 12500 ms and [01:02.25] gives 62 s + 250 ms = 62250 ms. A line with two
        // tags yields two entries, while "[ar:Alice]" and "plain" yield none, and the result is
        // ordered by time, so bridge (7000) comes before chorus.
        int[] times = {3000, 7000, 12500, 62250};
        String[] texts = {"verse", "bridge", "chorus", "chorus"};
        assertEquals(times.length, lyrics.size());
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], lyrics.get(i).getLyricTime());
            assertEquals(texts[i], lyrics.get(i).getLyricString());
        }
        // With no file for the title, the result is null rather than an empty list.
        assertNull(new LrcRead().findLyric("Bravo Song"));
    }
}
