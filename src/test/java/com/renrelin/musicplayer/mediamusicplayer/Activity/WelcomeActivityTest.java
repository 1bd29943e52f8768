/*
 * Checks that the launch loads the four library songs and queues them all when no queue is saved.
 * A saved queue string keeps its order and drops ids the library lacks.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class WelcomeActivityTest extends AppFixture {

    @Test
    public void launchLoadsLibraryAndWholeQueueThenOpensMain() throws Exception {
        MainActivity main = launch();
        assertNotNull(main);
        // All four songs of AppFixture's library are counted.
        assertEquals(4, CooApplication.totalMusicSize);
        assertEquals(4, CooApplication.musicList.size());
        assertEquals("Alpha Song", ((TextView) main.findViewById(R.id.playBottom).findViewById(R.id.songName)).getText().toString());
    }

    @Test
    public void savedQueueKeepsItsOrderAndSkipsUnknownIds() throws Exception {
        // Id 7 is not in the four-song library, so the queue keeps 4 and 1 in that order.
        new MusicPreference(RuntimeEnvironment.getApplication()).saveMusicLists("4,7,1,");
        launch();
        assertEquals(2, CooApplication.musicList.size());
        Music first = CooApplication.musicList.get(0);
        assertEquals(4, first.getId());
        assertEquals(1, CooApplication.musicList.get(1).getId());
    }
}
