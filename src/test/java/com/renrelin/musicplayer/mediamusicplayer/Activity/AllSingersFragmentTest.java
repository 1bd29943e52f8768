/*
 * Robolectric tests of the singers page. They check that tapping a singer opens that singer's
 * songs and that the letter sections and HeadListView's pinned header behave as expected. They
 * also check that an art answer arriving late leaves a row that was rebound to another singer
 * unchanged.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.view.View;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.AllSingersAdapter;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.view.HeadListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AllSingersFragmentTest extends PageFixture {

    @Test
    public void tapOnASingerOpensTheSingerSongs() throws Exception {
        start();
        tap(home(R.id.homeSingers));
        assertEquals("Bob", rowText(R.id.headList, 1, R.id.singerName));
        // The tap goes to the row's contentLayout, which opens AllMusicFragment with only Bob's
        // two songs and the album art view hidden.
        tap(row(R.id.headList, 1).findViewById(R.id.contentLayout));
        assertTrue(page() instanceof AllMusicFragment);
        assertEquals("Bob", text(page().getView(), R.id.titleText));
        assertEquals("Bravo Song", rowText(R.id.musicRecycler, 0, R.id.songName));
        assertEquals("Delta Song", rowText(R.id.musicRecycler, 1, R.id.songName));
        assertEquals(View.GONE, find(R.id.albumArtIma).getVisibility());
        tap(find(R.id.backBtn));
        assertTrue(page() instanceof AllSingersFragment);
    }

    @Test
    public void sectionsByLetterWithAPinnedHeader() throws Exception {
        // Enough singers for the list to scroll.
        for (String name : new String[]{"Anna", "Ben", "Cat", "Dan", "Eve"}) {
            addSong(name + " Song", name, folderB, 100000, 500);
        }
        start();
        tap(home(R.id.homeSingers));
        HeadListView list = (HeadListView) find(R.id.headList);
        // Alice and Anna under A, Ben and Bob under B...; only a section's first row shows the letter.
        assertEquals("Anna", rowText(R.id.headList, 1, R.id.singerName));
        assertEquals(View.VISIBLE, row(R.id.headList, 0).findViewById(R.id.letter).getVisibility());
        assertEquals(View.GONE, row(R.id.headList, 1).findViewById(R.id.letter).getVisibility());
        assertEquals("B", rowText(R.id.headList, 2, R.id.letter));

        // header is private in HeadListView, so the test reads the field by name.
        View header = (View) getField(list, "header");
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals("A", text(header, R.id.letter));
        // The first visible row is Alice, the first of A, so the header sits unpushed at y 0.
        assertEquals(0, header.getTop());
        // Anna, the last row of A, scrolled up to 10 px: the header is pushed up by B's row.
        int rowHeight = row(R.id.headList, 1).getHeight();
        // Anna's top at 10 - rowHeight puts her bottom at 10. HEADER_PUSHED_UP then gives y =
        // max(10, 0) - height, so a 40 px header has its top at -30.
        list.setSelectionFromTop(1, 10 - rowHeight);
        idleFor(50);
        assertEquals(10 - header.getHeight(), header.getTop());
        assertEquals("A", text(header, R.id.letter));
        // Position 2 is Ben, the first of B, so the header returns to 0 and is rebound to B. The
        // header view is itself a TextView.
        list.configureHeaderView(2);
        assertEquals(0, header.getTop());
        assertEquals("B", ((TextView) header).getText().toString());
        // Position 7 reports HEADER_GONE, which hides the header.
        list.configureHeaderView(7);
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void rowsKeepTheirSingersArt() throws Exception {
        start();
        AllSingersAdapter a = new AllSingersAdapter(main, MusicDao.groupArtists(CooApplication.allMusicList), null, Arrays.asList(0));
        a.getView(0, null, null);
        drain();
        // Bob's answer, no art, comes after the row shows Alice.
        View v = a.getView(1, null, null);
        // The pending answer from the getView(1) call is held back while v is rebound to Alice.
        awaitWork();
        a.getView(0, v, null);
        idle();
        View circle = v.findViewById(R.id.circleArtist);
        // Bob's late no-art answer must not hide Alice's circle.
        assertEquals(View.VISIBLE, circle.getVisibility());
        // After notifyData the only singer is Bob, so position 0 on the same view now shows Bob
        // and the circle is hidden.
        a.notifyData(MusicDao.groupArtists(CooApplication.allMusicList).subList(1, 2));
        a.getView(0, v, null);
        drain();
        assertEquals(View.GONE, circle.getVisibility());
    }
}
