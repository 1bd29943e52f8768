/*
 * Keeps playback state in CooApplication's static fields (queue, position, mode, progress and
 * player) and acts on it from prefixed broadcast actions registered in onCreate. play loads the
 * current position synchronously, records it as heldMusic and starts a one-second progress tick.
 * step and the completion listener move the position and call play again. heldMusic is what lets
 * PLAY resume a paused song instead of reloading it, so any code that changes the player's source
 * must clear or set it.
 */
package com.renrelin.musicplayer.mediamusicplayer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.Activity.ScreenLockActivity;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.model.MusicDao;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue in CooApplication on its shared MediaPlayer. The screens, widgets and lock
 * screen control it through broadcasts, and it reports back with UPDATE_TITLE (a song started),
 * PAUSE_START (resumed) and PLAY_CHANGED (about every second while playing).
 */
public class MusicPlayService extends Service {
    private static final String ACTION = "coderhouse.mediaPlayer.pure.action.";
    public static MusicPlayService instance;

    /** The song the player holds, prepared; PLAY resumes it instead of loading it again. */
    private Music heldMusic;
    private Handler handler = new Handler();
    private Random random = new Random();

    /**
     * The tick reposts itself only while the player is playing, so a pause or stop ends the loop
     * on its next run, and startTick restarts it.
     */
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                CooApplication.musicProgress = CooApplication.mediaPlayer.getCurrentPosition();
                sendBroadcast(new Intent(ACTION + "PLAY_CHANGED"));
                handler.postDelayed(this, 1000);
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MediaPlayer player = CooApplication.mediaPlayer;
            if (player == null) {
                return;
            }
            if ((ACTION + "PLAY").equals(action)) {
                Music music = CooApplication.getCurrentMusic();
                // The song resumes only when the held song has the current id. After NEXT or
                // PREVIOUS moved the position, or after STOP or NO_MUSIC cleared heldMusic, it is
                // reloaded instead.
                if (music != null && heldMusic != null && heldMusic.getId() == music.getId()) {
                    player.start();
                    startTick();
                    sendBroadcast(new Intent(ACTION + "PAUSE_START"));
                } else {
                    play();
                }
            } else if ((ACTION + "PAUSE").equals(action)) {
                if (player.isPlaying()) {
                    player.pause();
                    // This saves the pause point, because the tick stops updating progress once
                    // the player is no longer playing.
                    CooApplication.musicProgress = player.getCurrentPosition();
                }
            } else if ((ACTION + "NEXT").equals(action)) {
                step(1);
            } else if ((ACTION + "PREVIOUS").equals(action)) {
                step(-1);
            } else if ((ACTION + "STOP").equals(action)) {
                if (heldMusic != null) {
                    // Clearing heldMusic makes the next PLAY run play(), which resets and prepares
                    // again, since a stopped MediaPlayer cannot start without a new prepare.
                    player.stop();
                    heldMusic = null;
                }
            } else if ((ACTION + "NO_MUSIC").equals(action)) {
                player.reset();
                heldMusic = null;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                boolean lockOpened = getSharedPreferences("preferences_settings", MODE_PRIVATE)
                        .getBoolean("lock_screen_opened", false);
                if (player.isPlaying() && lockOpened && SystemUtil.LockActFinished) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because a service has no activity task to
                    // start into.
                    startActivity(new Intent(MusicPlayService.this, ScreenLockActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // MainActivity has already prepared and seeked the current song, so the first PLAY
        // resumes it at the saved progress.
        heldMusic = CooApplication.getCurrentMusic();
        if (CooApplication.mediaPlayer != null) {
            // Completion drives automatic advance through onComplete, so if the player is null
            // when the service is created, no listener is set and songs do not advance on their
            // own.
            CooApplication.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onComplete();
                }
            });
        }
        IntentFilter filter = new IntentFilter();
        // Each short name gets the shared prefix, so senders must use the same prefix plus the
        // name, such as prefix + "NEXT".
        for (String a : new String[]{"PLAY", "PAUSE", "NEXT", "PREVIOUS", "STOP", "NO_MUSIC"}) {
            filter.addAction(ACTION + a);
        }
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    /** Started by a widget with "withPlay": plays the current song, loading the library and queue first if needed. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getBooleanExtra("withPlay", false)) {
            // The library loads only when no queue exists yet, and an existing queue plays as it
            // is.
            if (CooApplication.musicList == null) {
                SongListDao songListDao = new SongListDao(this);
                songListDao.init();
                // init makes sure the favourites list exists before its ids are read.
                List<Music> musics = new MusicDao(this).getAllMusic(songListDao.getFavoriteMusicsID());
                CooApplication.allMusicList = musics == null ? new ArrayList<Music>() : musics;
                // The saved queue in its saved order, as WelcomeActivity loads it, so the saved
                // position names the saved song; the whole library when nothing is saved.
                CooApplication.musicList = new ArrayList<Music>();
                String saved = new MusicPreference(this).getMusicLists();
                if (saved == null || saved.isEmpty()) {
                    CooApplication.musicList.addAll(CooApplication.allMusicList);
                } else {
                    // Ids that are no longer in the library are skipped, so "5,9,2" with song 9
                    // deleted gives a queue of songs 5 and 2.
                    for (String s : saved.split(",")) {
                        int id = Integer.parseInt(s);
                        for (Music m : CooApplication.allMusicList) {
                            if (m.getId() == id) {
                                CooApplication.musicList.add(m);
                                break;
                            }
                        }
                    }
                }
                CooApplication.totalMusicSize = CooApplication.allMusicList.size();
            }
            play();
        }
        // With START_NOT_STICKY, the system does not recreate the service with a null intent after
        // it kills it.
        return START_NOT_STICKY;
    }

    /** Loads and starts the current song. */
    private void play() {
        Music music = CooApplication.getCurrentMusic();
        MediaPlayer player = CooApplication.mediaPlayer;
        if (music == null || player == null) {
            return;
        }
        // heldMusic is cleared before loading, so a failed setDataSource or prepare leaves it null
        // and the next PLAY tries the load again.
        heldMusic = null;
        try {
            player.reset();
            player.setDataSource(music.getData());
            // prepare is synchronous and blocks the thread running the receiver or onStartCommand
            // until the file is ready.
            player.prepare();
            player.start();
            heldMusic = music;
            startTick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sent even when loading failed, so listeners still refresh for the new position.
        sendBroadcast(new Intent(ACTION + "UPDATE_TITLE"));
    }

    /** Moves one song forward or back, wrapping at the ends, or to a random song in mode 4. */
    private void step(int direction) {
        int size = CooApplication.getMusicListSize();
        // An empty queue leaves the position unchanged and loads nothing.
        if (size == 0) {
            return;
        }
        if (CooApplication.playMode == 4) {
            CooApplication.currentPosition = random.nextInt(size);
        } else {
            // Adding size before the modulo keeps the result non-negative: with size 5, back from
            // 0 gives (0 - 1 + 5) % 5 = 4, and forward from 4 gives (4 + 1 + 5) % 5 = 0.
            CooApplication.currentPosition = (CooApplication.currentPosition + direction + size) % size;
        }
        play();
    }

    /** 1 list once: next until the last song; 2 list cycle; 3 single cycle; 4 random. */
    private void onComplete() {
        switch (CooApplication.playMode) {
            case 1:
                // With size 5, position 3 advances to 4, while position 4 sends STOP, which this
                // service's own receiver handles by stopping the player.
                if (CooApplication.currentPosition < CooApplication.getMusicListSize() - 1) {
                    step(1);
                } else {
                    sendBroadcast(new Intent(ACTION + "STOP"));
                }
                break;
            case 3:
                // Single cycle replays the same position by reloading the file from the start.
                play();
                break;
            default:
                step(1);
                break;
        }
    }

    private void startTick() {
        // Removing the pending tick first keeps only one queued, so repeated PLAY does not stack
        // loops and send extra PLAY_CHANGED broadcasts.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the tick and unregistering the receiver stop callbacks into a destroyed
        // service, and the shared player is left as it is.
        handler.removeCallbacks(tick);
        unregisterReceiver(receiver);
        instance = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
