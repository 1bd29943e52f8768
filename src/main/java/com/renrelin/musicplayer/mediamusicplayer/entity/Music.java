/*
 * Holds one MediaStore song as a mutable record. Title, artist and the favourite flag can change
 * after construction, while the ids, album, duration and path are set once.
 */
package com.renrelin.musicplayer.mediamusicplayer.entity;

/**
 * One song of the MediaStore library. data and folderPath both hold the file path; callers take
 * the parent folder from folderPath.
 */
public class Music {
    private int id;
    private String title;
    private String artist;
    private int artistId;
    private String album;
    private int albumId;
    private int duration;
    private String data;
    private String folderPath;
    /**
     * Starts false, and MusicDao.getAllMusic sets it from the ids in the favourites list.
     */
    private boolean favorite;

    public Music(int id, String title, String artist, int artistId, String album, int albumId,
                 int duration, String data) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.artistId = artistId;
        this.album = album;
        this.albumId = albumId;
        this.duration = duration;
        this.data = data;
        // groupFolders and songsOfFolder both derive folders from this value through
        // MusicDao.folderOf, so any change here must keep the two in agreement.
        this.folderPath = data;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The setters change only this object, and MusicDao.update writes title and artist back to
     * MediaStore.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public int getArtistId() {
        return artistId;
    }

    public String getAlbum() {
        return album;
    }

    public int getAlbumId() {
        return albumId;
    }

    /** Length in milliseconds. */
    public int getDuration() {
        return duration;
    }

    public String getData() {
        return data;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
