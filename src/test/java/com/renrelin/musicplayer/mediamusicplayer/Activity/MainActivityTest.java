/*
 * Robolectric tests of the main activity's play bar, play-mode controls, queue panel, back
 * handling and exit item. The tests work on the shared static state in CooApplication: musicList,
 * currentPosition and playMode. The queue tests open the panel first, then drive its
 * DragSortListView three ways: by item clicks, by synthetic touches on a row's drag handle or
 * delete button, and by direct startDrag, dragTo and stopDrag calls. Each step checks that the
 * current song and its index follow every reorder and removal.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.view.DragSortListView;
import com.renrelin.musicplayer.mediamusicplayer.view.SlidingMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends PageFixture {
    /**
     * Set by openQueue; play, press and move all rely on it, so openQueue must run first.
     */
    private DragSortListView queue;

    private int background(int id) {
        // Reports which drawable resource the background came from, which tells the playing and
        // paused selectors apart.
        return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private void openQueue() {
        tap(main.findViewById(R.id.playMusics));
        // Runs 700 ms of delayed work so the panel has settled before its list is read.
        idleFor(700);
        queue = (DragSortListView) main.findViewById(R.id.playMusicLists);
    }

    private void play(int row) {
        queue.performItemClick(queue.getChildAt(row), row, 0);
        idle();
    }

    /** Presses the view with the id in the row, moves to row toRow (or stays) and lets go. */
    private void press(int row, int id, int toRow) {
        View r = queue.getChildAt(row);
        View v = r.findViewById(id);
        // Coordinates are in the list's frame: the row's offset plus the child's offset inside the
        // row, at the child's centre. For a row at top 120 and a handle at top 10 with height 40,
        // y is 150.
        float x = r.getLeft() + v.getLeft() + v.getWidth() / 2f;
        float y = r.getTop() + v.getTop() + v.getHeight() / 2f;
        // A negative toRow keeps y unchanged, so the gesture is a press and release in place.
        float toY = toRow < 0 ? y : queue.getChildAt(toRow).getTop() + v.getTop() + v.getHeight() / 2f;
        touch(queue, MotionEvent.ACTION_DOWN, x, y);
        touch(queue, MotionEvent.ACTION_MOVE, x, toY);
        touch(queue, MotionEvent.ACTION_UP, x, toY);
        idle();
    }

    private void move(int from, int to) {
        // One pixel below the row's top makes the point fall inside that row rather than on the
        // border with the row above.
        queue.startDrag(from, queue.getChildAt(from).getTop() + 1);
        queue.dragTo(queue.getChildAt(to).getTop() + 1);
        queue.stopDrag(true);
        idle();
    }

    @Test
    public void playBarPlaysPausesSkipsShowsProgressAndOpensThePlayer() throws Exception {
        start();
        tap(main.findViewById(R.id.playBtn));
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.home_button11_2_selector, background(R.id.playBtn));
        tap(main.findViewById(R.id.nextBtn));
        assertEquals("Bravo Song", current());
        assertEquals("Bravo Song", bar(R.id.songName));
        idleFor(2500);
        ProgressBar progress = (ProgressBar) main.findViewById(R.id.playProgress);
        // The bar's max is the song's length in ms. After 2.5 s of idling, progress must have
        // advanced at least 2000.
        assertEquals(180000, progress.getMax());
        assertTrue(progress.getProgress() >= 2000);
        tap(main.findViewById(R.id.playBtn));
        assertFalse(player().isPlaying());
        assertEquals(R.drawable.home_button11_bg, background(R.id.playBtn));

        tap(main.findViewById(R.id.playBottom));
        // The player opens for result with request code 101.
        assertEquals(101, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertEquals(PlayMusicActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playModeCyclesFromTheMenuAndTheQueuePanelAndIsSaved() throws Exception {
        start();
        MusicPreference pref = new MusicPreference(RuntimeEnvironment.getApplication());
        openQueue();
        // Both controls share CooApplication.playMode and the saved preference. Starting from 1,
        // four taps go 2, 3, 4 and back to 1, so the second control starts from the same mode.
        for (int id : new int[]{R.id.playMode, R.id.popPlayMode}) {
            for (int mode : new int[]{2, 3, 4, 1}) {
                tap(main.findViewById(id));
                assertEquals(mode, CooApplication.playMode);
                assertEquals(mode, pref.getPlayMode());
            }
        }
        // From mode 1, this tap gives mode 2, labelled List cycle; the following tap on the panel
        // control gives mode 3, whose title is read from popPlayTitle.
        tap(main.findViewById(R.id.playMode));
        assertEquals("List cycle", ((TextView) main.findViewById(R.id.playMode)).getText().toString());
        tap(main.findViewById(R.id.popPlayMode));
        assertEquals("Single cycle(4)", ((TextView) main.findViewById(R.id.popPlayTitle)).getText().toString());
    }

    @Test
    public void queuePanelPlaysPausesReordersRemovesAndClears() throws Exception {
        start();
        openQueue();
        play(2);
        assertTrue(player().isPlaying());
        assertEquals("Charlie Song", current());
        // Clicking the row of the song already playing pauses it instead of restarting it.
        play(2);
        assertFalse(player().isPlaying());

        // Charlie's handle dragged to the top: [Charlie, Alpha, Bravo, Delta].
        press(2, R.id.drag_handle, 0);
        assertEquals("Charlie Song", CooApplication.musicList.get(0).getTitle());
        // The current index follows Charlie to the top.
        assertEquals(0, CooApplication.currentPosition);
        // Delta's delete button.
        press(3, R.id.musicDelete, -1);
        assertEquals(3, CooApplication.musicList.size());
        assertEquals("Charlie Song", current());

        // Clearing asks for confirmation first, and ok() confirms it.
        tap(main.findViewById(R.id.allClear));
        ok();
        assertEquals(0, CooApplication.getMusicListSize());
        assertEquals("No music", bar(R.id.songName));
    }

    @Test
    public void dropAndRemoveKeepTheCurrentSong() throws Exception {
        start();
        openQueue();
        play(1);
        // From before to after, from after to before, the current itself, both before it.
        int[][] moves = {{0, 3}, {3, 0}, {1, 3}, {0, 1}};
        for (int[] m : moves) {
            move(m[0], m[1]);
            assertEquals("Bravo Song", current());
        }
        assertEquals(3, CooApplication.currentPosition);
        assertEquals("Charlie Song", CooApplication.musicList.get(0).getTitle());

        // Row 2 of [C,A,D,B] is Delta. Removing Charlie gives [A,D,B] at index 1, and removing
        // Bravo gives [A,D] still at index 1.
        play(2);
        String playing = current();
        press(0, R.id.musicDelete, -1);
        press(2, R.id.musicDelete, -1);
        assertEquals(1, CooApplication.currentPosition);
        assertEquals(playing, current());
        // Removing the current song stops it; the index wraps to 0 past the end.
        press(1, R.id.musicDelete, -1);
        assertFalse(player().isPlaying());
        assertEquals(0, CooApplication.currentPosition);
        press(0, R.id.musicDelete, -1);
        assertEquals("No music", bar(R.id.songName));
    }

    @Test
    public void backClosesMenuQueueAndPagesInOrderThenFinishes() throws Exception {
        start();
        SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.slideMenu);
        // Opening a singer's songs puts the pager on item 2, so back has a page stack to unwind.
        tap(home(R.id.homeSingers));
        tap(row(R.id.headList, 0).findViewById(R.id.contentLayout));
        openQueue();
        menu.openMenu();
        main.onBackPressed();
        assertFalse(menu.isOpen());
        // Back closes the menu first while leaving the queue panel open, which shadowIma shows.
        assertEquals(View.VISIBLE, main.findViewById(R.id.shadowIma).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.shadowIma).getVisibility());
        assertEquals(2, pager.getCurrentItem());
        main.onBackPressed();
        assertTrue(page() instanceof AllSingersFragment);
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        // Going back to the home page also drops the opened pages from the adapter.
        assertEquals(1, pager.getAdapter().getCount());

        // With music playing, back on the home page does not finish the activity; once paused, it
        // does.
        tap(main.findViewById(R.id.playBtn));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        tap(main.findViewById(R.id.playBtn));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitMenuItemFinishes() throws Exception {
        start();
        tap(main.findViewById(R.id.appExits));
        assertTrue(main.isFinishing());
    }
}
