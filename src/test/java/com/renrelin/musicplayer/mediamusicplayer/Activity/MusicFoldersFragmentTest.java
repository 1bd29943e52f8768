/*
 * Robolectric test of the folders page: tapping a folder row opens that folder's songs, and the
 * row's operate button replaces the queue with the folder's songs and plays the first of them.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.widget.ListView;

import com.renrelin.musicplayer.mediamusicplayer.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MusicFoldersFragmentTest extends PageFixture {

    @Test
    public void tapOpensTheFolderSongsAndItsButtonPlaysThem() throws Exception {
        start();
        tap(home(R.id.homeFolders));
        assertEquals("Apple", rowText(R.id.folderList, 0, R.id.folderName));
        ListView list = (ListView) find(R.id.folderList);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("Berry", text(page().getView(), R.id.titleText));
        assertEquals("Bravo Song", rowText(R.id.musicRecycler, 0, R.id.songName));
        assertEquals("Delta Song", rowText(R.id.musicRecycler, 1, R.id.songName));
        tap(find(R.id.backBtn));

        // Starting from index 3 makes the reset to 0 visible.
        CooApplication.currentPosition = 3;
        tap(row(R.id.folderList, 0).findViewById(R.id.folderOperateBtn));
        // The queue becomes the Apple folder's two songs, Alpha then Charlie.
        assertEquals(2, CooApplication.musicList.size());
        assertEquals(0, CooApplication.currentPosition);
        assertEquals("Alpha Song", current());
        assertEquals("Charlie Song", CooApplication.musicList.get(1).getTitle());
        assertTrue(player().isPlaying());
        assertEquals("Alpha Song", bar(R.id.songName));
    }
}
