package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * One timed line of a lyric file.
 */
public class Lyric {
    private int lyricTime;
    private String lyricString;

    public Lyric(int lyricTime, String lyricString) {
        this.lyricTime = lyricTime;
        this.lyricString = lyricString;
    }

    /** Start of the line in milliseconds. */
    public int getLyricTime() {
        return lyricTime;
    }

    public String getLyricString() {
        return lyricString;
    }
}
