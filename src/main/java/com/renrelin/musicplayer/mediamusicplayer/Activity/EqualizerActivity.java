/*
 * Attaches one static Equalizer to the player's audio session the first time the screen opens,
 * then builds its controls from what the effect reports. Each band's SeekBar maps to a band level
 * by offsetting with minLevel, and showBands copies the effect's levels back to the bars after a
 * preset is applied. Moving a bar by hand sets that band's level and reveals the save row. Saving
 * reads the current levels, appends a PresetEqualizer to the list loaded from MusicPreference and
 * writes the whole list back.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.EqListAdapter;
import com.renrelin.musicplayer.mediamusicplayer.adapter.PresetListAdapter;
import com.renrelin.musicplayer.mediamusicplayer.entity.PresetEqualizer;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;

import java.util.List;

/**
 * Equalizer on the player's audio session: one seek bar per band, a row of built-in presets and
 * the user's saved presets. Row 0 of the saved list is "save", shown once a band was moved.
 */
public class EqualizerActivity extends BaseActivity {
    /**
     * Static so the effect outlives the screen: it stops acting on the sound once the object is
     * released or collected. The player keeps one audio session, so one effect serves it.
     */
    private static Equalizer equalizer;

    /**
     * One bar per band, and a bar's index is its band number.
     */
    private SeekBar[] bandBars;
    /**
     * The lowest band level in millibels, subtracted to turn a level into bar progress.
     */
    private short minLevel;
    /**
     * The saved presets. Their rows in the ListView sit one below their index because of the save
     * row.
     */
    private List<PresetEqualizer> presets;
    private PresetListAdapter presetAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equalizer_activity);
        init(getString(R.string.menu_eq));
        if (equalizer == null) {
            // Priority 0, on the session of CooApplication.mediaPlayer, which must exist by the
            // time the screen first opens.
            equalizer = new Equalizer(0, CooApplication.mediaPlayer.getAudioSessionId());
            equalizer.setEnabled(true);
        }

        // A level in millibels maps to progress level - min, so the bar runs from 0 to max - min.
        short[] range = equalizer.getBandLevelRange();
        minLevel = range[0];
        LinearLayout bandLayout = (LinearLayout) findViewById(R.id.bandLayout);
        bandBars = new SeekBar[equalizer.getNumberOfBands()];
        for (short i = 0; i < bandBars.length; i++) {
            View row = getLayoutInflater().inflate(R.layout.eq_band_item, bandLayout, false);
            ((TextView) row.findViewById(R.id.bandFreq)).setText(equalizer.getCenterFreq(i) / 1000 + " Hz");
            final short band = i;
            bandBars[i] = (SeekBar) row.findViewById(R.id.bandBar);
            // For a range of -1500 to 1500, the maximum is 3000, and progress 1500 means a level
            // of 0.
            bandBars[i].setMax(range[1] - range[0]);
            bandBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    // The fromUser check keeps showBands' setProgress calls from writing levels
                    // back and showing the save row.
                    if (fromUser) {
                        equalizer.setBandLevel(band, (short) (progress + minLevel));
                        presetAdapter.setShowSave(true);
                        presetAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            bandLayout.addView(row);
        }
        // The bars start at the levels the effect already holds.
        showBands();

        RecyclerView eqList = (RecyclerView) findViewById(R.id.eqList);
        eqList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The effect's current preset is passed in so the adapter can mark it.
        EqListAdapter eqAdapter = new EqListAdapter(getResources(), equalizer.getCurrentPreset());
        // Row i is the effect's preset i, in the order of the preset_name array.
        eqAdapter.setListener(new EqListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                equalizer.usePreset((short) position);
                showBands();
            }
        });
        eqList.setAdapter(eqAdapter);

        final MusicPreference musicPref = new MusicPreference(this);
        presets = musicPref.getPresets();
        presetAdapter = new PresetListAdapter(this, presets);
        ListView presetList = (ListView) findViewById(R.id.presetList);
        presetList.setAdapter(presetAdapter);
        presetList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the save row, so the saved presets start at row 1.
                if (position == 0) {
                    // The hidden save row still takes clicks, so it acts only while shown.
                    if (presetAdapter.getShowSave()) {
                        askPresetName(musicPref);
                    }
                } else {
                    // Row 1 is presets[0], row 2 is presets[1], and so on.
                    short[] levels = presets.get(position - 1).getLevels();
                    // Both lengths bound the loop, so a preset saved with a different band count
                    // sets only the bands both share.
                    for (short i = 0; i < levels.length && i < bandBars.length; i++) {
                        equalizer.setBandLevel(i, levels[i]);
                    }
                    showBands();
                }
            }
        });
    }

    private void showBands() {
        for (short i = 0; i < bandBars.length; i++) {
            // For example, with a minimum of -1500, a level of 300 shows as progress 1800.
            bandBars[i].setProgress(equalizer.getBandLevel(i) - minLevel);
        }
    }

    /** Asks a name and saves the current band levels under it. */
    private void askPresetName(final MusicPreference musicPref) {
        final EditText nameEdit = new EditText(this);
        nameEdit.setHint(R.string.preset_name_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.save_preset)
                .setView(nameEdit)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameEdit.getText().toString().trim();
                        // A blank or all-space name saves nothing, and the dialog still closes.
                        if (name.length() > 0) {
                            short[] levels = new short[bandBars.length];
                            for (short i = 0; i < levels.length; i++) {
                                levels[i] = equalizer.getBandLevel(i);
                            }
                            presets.add(new PresetEqualizer(name, levels));
                            // The whole list is written, including the new entry.
                            musicPref.savePresets(presets);
                            // The save row hides again until a bar is moved by hand.
                            presetAdapter.setShowSave(false);
                            presetAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
