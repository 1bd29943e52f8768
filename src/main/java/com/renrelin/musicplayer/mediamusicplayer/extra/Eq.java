package com.renrelin.musicplayer.mediamusicplayer.extra;

/**
 * A built-in equalizer preset, by name.
 */
public class Eq {
    private String name;

    public Eq(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
