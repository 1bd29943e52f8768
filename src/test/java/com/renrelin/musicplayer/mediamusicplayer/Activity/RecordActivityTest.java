/*
 * Exercises the record screen opened from the home screen. Each start or resume makes a new
 * tempAudio_ segment file in SystemUtil.RECORD_FILEDIR. Saving joins the segments into one file,
 * deletes them and registers the result in MediaStore under the artist "My recordings"; resetting
 * deletes them. The click helper advances the main looper one second, so timers and delayed posts
 * run before each assertion.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.database.Cursor;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordActivityTest extends AppFixture {

    private RecordActivity open() throws Exception {
        MainActivity main = launch();
        // The record button starts RecordActivity for a result, and the screen is built from that
        // same intent.
        main.findViewById(R.id.record).performClick();
        return Robolectric.buildActivity(RecordActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void click(RecordActivity a, int id) {
        a.findViewById(id).performClick();
        // Runs main-thread work due within the next second, such as the recording time updates.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** The recorder's segments in the order made; the stand-in recorder leaves them empty. */
    private static File[] segments() {
        // If the folder is missing, listFiles returns null and the sort throws, so segments can
        // only be read once the recorder has made the folder.
        File[] files = new File(SystemUtil.RECORD_FILEDIR).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("tempAudio_");
            }
        });
        Arrays.sort(files);
        return files;
    }

    @Test
    public void startPauseResumeSaveJoinsSegmentsIntoOneStoredRecording() throws Exception {
        RecordActivity record = open();
        // The first click starts recording and the second pauses it.
        click(record, R.id.recordStartBtn);
        click(record, R.id.recordStartBtn);
        assertEquals("Recording paused", ShadowToast.getTextOfLatestToast());
        // Tapping the stand-by area resumes, which starts a second segment.
        click(record, R.id.standByLayout);
        File[] parts = segments();
        // Start and resume each made a segment, so two exist.
        assertEquals(2, parts.length);
        // What a device's recorder writes: the 6-byte AMR header, then audio.
        write(parts[0], new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2});
        write(parts[1], new byte[]{'#', '!', 'A', 'M', 'R', '\n', 3, 4});

        click(record, R.id.saveBtn);
        assertEquals("Recording saved", ShadowToast.getTextOfLatestToast());
        // Saving deletes the segment files after joining them.
        assertEquals(0, segments().length);
        // The saved recording is looked up by its artist column; column 2 of the projection is the
        // album.
        Cursor c = record.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "artist", "album"}, "artist = ?", new String[]{"My recordings"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("Music", c.getString(2));
        File saved = new File(c.getString(0));
        c.close();
        // The second segment's header is skipped, so the file holds one header and both parts.
        assertArrayEquals(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3, 4}, Files.readAllBytes(saved.toPath()));
        // After saving, the time display is back at zero.
        assertEquals("00:00", ((TextView) record.findViewById(R.id.recordTime)).getText().toString());
    }

    /** A device's recorder that has had no audio yet: stop() throws, as the platform documents. */
    @Implements(MediaRecorder.class)
    public static class NoAudioYet extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = NoAudioYet.class)
    public void pauseRightAfterStartPauses() throws Exception {
        RecordActivity record = open();
        click(record, R.id.recordStartBtn);
        click(record, R.id.recordStartBtn);
        assertEquals("Recording paused", ShadowToast.getTextOfLatestToast());
        // Resetting after the failed stop must not throw either.
        click(record, R.id.resetBtn);
    }

    @Test
    public void resetDropsTheRecording() throws Exception {
        RecordActivity record = open();
        click(record, R.id.recordStartBtn);
        // Starting alone makes exactly one segment.
        assertEquals(1, segments().length);
        click(record, R.id.resetBtn);
        assertEquals("Recording reset", ShadowToast.getTextOfLatestToast());
        // Reset deletes the segment and zeroes the time display.
        assertEquals(0, segments().length);
        assertEquals("00:00", ((TextView) record.findViewById(R.id.recordTime)).getText().toString());
    }
}
