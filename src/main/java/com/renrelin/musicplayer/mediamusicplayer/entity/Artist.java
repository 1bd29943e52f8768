package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * One artist of the library, with its song count and the letter of its section.
 */
public class Artist {
    private int id;
    private String name;
    private int num;
    private String sortLetters;

    public Artist(int id, String name, int num, String sortLetters) {
        this.id = id;
        this.name = name;
        this.num = num;
        this.sortLetters = sortLetters;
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

    public String getSortLetters() {
        return sortLetters;
    }
}
