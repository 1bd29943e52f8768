/*
 * Checks the skin picker, which the home screen starts with request code 201. Picking a swatch
 * saves its index in MusicPreference and ticks it. On return, the home play bar takes that entry
 * of R.array.colors as its background colour.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SkinActivityTest extends ScreenFixture {

    private static View swatch(SkinActivity skin, int i) {
        // Gives null for a swatch that is not laid out.
        return ((RecyclerView) skin.findViewById(R.id.colorGrid)).getLayoutManager().findViewByPosition(i);
    }

    @Test
    public void pickedColourIsSavedAndRecoloursThePlayBarOnReturn() throws Exception {
        MainActivity main = launch();
        click(main.findViewById(R.id.changeSkin));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(201, request.requestCode);
        // Back with no colour ever picked (saved index -1) leaves the theme as it was.
        shadowOf(main).receiveResult(request.intent, 0, null);
        SkinActivity skin = follow(request.intent, SkinActivity.class);
        click(swatch(skin, 2));
        // The saved value is the swatch's position in the grid.
        assertEquals(2, new MusicPreference(RuntimeEnvironment.getApplication()).getSelectColor());
        assertEquals(View.VISIBLE, swatch(skin, 2).findViewById(R.id.selectIcon).getVisibility());

        skin.onBackPressed();
        // Feeds the picker's result back to main against the 201 request; draining lets main apply
        // the colour.
        shadowOf(main).receiveResult(request.intent, shadowOf(skin).getResultCode(), null);
        drain();
        // Index 2 of the colour array is the swatch that was picked.
        int picked = main.getResources().getIntArray(R.array.colors)[2];
        assertEquals(picked, ((ColorDrawable) main.findViewById(R.id.playBottom).getBackground()).getColor());
    }

    @Test
    public void theSavedColourIsTickedWhenTheScreenOpensAgain() throws Exception {
        // Saved before launch, so the picker reads it when it opens.
        new MusicPreference(RuntimeEnvironment.getApplication()).saveSelectColor(5);
        SkinActivity skin = open(launch(), R.id.changeSkin, SkinActivity.class);
        assertEquals(View.VISIBLE, swatch(skin, 5).findViewById(R.id.selectIcon).getVisibility());
        // Only the saved swatch shows its tick.
        assertEquals(View.INVISIBLE, swatch(skin, 0).findViewById(R.id.selectIcon).getVisibility());
    }
}
