/*
 * Exercises the scan screen, which copies .lrc lyric files found beside library songs into
 * SystemUtil.LRC_FILEDIR under lower-cased names. It records every song id it has tried as a
 * comma-separated list in MusicPreference and skips those ids on later scans. The @After hook
 * empties the lyric folder so copied files do not leak into other tests.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.os.Looper;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanMusicActivityTest extends AppFixture {

    @After
    public void removeLyrics() {
        // listFiles returns null if the folder was never made, and the loop would then throw.
        for (File f : new File(SystemUtil.LRC_FILEDIR).listFiles()) {
            f.delete();
        }
    }

    private String scan(ScanMusicActivity scan) throws Exception {
        // The click starts the scan; drain waits for its background work and idleFor runs the
        // delayed screen update.
        scan.findViewById(R.id.scanLayout).performClick();
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // The added count shown on screen is the number of lyric files copied in that scan.
        return ((TextView) scan.findViewById(R.id.addNum)).getText().toString();
    }

    @Test
    public void scanCopiesLyricsBesideSongsAndSkipsSongsAlreadyTried() throws Exception {
        launch();
        // An id tried before that holds others' digits (12) hides neither song 1 nor song 2.
        new MusicPreference(RuntimeEnvironment.getApplication()).saveInitLyricMusicID("12,");
        write(new File(folderA, "Alpha Song_Alice.lrc"), "[00:01.00]la".getBytes("UTF-8"));
        ScanMusicActivity scan = Robolectric.buildActivity(ScanMusicActivity.class).setup().get();
        // The library holds four songs.
        assertEquals("4", ((TextView) scan.findViewById(R.id.localNum)).getText().toString());

        // Only Alpha Song has a lyric beside it, so one file is copied.
        assertEquals("1", scan(scan));
        // The copy's name is the song's lyric name in lower case.
        assertTrue(new File(SystemUtil.LRC_FILEDIR, "alpha song_alice.lrc").isFile());
        // All four song ids are appended after the saved "12,", including the two whose songs had
        // no lyric.
        assertEquals("12,1,2,3,4,", new MusicPreference(scan).getInitLyricMusicID());

        // A lyric that appears beside a song tried before is not looked for again.
        write(new File(folderB, "Bravo Song_Bob.lrc"), "[00:01.00]la".getBytes("UTF-8"));
        // Song 2 is already in the tried list, so its new lyric is skipped and nothing is added.
        assertEquals("0", scan(scan));
    }
}
