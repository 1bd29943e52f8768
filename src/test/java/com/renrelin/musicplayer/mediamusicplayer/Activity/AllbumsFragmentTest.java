/*
 * Robolectric tests of the albums page, driven through the PageFixture helpers that launch the
 * main activity, tap views and read list rows. The first test opens an album from its row and
 * checks the song page title, its songs and whether the album art header shows. The second adds
 * five albums so the list spans several letters, then checks the per-row letter labels and the
 * pinned header's position as the list scrolls. The third binds one adapter row twice, to two
 * albums, while an art load is still pending, and checks the row keeps the art state of the album
 * it shows last.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.view.View;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.AllAlbumsAdapter;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.view.HeadListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AllbumsFragmentTest extends PageFixture {

    @Test
    public void tapOnAnAlbumOpensItsSongsUnderItsArt() throws Exception {
        start();
        tap(home(R.id.homeAlbums));
        assertEquals("Apple", rowText(R.id.headList, 0, R.id.singerName));
        // The tap goes to the row's contentLayout child, which carries the click, not to the row
        // view itself.
        tap(row(R.id.headList, 0).findViewById(R.id.contentLayout));
        assertTrue(page() instanceof AllMusicFragment);
        assertEquals("Apple", text(page().getView(), R.id.titleText));
        assertEquals("Charlie Song", rowText(R.id.musicRecycler, 1, R.id.songName));
        assertEquals(View.VISIBLE, find(R.id.albumArtIma).getVisibility());
        tap(find(R.id.backBtn));

        // Berry has no art, so no header.
        tap(row(R.id.headList, 1).findViewById(R.id.contentLayout));
        assertEquals("Berry", text(page().getView(), R.id.titleText));
        assertEquals(View.GONE, find(R.id.albumArtIma).getVisibility());
    }

    @Test
    public void sectionsByLetterWithAPinnedHeader() throws Exception {
        // The names skip B, so Berry stays the only B album and starts the second section right
        // after the A albums.
        for (String name : new String[]{"Avocado", "Cherry", "Date", "Elder", "Fig"}) {
            addSong(name + " Song", "Zed", temp.newFolder(name), 100000, 500);
        }
        start();
        tap(home(R.id.homeAlbums));
        HeadListView list = (HeadListView) find(R.id.headList);
        assertEquals("Avocado", rowText(R.id.headList, 1, R.id.singerName));
        // Avocado shares Apple's section, so its own letter label is hidden; only the first row of
        // a section shows the letter.
        assertEquals(View.GONE, row(R.id.headList, 1).findViewById(R.id.letter).getVisibility());
        assertEquals("B", rowText(R.id.headList, 2, R.id.letter));

        // The pinned header is a private field of HeadListView, so it is read by reflection.
        View header = (View) getField(list, "header");
        assertEquals("A", text(header, R.id.letter));
        assertEquals(0, header.getTop());
        // Placing row 1 so its bottom sits at y 10 puts the B row's top at 10; with a 60 px row,
        // the top is -50. The pinned A header is then pushed up until its bottom meets that row,
        // so its top becomes 10 minus its height.
        list.setSelectionFromTop(1, 10 - row(R.id.headList, 1).getHeight());
        // Lets the scroll and layout callbacks run before the header's position is read.
        idleFor(50);
        assertEquals(10 - header.getHeight(), header.getTop());
        // Position -1 is expected to hide the pinned header entirely.
        list.configureHeaderView(-1);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void rowsKeepTheirAlbumsArt() throws Exception {
        start();
        AllAlbumsAdapter a = new AllAlbumsAdapter(main, MusicDao.groupAlbums(CooApplication.allMusicList), null, Arrays.asList(0));
        // Binding Berry's row first and draining its work leaves only Apple's art load pending in
        // the next steps.
        a.getView(1, null, null);
        drain();
        // Apple's art comes after the row shows Berry.
        View v = a.getView(0, null, null);
        awaitWork();
        // Rebinding the same view to Berry mimics a list recycling the row while Apple's load is
        // still running.
        a.getView(1, v, null);
        idle();
        View circle = v.findViewById(R.id.circleAlbum);
        // Berry has no art, so the circle stays hidden; a late result for Apple must not show on a
        // row now bound to Berry.
        assertEquals(View.GONE, circle.getVisibility());
    }
}
