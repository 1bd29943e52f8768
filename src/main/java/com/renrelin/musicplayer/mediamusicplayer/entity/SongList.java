package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * A user's song list (the favourites are one of them) and the number of its songs.
 */
public class SongList {
    private int id;
    private String name;
    private int num;

    public SongList(int id, String name, int num) {
        this.id = id;
        this.name = name;
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
