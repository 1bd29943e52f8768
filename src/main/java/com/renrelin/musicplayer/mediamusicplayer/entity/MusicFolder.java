/*
 * Holds a folder's display name, its full path and its song count, as MusicDao.groupFolders builds
 * them, where the name is the last segment of the path.
 */
package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * A folder that holds songs of the library.
 */
public class MusicFolder {
    private String name;
    private String path;
    private int num;

    public MusicFolder(String name, String path, int num) {
        this.name = name;
        this.path = path;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getNum() {
        return num;
    }
}
