/*
 * Robolectric tests of the song list page, driven through PageFixture helpers that start the app,
 * tap views and wait. They cover playing from a row and the per-row operations dialog for adding
 * to lists, editing and deleting. They also cover removing and adding songs on a song-list page,
 * and a rebound row that must stay unchanged by a late art result. The assertions imply four
 * songs, Alpha to Delta, with ids 1 to 4 in that order.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.AllMusicAdapter;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AllMusicFragmentTest extends PageFixture {
    /**
     * Set only by the tests that read list contents back from the database.
     */
    private SongListDao dao;

    private String title(int i) {
        return rowText(R.id.musicRecycler, i, R.id.songName);
    }

    /** Taps the row's "…" button; the operations open once the play bar is down. */
    private void operations(int i) {
        tap(row(R.id.musicRecycler, i).findViewById(R.id.musicOperateBtn));
        idleFor(300);
    }

    /**
     * Reads the song count on the home page's list row at index list; index 0 is My favourites.
     */
    private String count(int list) {
        return text(((ViewGroup) home(R.id.homeSongLists)).getChildAt(list), R.id.listCount);
    }

    @Test
    public void tapPlaysThePageSongsFromThatRow() throws Exception {
        start();
        tap(home(R.id.homeAllMusic));
        tap(row(R.id.musicRecycler, 1));
        assertTrue(player().isPlaying());
        assertEquals("Bravo Song", current());
        // The queue is a separate list object from allMusicList and holds all four songs of the
        // page.
        assertEquals(4, CooApplication.musicList.size());
        assertNotSame(CooApplication.allMusicList, CooApplication.musicList);
        assertEquals("Bravo Song", bar(R.id.songName));
        tap(find(R.id.backBtn));

        tap(home(R.id.homeRecent));
        tap(row(R.id.musicRecycler, 0));
        assertEquals("Delta Song", current());
        // On the recent page Delta is row 0 and Alpha lands at index 3, so the queue takes that
        // page's order.
        assertEquals("Alpha Song", CooApplication.musicList.get(3).getTitle());
    }

    @Test
    public void operationsAddTheSongToListsOrToANewList() throws Exception {
        start();
        dao = new SongListDao(RuntimeEnvironment.getApplication());
        tap(home(R.id.homeAllMusic));
        operations(0);
        // While the operations dialog is open, the play bar is moved down 64 px. After 300 ms of
        // idling it is back at 0.
        assertEquals(64f, main.findViewById(R.id.playBottom).getTranslationY(), 0);
        assertEquals(3, shadowOf(dialog()).getItems().length);
        // Picking item 0 twice puts row 0's song, id 1, into the first list, My favourites.
        pick(0);
        pick(0);
        assertEquals(Arrays.asList(1), dao.getFavoriteMusicsID());
        assertTrue(CooApplication.allMusicList.get(0).isFavorite());
        assertEquals("1", count(0));
        assertEquals("Added to My favourites", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertEquals(0f, main.findViewById(R.id.playBottom).getTranslationY(), 0);
        operations(0);
        pick(0);
        pick(0);
        // Adding the same song a second time is reported with a different toast.
        assertEquals("Already in My favourites", ShadowToast.getTextOfLatestToast());

        operations(1);
        pick(0);
        // Item 1 of the second choice asks for a new list name instead. The new list becomes row 1
        // on the home page and holds row 1's song, id 2.
        pick(1);
        ((EditText) shadowOf(dialog()).getView()).setText("Road");
        ok();
        assertEquals("Road", text(((ViewGroup) home(R.id.homeSongLists)).getChildAt(1), R.id.listName));
        assertEquals("1", count(1));
        assertEquals(Arrays.asList(2), dao.getMusicIds(dao.getAllSongList().get(1).getId()));
    }

    @Test
    public void operationsEditAndDeleteTheSong() throws Exception {
        start();
        tap(home(R.id.homeAllMusic));
        operations(0);
        pick(1);
        ((EditText) dialog().findViewById(R.id.editTitle)).setText("Alpha Two");
        ((EditText) dialog().findViewById(R.id.editArtist)).setText("Ann");
        ok();
        assertEquals("Alpha Two", title(0));
        assertEquals("Alpha Two", bar(R.id.songName));
        assertEquals("Ann", bar(R.id.artistName));
        // The edit is written through to the MediaStore row with _id 1, not only to the song in
        // memory.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"title", "artist"}, "_id = 1", null, null);
        c.moveToFirst();
        assertEquals(Arrays.asList("Alpha Two", "Ann"), Arrays.asList(c.getString(0), c.getString(1)));
        c.close();

        // Playing Charlie (2), then deleting Alpha (0) before it and Delta (3) after it.
        tap(row(R.id.musicRecycler, 2));
        // Alpha is also put in My favourites, so the delete has to remove it there too and the
        // favourites count drops to 0.
        new SongListDao(RuntimeEnvironment.getApplication()).addMusic(SongListDao.FAVORITE_ID, 1);
        File alpha = new File(CooApplication.allMusicList.get(0).getData());
        operations(0);
        pick(2);
        ok();
        assertFalse(alpha.exists());
        assertEquals(3, ((RecyclerView) find(R.id.musicRecycler)).getAdapter().getItemCount());
        assertEquals("Bravo Song", title(0));
        assertEquals("3", text(home(R.id.homeAllMusicCount), R.id.homeAllMusicCount));
        assertEquals(3, CooApplication.totalMusicSize);
        assertEquals("0", count(0));
        // Removing a song that sits before the current one shifts the current position from 2 to
        // 1, while Charlie keeps playing.
        assertEquals(1, CooApplication.currentPosition);
        assertEquals("Charlie Song", current());
        // After the first delete the rows are Bravo, Charlie and Delta, so row 2 is Delta, which
        // sits after the current song.
        operations(2);
        pick(2);
        ok();
        assertEquals(2, CooApplication.musicList.size());
        assertEquals("Charlie Song", current());
    }

    @Test
    public void listPageRemovesAndAddsSongs() throws Exception {
        dao = new SongListDao(RuntimeEnvironment.getApplication());
        // The lists are created and filled before start(), so the page opens on data already in
        // place.
        dao.init();
        dao.addMusic(SongListDao.FAVORITE_ID, 1);
        dao.addMusic(SongListDao.FAVORITE_ID, 2);
        start();
        tap(((ViewGroup) home(R.id.homeSongLists)).getChildAt(0));
        operations(0);
        // When opened from a list page, item 1 of the operations removes the song from that list.
        assertEquals("Remove from this list", shadowOf(dialog()).getItems()[1].toString());
        pick(1);
        assertEquals("Bravo Song", title(0));
        assertEquals(1, ((RecyclerView) find(R.id.musicRecycler)).getAdapter().getItemCount());
        assertEquals(Arrays.asList(2), dao.getFavoriteMusicsID());
        assertFalse(CooApplication.allMusicList.get(0).isFavorite());
        assertEquals("1", count(0));

        tap(find(R.id.addMusicBtn));
        RecyclerView picker = (RecyclerView) shadowOf(dialog()).getView();
        for (int i : new int[]{1, 2, 3}) {
            // Picker rows 1 to 3 are songs 2 to 4. Bravo, id 2, is already in the list and appears
            // only once in the result.
            tap(picker.getChildAt(i).findViewById(R.id.selectBox));
        }
        ok();
        assertEquals(Arrays.asList(2, 3, 4), dao.getFavoriteMusicsID());
        assertEquals(3, ((RecyclerView) find(R.id.musicRecycler)).getAdapter().getItemCount());
        assertEquals("Delta Song", title(2));
        assertEquals("3", count(0));
    }

    @Test
    public void rowsKeepTheirSongsArt() throws Exception {
        start();
        AllMusicAdapter a = new AllMusicAdapter(main, CooApplication.allMusicList, true);
        AllMusicAdapter.ItemViewHolder h = a.createViewHolder(pager, 0);
        a.bindViewHolder(h, 1);
        drain();
        // Alpha's art comes after the row shows Bravo.
        a.bindViewHolder(h, 0);
        // Alpha's work finishes in the background, but its result is left undelivered until
        // idle(), after the holder has been rebound to Bravo.
        awaitWork();
        a.bindViewHolder(h, 1);
        idle();
        // The late result for Alpha must not show the art circle on the row now bound to Bravo.
        assertEquals(View.GONE, h.getCircleMusic().getVisibility());
        // After setData, the list starts at Bravo, so position 0, which was Alpha, now binds
        // Bravo, and the circle must stay hidden.
        a.setData(CooApplication.allMusicList.subList(1, 4));
        a.bindViewHolder(h, 0);
        drain();
        assertEquals(View.GONE, h.getCircleMusic().getVisibility());
    }
}
