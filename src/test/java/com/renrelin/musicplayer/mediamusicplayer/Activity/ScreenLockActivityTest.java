/*
 * Checks when the lock screen opens on ACTION_SCREEN_OFF and what it shows once open. It opens
 * only while music plays, the "lock_screen_opened" setting is true and SystemUtil.LockActFinished
 * is true. Once open, it shows the clock, date, weekday and current song, follows the lyric line
 * through ColorfulLyricView's private index field, and drives the shared player. The lrc field
 * names the lyric file the screen reads for Alpha Song, and the @After hook deletes it.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.view.ColorfulLyricView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenLockActivityTest extends AppFixture {
    /**
     * The name is the lower-cased title and the artist as written, joined by an underscore.
     */
    private File lrc = new File(SystemUtil.LRC_FILEDIR, "alpha song_Alice.lrc");

    @After
    public void removeLyric() {
        lrc.delete();
    }

    private static Intent screenOff() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the next activity the application started, or null if the broadcast started
        // none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void screenOffOpensLockScreenOnlyWhilePlayingWithItEnabled() throws Exception {
        launch();
        // Clears what the launch started, so screenOff sees only what the broadcast started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        send("PLAY");
        // Playing, but the setting is still off, so nothing opens.
        assertNull(screenOff());
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences_settings", 0).edit()
                .putBoolean("lock_screen_opened", true).commit();
        SystemUtil.LockActFinished = false;
        // Setting on, but LockActFinished is false, so nothing opens.
        assertNull(screenOff());
        SystemUtil.LockActFinished = true;
        send("PAUSE");
        // Setting on and the flag true, but paused, so nothing opens.
        assertNull(screenOff());
        send("PLAY");
        Intent lock = screenOff();
        assertEquals(ScreenLockActivity.class.getName(), lock.getComponent().getClassName());
        // The start comes from a non-activity context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static int lyricIndex(ScreenLockActivity lock, int position) throws Exception {
        // After the seek, 300 ms of main-looper time lets the lyric view update before its private
        // index is read through reflection.
        player().seekTo(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Field index = ColorfulLyricView.class.getDeclaredField("index");
        index.setAccessible(true);
        return index.getInt(lock.findViewById(R.id.playLyricView));
    }

    private static String text(ScreenLockActivity lock, int id) {
        return ((TextView) lock.findViewById(id)).getText().toString();
    }

    @Test
    public void lockScreenShowsTimeAndSongFollowsLyricAndControlsPlayer() throws Exception {
        // The device clock reads the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Three timed lines at 5 s, 10 s and 20 s, after a title tag.
        write(lrc, "[ti:Alpha]\n[00:05.00]one\n[00:10.00]two\n[00:20.00]three\n".getBytes("UTF-8"));
        launch();
        send("PLAY");
        ScreenLockActivity lock = Robolectric.buildActivity(ScreenLockActivity.class).setup().get();
        Date now = new Date(ShadowSystem.currentTimeMillis());
        assertEquals(new SimpleDateFormat("HH:mm", Locale.US).format(now), text(lock, R.id.time));
        assertEquals(new SimpleDateFormat("MM-dd", Locale.US).format(now), text(lock, R.id.date));
        // DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives a 0-based index into the
        // weeks array.
        assertEquals(lock.getResources().getStringArray(R.array.weeks)[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                text(lock, R.id.week));
        assertEquals("Alpha Song", text(lock, R.id.songName));
        assertEquals("Alice", text(lock, R.id.artistName));

        lock.findViewById(R.id.playBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player().isPlaying());
        // Paused, so the position is where the seek put it whatever the test host's clock does.
        // Before the first line, between lines, after the last, and on a line's time.
        assertEquals(0, lyricIndex(lock, 2000));
        // The index is the last line whose time is at or before the position, with 0 before the
        // first line. So 15000 gives 1, 25000 gives 2, and exactly 10000 gives 1.
        assertEquals(1, lyricIndex(lock, 15000));
        assertEquals(2, lyricIndex(lock, 25000));
        assertEquals(1, lyricIndex(lock, 10000));

        lock.findViewById(R.id.nextBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next starts playing even from a pause.
        assertTrue(player().isPlaying());
        assertEquals("Bravo Song", text(lock, R.id.songName));
        lock.findViewById(R.id.previousBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Previous from Bravo Song at index 1 returns to index 0.
        assertEquals(0, CooApplication.currentPosition);
        assertEquals("Alpha Song", text(lock, R.id.songName));
    }
}
