/*
 * Robolectric tests of the equalizer screen, run on a shadowed Equalizer that reports a real level
 * range. Before each test the activity's static effect is cleared and the screen is opened again,
 * so each test builds a fresh effect. The tests drag band seek bars and read the levels back from
 * the effect. They save a named preset through the first row of the preset list and its dialog,
 * then read it from MusicPreference. They also apply both saved presets and built-in presets and
 * check that the bars follow the effect.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.PresetEqualizer;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.Optional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shadow is registered for every test in the class, so each Equalizer the screen creates uses
 * it.
 */
@Config(shadows = EqualizerActivityTest.RangedEqualizer.class)
public class EqualizerActivityTest extends ScreenFixture {

    /**
     * Robolectric's equalizer answers unset parameters with 4 zero bytes, so it reports a level
     * range of 0..0 and fails on short parameters. This one gives -1500..1500 mB and level and
     * preset 0 until they are set.
     */
    @Implements(Equalizer.class)
    public static class RangedEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // The parameter id is the first int of the request buffer, read in native order to
            // match the value buffers built below.
            int p = parameter.order(ByteOrder.nativeOrder()).getInt(0);
            // The level range is two shorts, min then max, so it takes 4 bytes; a band level or
            // the current preset is a single short of 2 bytes.
            ByteBuffer value = ByteBuffer.allocate(p == Equalizer.PARAM_LEVEL_RANGE ? 4 : 2).order(ByteOrder.nativeOrder());
            if (p == Equalizer.PARAM_LEVEL_RANGE) {
                value.putShort((short) -1500).putShort((short) 1500);
            } else if (p != Equalizer.PARAM_BAND_LEVEL && p != Equalizer.PARAM_CURRENT_PRESET) {
                return super.getDefaultParameter(parameter);
            }
            // The puts moved the buffer's position to its end, so the backing array is wrapped
            // again to give a buffer that reads from 0.
            return Optional.of(ByteBuffer.wrap(value.array()));
        }
    }

    private EqualizerActivity eqScreen;

    @Before
    public void openFromMenu() throws Exception {
        // A static field can outlast a single test, so it is cleared to make the activity create a
        // new effect.
        setStatic(EqualizerActivity.class, "equalizer", null);
        eqScreen = open(launch(), R.id.eq, EqualizerActivity.class);
    }

    /**
     * Reads the activity's static effect by reflection, so levels are checked on the effect itself
     * rather than on the bars.
     */
    private static Equalizer equalizer() throws Exception {
        return (Equalizer) getStatic(EqualizerActivity.class, "equalizer");
    }

    private SeekBar band(int i) {
        // Each child of bandLayout is one band's row, holding its own bandBar.
        return (SeekBar) ((LinearLayout) eqScreen.findViewById(R.id.bandLayout)).getChildAt(i).findViewById(R.id.bandBar);
    }

    private void clickPresetRow(int i) {
        ListView list = (ListView) eqScreen.findViewById(R.id.presetList);
        list.performItemClick(list.getChildAt(i), i, 0);
    }

    @Test
    public void bandMovesAndSavedPresetIsStoredAndAppliedAgain() throws Exception {
        assertTrue(equalizer().getEnabled());
        assertEquals(5, ((LinearLayout) eqScreen.findViewById(R.id.bandLayout)).getChildCount());
        // The bar is offset by 1500, so progress 0 stands for -1500 mB. If the bar spans 0 to
        // 3000, a drag to 0.75 gives about 2250, which is level 750, inside the 600 to 900 window.
        drag(band(1), 0.75f);
        short level = equalizer().getBandLevel((short) 1);
        assertEquals(band(1).getProgress() - 1500, level);
        assertTrue(level > 600 && level < 900);
        ListView presets = (ListView) eqScreen.findViewById(R.id.presetList);
        // Row 0 is the save row; it shows once a band has moved.
        assertEquals(View.VISIBLE, presets.getChildAt(0).getVisibility());

        clickPresetRow(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Loud");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the save finish before the preferences are read back.
        drain();
        List<PresetEqualizer> saved = new MusicPreference(RuntimeEnvironment.getApplication()).getPresets();
        assertEquals(1, saved.size());
        assertEquals("Loud", saved.get(0).getName());
        assertEquals(level, saved.get(0).getLevels()[1]);
        // Saved presets are listed after the save row, and the save row turns invisible once the
        // current levels are stored.
        assertEquals("Loud", ((TextView) presets.getChildAt(1)).getText().toString());
        assertEquals(View.INVISIBLE, presets.getChildAt(0).getVisibility());

        // The band is moved away first, so applying the saved preset must visibly restore both the
        // effect and the bar.
        drag(band(1), 0.1f);
        clickPresetRow(1);
        assertEquals(level, equalizer().getBandLevel((short) 1));
        assertEquals(level + 1500, band(1).getProgress());
    }

    @Test
    public void builtInPresetRowsShowTheirNamesAndApplyThePreset() throws Exception {
        RecyclerView rows = (RecyclerView) eqScreen.findViewById(R.id.eqList);
        // Position 3 of the built-in list is the Flat row, and its index is also the preset number
        // expected to be applied.
        View flat = rows.getLayoutManager().findViewByPosition(3);
        assertEquals("Flat", ((TextView) flat).getText().toString());
        // Setting band 0 beforehand means the preset has to overwrite a known non-preset level.
        equalizer().setBandLevel((short) 0, (short) 300);
        click(flat);
        assertEquals(3, equalizer().getCurrentPreset());
        // The bars are read back from the effect after the preset.
        assertEquals(equalizer().getBandLevel((short) 0) + 1500, band(0).getProgress());
    }

    @Test
    public void saveRowDoesNothingUntilABandMovesAndNeedsAName() throws Exception {
        // Before any band moves, the save row opens no dialog.
        clickPresetRow(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        drag(band(0), 0.9f);
        clickPresetRow(0);
        // Confirming with an empty name stores nothing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        drain();
        assertTrue(new MusicPreference(RuntimeEnvironment.getApplication()).getPresets().isEmpty());
    }
}
