package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * One album of the library, with its song count and the letter of its section.
 */
public class Album {
    private int id;
    private String name;
    private int num;
    private String sortLetters;

    public Album(int id, String name, int num, String sortLetters) {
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
