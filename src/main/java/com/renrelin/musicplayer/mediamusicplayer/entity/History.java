package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * One entry of the play history.
 */
public class History {
    private String songs;

    public History(String songs) {
        this.songs = songs;
    }

    public String getSongs() {
        return songs;
    }
}
