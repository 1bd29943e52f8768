/*
 * Drives the music service through the fixture's send() actions and checks Robolectric's
 * MediaPlayer shadow together with the broadcasts the service sends back. sent() reads and then
 * clears the application's broadcast log, so each call sees only what was broadcast since the
 * previous one; a bare sent() call throws away earlier output before a check. Idling the main
 * looper stands in for time passing, which is what lets songs complete and the progress ticks
 * fire.
 */
package com.renrelin.musicplayer.mediamusicplayer.service;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MusicPlayServiceTest extends AppFixture {

    /** Last parts of the actions broadcast since the previous call. */
    static List<String> sent() {
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps the text after the last dot, e.g. an action ending in ".PLAY_CHANGED" gives
            // "PLAY_CHANGED"; an action with no dot is kept whole, because lastIndexOf returns -1.
            actions.add(i.getAction().substring(i.getAction().lastIndexOf('.') + 1));
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        return actions;
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void firstPlayResumesSavedSongThenControlsDriveThePlayer() throws Exception {
        MusicPreference pref = new MusicPreference(RuntimeEnvironment.getApplication());
        pref.savePosition(1);
        pref.saveProgress(50000);
        // The process starts and reads what the last exit saved.
        RuntimeEnvironment.getApplication().onCreate();
        launch();
        sent();
        // The player's position moves with the clock, so pos is bounded by 50000 plus the uptime
        // that has passed: with 3 ms elapsed it must lie in 50000..50003. This shows the saved
        // progress was restored rather than playback starting at 0.
        long before = SystemClock.uptimeMillis();
        send("PLAY");
        int pos = player().getCurrentPosition();
        assertTrue(player().isPlaying());
        assertEquals(180000, player().getDuration());
        assertTrue(pos >= 50000 && pos <= 50000 + SystemClock.uptimeMillis() - before);
        List<String> actions = sent();
        assertTrue(actions.contains("PAUSE_START"));
        // Resuming the saved song sends no title update, while a NEXT and a PLAY after STOP both
        // do (see below).
        assertFalse(actions.contains("UPDATE_TITLE"));

        send("PAUSE");
        assertEquals(State.PAUSED, shadowOf(player()).getState());
        send("NEXT");
        assertEquals(2, CooApplication.currentPosition);
        assertEquals(150000, player().getDuration());
        assertTrue(player().isPlaying());
        assertTrue(sent().contains("UPDATE_TITLE"));
        send("NEXT");
        send("NEXT");
        // From index 2, NEXT gives 3 and a second NEXT wraps to 0; PREVIOUS from 0 wraps back to
        // 3, so the queue here holds four songs.
        assertEquals(0, CooApplication.currentPosition);
        send("PREVIOUS");
        assertEquals(3, CooApplication.currentPosition);
        assertEquals(120000, player().getDuration());

        send("STOP");
        assertEquals(State.STOPPED, shadowOf(player()).getState());
        sent();
        send("PLAY");
        assertTrue(player().isPlaying());
        assertTrue(sent().contains("UPDATE_TITLE"));
        send("NO_MUSIC");
        assertEquals(State.IDLE, shadowOf(player()).getState());
    }

    /** Plays the song at index in the given mode, lets it run to its end and returns the new index. */
    private static int complete(int mode, int index) {
        CooApplication.playMode = mode;
        CooApplication.currentPosition = index;
        send("STOP");
        send("PLAY");
        player().seekTo(player().getDuration() - 100);
        idleFor(1000);
        return CooApplication.currentPosition;
    }

    @Test
    public void completionFollowsPlayMode() throws Exception {
        launch();
        // Mode 1 moves 1 to 2 and keeps playing, but at index 3 it stays and stops; mode 2 wraps 3
        // to 0; mode 3 replays index 2, and a position under 100000 shows it restarted rather than
        // sitting at the end.
        assertEquals(2, complete(1, 1));
        assertTrue(player().isPlaying());
        assertEquals(3, complete(1, 3));
        assertEquals(State.STOPPED, shadowOf(player()).getState());
        assertEquals(0, complete(2, 3));
        assertTrue(player().isPlaying());
        assertEquals(2, complete(3, 2));
        assertTrue(player().isPlaying() && player().getCurrentPosition() < 100000);
        // Random: some song is not the one after the last.
        boolean jumped = false;
        // Twelve completions in mode 4, each started where the last one landed; a single result
        // differing from (last + 1) % 4 shows the choice is not plain sequential order.
        for (int i = 0, last = 0; i < 12; i++) {
            int next = complete(4, last);
            jumped |= next != (last + 1) % 4;
            last = next;
        }
        assertTrue(jumped);
    }

    @Test
    public void playChangedTicksAboutEverySecondWhilePlaying() throws Exception {
        launch();
        send("PLAY");
        sent();
        // A tick each one-second step. The test host's clock may leap ahead within a step (after
        // an animation starts), which brings at most one late tick more.
        int ticks = 0;
        for (int i = 0; i < 3; i++) {
            idleFor(1000);
            int step = Collections.frequency(sent(), "PLAY_CHANGED");
            assertTrue(step >= 1);
            ticks += step;
        }
        assertTrue(ticks == 3 || ticks == 4);
        send("PAUSE");
        sent();
        // Once paused, three seconds of idling must bring no progress tick.
        idleFor(3000);
        assertFalse(sent().contains("PLAY_CHANGED"));
    }

    @Test
    public void widgetPlayWithNoServiceStartsItWithPlayAndItLoadsTheSavedQueue() throws Exception {
        // The last exit saved the queue [Delta, Charlie, Alpha] with Charlie current; the process
        // was then started by the widget: no queue, no service.
        MusicPreference pref = new MusicPreference(RuntimeEnvironment.getApplication());
        pref.saveMusicLists("4,3,1,");
        pref.savePosition(1);
        RuntimeEnvironment.getApplication().onCreate();
        send("PLAY");
        // With no service running, PLAY is expected to start one, and that start intent must carry
        // withPlay set to true.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("withPlay", false));
        // The test creates the service from that very intent and delivers it as start id 1, then
        // idles the main looper so the queue loads and playback begins.
        Robolectric.buildService(MusicPlayService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // All four songs are known, while the queue holds only the three ids saved in "4,3,1,".
        assertEquals(4, CooApplication.allMusicList.size());
        assertEquals(3, CooApplication.musicList.size());
        assertEquals("Charlie Song", CooApplication.getCurrentMusic().getTitle());
        assertTrue(player().isPlaying());
        assertEquals(150000, player().getDuration());
        assertTrue(sent().contains("UPDATE_TITLE"));
    }
}
