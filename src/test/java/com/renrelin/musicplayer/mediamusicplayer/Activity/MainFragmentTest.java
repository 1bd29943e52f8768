/*
 * Robolectric tests of the home page in the main activity's pager. They check that each entry
 * opens its page as pager item 1 and that back returns to the home page alone. They check the
 * song-list section, which is built from SongListDao rows prepared before launch, and adding a new
 * list through its dialog. They also check the home play button and the header, which opens the
 * player with the touch point, and what both do when the queue is empty.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;
import com.renrelin.musicplayer.mediamusicplayer.view.SlidingMenu;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainFragmentTest extends PageFixture {

    /**
     * Each entry opens its page at pager item 1, and back leaves only the home page in the
     * adapter.
     */
    private void openAndBack(int entry, Class<?> pageClass, String title) {
        tap(home(entry));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(pageClass.isInstance(page()));
        assertEquals(title, text(page().getView(), R.id.titleText));
        tap(find(R.id.backBtn));
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void homePageCountsAndEntriesOpenTheirPages() throws Exception {
        start();
        // findViewById returns the view itself when its own id matches, so the same id reads the
        // count view's text.
        assertEquals("4", text(home(R.id.homeAllMusicCount), R.id.homeAllMusicCount));
        openAndBack(R.id.homeAllMusic, AllMusicFragment.class, "All music");
        openAndBack(R.id.homeSingers, AllSingersFragment.class, "Singers");
        openAndBack(R.id.homeAlbums, AllbumsFragment.class, "Albums");
        openAndBack(R.id.homeFolders, MusicFoldersFragment.class, "Folders");
        tap(home(R.id.homeRecent));
        assertEquals("Recently added", text(page().getView(), R.id.titleText));
        // Recently added lists the newest song first.
        assertEquals("Delta Song", rowText(R.id.musicRecycler, 0, R.id.songName));
        tap(find(R.id.backBtn));

        tap(home(R.id.homeEq));
        assertEquals(EqualizerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tap(home(R.id.homeMenuBtn));
        assertTrue(((SlidingMenu) main.findViewById(R.id.slideMenu)).isOpen());
    }

    @Test
    public void songListsShowCountsOpenTheirSongsAndNewListIsAdded() throws Exception {
        // The lists are prepared before start so the home page reads them when it builds. Song ids
        // 3 and 1 go into favourites, in that order.
        SongListDao dao = new SongListDao(RuntimeEnvironment.getApplication());
        dao.init();
        dao.addMusic(SongListDao.FAVORITE_ID, 3);
        dao.addMusic(SongListDao.FAVORITE_ID, 1);
        start();
        // Child 0 of the song-list section is the favourites row.
        View favourites = ((android.view.ViewGroup) home(R.id.homeSongLists)).getChildAt(0);
        assertEquals("My favourites", text(favourites, R.id.listName));
        assertEquals("2", text(favourites, R.id.listCount));
        tap(favourites);
        // In the order they were added.
        assertEquals("Charlie Song", rowText(R.id.musicRecycler, 0, R.id.songName));
        assertEquals("Alpha Song", rowText(R.id.musicRecycler, 1, R.id.songName));
        // A song-list page shows an add-music button.
        assertEquals(View.VISIBLE, find(R.id.addMusicBtn).getVisibility());
        tap(find(R.id.backBtn));

        tap(home(R.id.homeNewList));
        ((EditText) shadowOf(dialog()).getView()).setText("Road");
        ok();
        View road = ((android.view.ViewGroup) home(R.id.homeSongLists)).getChildAt(1);
        assertEquals("Road", text(road, R.id.listName));
        assertEquals("0", text(road, R.id.listCount));
        // The DAO stores the new list after favourites, at index 1.
        assertEquals("Road", dao.getAllSongList().get(1).getName());
    }

    @Test
    public void playButtonFollowsThePlayerAndHeaderOpensThePlayer() throws Exception {
        start();
        View play = home(R.id.homePlayBtn);
        tap(play);
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.home_button11_2_selector, shadowOf(play.getBackground()).getCreatedFromResId());
        tap(play);
        assertTrue(!player().isPlaying());
        assertEquals(R.drawable.home_button11_bg, shadowOf(play.getBackground()).getCreatedFromResId());

        View header = home(R.id.homeHeader);
        // A down and up at the same point count as a tap; the point is passed to the player as the
        // x and y extras.
        touch(header, MotionEvent.ACTION_DOWN, 150, 60);
        touch(header, MotionEvent.ACTION_UP, 150, 60);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, started.requestCode);
        Intent in = started.intent;
        assertEquals(PlayMusicActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(Arrays.asList(150f, 60f), Arrays.asList(in.getFloatExtra("x", 0), in.getFloatExtra("y", 0)));

        // With an empty queue both only say so.
        CooApplication.musicList.clear();
        tap(play);
        assertEquals("No music", ShadowToast.getTextOfLatestToast());
        // Only an up event is sent here, and it still answers with the no-music toast.
        touch(header, MotionEvent.ACTION_UP, 150, 60);
        assertEquals("No music to play", ShadowToast.getTextOfLatestToast());
        // Nothing is started when the queue is empty.
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }
}
