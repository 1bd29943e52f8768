package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * An equalizer setting saved by the user: its name and one level per band, in millibels.
 */
public class PresetEqualizer {
    private String name;
    private short[] levels;

    public PresetEqualizer(String name, short[] levels) {
        this.name = name;
        this.levels = levels;
    }

    public String getName() {
        return name;
    }

    public short[] getLevels() {
        return levels;
    }
}
