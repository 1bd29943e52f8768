/*
 * Exercises the player screen reached from the home screen's play bar, driving its buttons, seek
 * bar, list panel rows, mode button and favourite buttons. Each test checks the screen's views
 * together with the shared static state in CooApplication (musicList, currentPosition, playMode)
 * and the shared MediaPlayer. Every test must call openFromPlayBar first, because it fills the
 * main and request fields that later steps use to feed the player's result back to the home
 * screen. The four songs and their durations come from AppFixture's library, so the names, times
 * and ids asserted here follow from that setup.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlayMusicActivityTest extends ScreenFixture {
    /**
     * Set by openFromPlayBar; it stays null until that runs.
     */
    private MainActivity main;
    /**
     * Kept so a test can hand the player's result back to main against the same request, as
     * modeButtonCycles… does.
     */
    private ShadowActivity.IntentForResult request;

    /** Opens the player from the home screen's play bar. */
    private PlayMusicActivity openFromPlayBar() throws Exception {
        main = launch();
        click(main.findViewById(R.id.playBottom));
        request = shadowOf(main).getNextStartedActivityForResult();
        // The tests later check that the player returns this same code when it is left with back.
        assertEquals(101, request.requestCode);
        // follow checks that the intent targets PlayMusicActivity, builds it through setup and
        // drains background work before returning.
        return follow(request.intent, PlayMusicActivity.class);
    }

    private static String text(PlayMusicActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The resource the album art came from, -1 for a decoded bitmap. */
    private static int art(PlayMusicActivity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.albumIma)).getDrawable()).getCreatedFromResId();
    }

    /** Shows the list panel and returns row i. */
    private static View row(PlayMusicActivity a, int i) {
        RecyclerView list = (RecyclerView) a.findViewById(R.id.playList);
        // The button is clicked only while the list is hidden, so calling row twice does not click
        // it a second time.
        if (list.getVisibility() != View.VISIBLE) {
            click(a.findViewById(R.id.playListBtn));
        }
        // findViewByPosition gives null for a row that is not laid out, and callers would then
        // fail on findViewById.
        return list.getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void playerShowsAndDrivesTheSongThenReturns101() throws Exception {
        PlayMusicActivity play = openFromPlayBar();
        assertEquals("Alpha Song", text(play, R.id.songName));
        assertEquals("Alice", text(play, R.id.artistName));
        // Alpha Song lasts 200000 ms, which is 200 s or 3 min 20 s, so it shows as 03:20.
        assertEquals("03:20", text(play, R.id.totalTime));
        // Alpha Song sits in folderA, whose album has a cover file, so its art is a decoded
        // bitmap.
        assertEquals(-1, art(play));

        click(play.findViewById(R.id.playBtn));
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.home_button11_2_selector, background(play.findViewById(R.id.playBtn)));
        click(play.findViewById(R.id.nextBtn));
        assertEquals("Bravo Song", text(play, R.id.songName));
        // Draining lets background work finish before the art is read; Bravo Song's folder has no
        // cover, so the default resource shows.
        drain();
        assertEquals(R.drawable.default_album_identify, art(play));
        click(play.findViewById(R.id.previousBtn));
        assertEquals("Alpha Song", text(play, R.id.songName));

        click(play.findViewById(R.id.playBtn));
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.home_button11_bg, background(play.findViewById(R.id.playBtn)));
        // Paused, the player stays where the seek put it whatever the test host's clock does.
        SeekBar seek = (SeekBar) play.findViewById(R.id.seekBar);
        drag(seek, 0.5f);
        // Half of the 200000 ms song is about 100000; the band allows for padding and rounding in
        // drag's touch position.
        assertTrue(seek.getProgress() > 90000 && seek.getProgress() < 110000);
        // The bar's progress and the player's position are both in milliseconds and match after a
        // drag.
        assertEquals(seek.getProgress(), player().getCurrentPosition());

        // Row 2 is Charlie Song; clicking a row starts that song.
        click(row(play, 2));
        assertTrue(player().isPlaying());
        assertEquals("Charlie Song", text(play, R.id.songName));
        // Deleting Alpha Song at index 0 while index 2 plays shrinks the list from 4 to 3 and
        // moves currentPosition from 2 to 1. The same song stays current and keeps playing.
        click(row(play, 0).findViewById(R.id.musicDelete));
        assertEquals(3, CooApplication.musicList.size());
        assertEquals(1, CooApplication.currentPosition);
        assertEquals("Alpha Song removed from the play list", ShadowToast.getTextOfLatestToast());
        assertTrue(player().isPlaying());

        play.onBackPressed();
        // Back sets result code 101, the code the home screen asked with.
        assertEquals(101, shadowOf(play).getResultCode());
        assertTrue(play.isFinishing());
    }

    @Test
    public void removingTheCurrentSongStopsItAndAnEmptyListResetsThePlayer() throws Exception {
        PlayMusicActivity play = openFromPlayBar();
        // Row 3 is Delta Song, the last of the four.
        click(row(play, 3));
        assertTrue(player().isPlaying());
        click(row(play, 3).findViewById(R.id.musicDelete));
        // Removing the song that is playing stops playback and puts Alpha Song at index 0 in its
        // place, paused.
        assertFalse(player().isPlaying());
        assertEquals(0, CooApplication.currentPosition);
        assertEquals("Alpha Song", text(play, R.id.songName));
        assertEquals(R.drawable.home_button11_bg, background(play.findViewById(R.id.playBtn)));
        // Each removal of row 0 shifts the rest up, so three clicks empty the three songs left.
        for (int i = 0; i < 3; i++) {
            click(row(play, 0).findViewById(R.id.musicDelete));
        }
        assertEquals(0, CooApplication.musicList.size());
        assertEquals("No music", text(play, R.id.songName));
        // With nothing left to play, the player is reset to IDLE rather than just paused.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
    }

    @Test
    public void modeButtonCyclesAndSavesTheModeWhichHomeShowsOnReturn() throws Exception {
        PlayMusicActivity play = openFromPlayBar();
        View mode = play.findViewById(R.id.playModeBtn);
        assertEquals(R.drawable.home_icon06_selector, background(mode));
        // Modes run 1, 2, 3, 4 and back to 1; starting from mode 1, five clicks give 2, 3, 4, 1,
        // 2.
        int[] modes = {2, 3, 4, 1, 2};
        int[] icons = {R.drawable.home_icon07_selector, R.drawable.home_icon08_selector,
                R.drawable.home_icon09_selector, R.drawable.home_icon06_selector, R.drawable.home_icon07_selector};
        for (int i = 0; i < modes.length; i++) {
            click(mode);
            assertEquals(modes[i], CooApplication.playMode);
            // Each click saves the mode at once in MusicPreference as well as in the static field.
            assertEquals(modes[i], new MusicPreference(RuntimeEnvironment.getApplication()).getPlayMode());
            assertEquals(icons[i], background(mode));
        }
        play.onBackPressed();
        // Hands the player's result to main as the framework would on return; draining then lets
        // main refresh its mode label.
        shadowOf(main).receiveResult(request.intent, shadowOf(play).getResultCode(), null);
        drain();
        // The last mode set is 2, which the home screen labels "List cycle".
        assertEquals("List cycle", ((TextView) main.findViewById(R.id.playMode)).getText().toString());
    }

    @Test
    public void favouriteButtonsAddAndRemoveTheSongInFavourites() throws Exception {
        PlayMusicActivity play = openFromPlayBar();
        SongListDao dao = new SongListDao(RuntimeEnvironment.getApplication());
        View fav = play.findViewById(R.id.favoriteBtn);
        click(fav);
        // The main favourite button acts on the current song, Alpha Song, whose id is 1.
        assertEquals(Arrays.asList(1), dao.getFavoriteMusicsID());
        assertTrue(CooApplication.musicList.get(0).isFavorite());
        assertEquals(R.drawable.home_icon05_on, background(fav));
        // A row's favourite button acts on that row's song, here id 2, without changing the
        // current song.
        click(row(play, 1).findViewById(R.id.favoriteBtn));
        assertEquals(Arrays.asList(1, 2), dao.getFavoriteMusicsID());
        assertEquals(R.drawable.home_icon05_on, background(row(play, 1).findViewById(R.id.favoriteBtn)));
        click(fav);
        // A second click on the main button removes id 1 and leaves id 2.
        assertEquals(Arrays.asList(2), dao.getFavoriteMusicsID());
        assertFalse(CooApplication.musicList.get(0).isFavorite());
        assertEquals(R.drawable.home_icon05_2, background(fav));
        play.onBackPressed();
        assertEquals(101, shadowOf(play).getResultCode());
    }

    @Test
    public void onlyAPlayerOpenedFromAPointGrowsFromThere() throws Exception {
        openFromPlayBar();
        // Opening the player from a point passes that point to the new screen, and the screen
        // animates a reveal from it.
        main.addPlayMusicActivity(40f, 300f);
        ShadowActivity.IntentForResult fromPoint = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, fromPoint.requestCode);
        // The reveal runs on the first frames, so it is looked at before the screen is shown.
        assertNotNull(Robolectric.buildActivity(PlayMusicActivity.class, fromPoint.intent).create().get()
                .findViewById(R.id.mainLayout).getAnimation());
        // The play-bar intent carries no point, so the same layout has no animation.
        assertNull(Robolectric.buildActivity(PlayMusicActivity.class, request.intent).create().get()
                .findViewById(R.id.mainLayout).getAnimation());
    }
}
