package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;

import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;

import java.util.List;

/**
 * Holds the state the screens, the service and the widgets share: the player, the play queue, the
 * library, the current position, the play mode and the saved progress.
 */
public class CooApplication extends Application {
    public static MediaPlayer mediaPlayer;
    /** The play queue. */
    public static List<Music> musicList;
    /** The whole library. */
    public static List<Music> allMusicList;
    public static int currentPosition;
    /** 1 list once, 2 list cycle, 3 single cycle, 4 random. */
    public static int playMode = 1;
    /** Progress of the current song in milliseconds. */
    public static int musicProgress;
    public static int totalMusicSize;
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        SystemUtil.SCREEN_WIDTH = dm.widthPixels;
        SystemUtil.SCREEN_HEIGHT = dm.heightPixels;
        mediaPlayer = new MediaPlayer();
        MusicPreference p = new MusicPreference(this);
        playMode = p.getPlayMode();
        currentPosition = p.getPosition();
        musicProgress = p.getProgress();
    }

    /** The song at currentPosition, or null when the queue is empty or the index is out of range. */
    public static Music getCurrentMusic() {
        if (musicList == null || currentPosition < 0 || currentPosition >= musicList.size()) {
            return null;
        }
        return musicList.get(currentPosition);
    }

    public static int getMusicListSize() {
        return musicList == null ? 0 : musicList.size();
    }

    public static void exits() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
