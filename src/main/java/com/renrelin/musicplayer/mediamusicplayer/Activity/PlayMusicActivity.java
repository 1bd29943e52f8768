/*
 * Shows and controls the song at CooApplication.currentPosition in CooApplication.musicList,
 * reading all play state from those shared static fields instead of keeping its own copy. Play,
 * pause, previous, next and taps in the list become broadcasts named ACTION plus a verb. Play
 * mode, favourites and removal from the queue change the shared state or the database directly.
 * PlayReceiver redraws the screen with the same helpers the clicks use (showMusic and
 * showPlayState), so it is registered in onCreate only after every view and the adapter exist, and
 * unregistered in onDestroy.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.adapter.AllMusicAdapter;
import com.renrelin.musicplayer.mediamusicplayer.adapter.PlayMusicListsAdapter;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;
import com.renrelin.musicplayer.mediamusicplayer.model.SongListDao;
import com.renrelin.musicplayer.mediamusicplayer.util.AlbumPicUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.MusicPreference;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;

import java.lang.ref.SoftReference;
import java.util.Locale;

/**
 * The player: the current song's title, artist and album art, a seek bar with the played and
 * total times, the play controls, the play mode and favourite buttons, and a panel with the play
 * list. It drives MusicPlayService through broadcasts and follows the ones it sends back. Back
 * returns result 101 so MainActivity syncs its play bar.
 */
public class PlayMusicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each action is this prefix plus a verb such as PLAY, and a receiver matches only the full
     * string, so the prefix must equal the one used on the other side of each broadcast.
     */
    private static final String ACTION = "coderhouse.mediaPlayer.pure.action.";

    private TextView songName, artistName, currentTime, totalTime;
    private ImageView albumIma, playBtn, playModeBtn, favoriteBtn;
    private SeekBar seekBar;
    private RecyclerView playList;
    private PlayMusicListsAdapter listAdapter;
    private SongListDao songListDao;
    /**
     * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
     */
    private PlayReceiver playReceiver;

    /**
     * Runs on the executor so decoding the art never blocks the UI. Views are touched only inside
     * runOnUiThread.
     */
    private Runnable albumRunnable = new Runnable() {
        @Override
        public void run() {
            // The current song is read when the task runs, not when it is queued, so if the song
            // changes before the executor reaches it, the newer song's art is loaded.
            Music m = CooApplication.getCurrentMusic();
            // A missing song and a missing or undecodable art file both give null here, and both
            // end in the default image below.
            final SoftReference<Bitmap> b = m == null ? null : AlbumPicUtil.getAlbumBitmap(m.getAlbumId());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The soft reference may be null or already cleared: both show the default.
                    if (b == null || b.get() == null) {
                        albumIma.setImageResource(R.drawable.default_album_identify);
                    } else {
                        albumIma.setImageBitmap(b.get());
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playmusic_activity);
        // Passing null keeps the layout's own title text, since init sets only a non-null title;
        // the back button it wires calls the overridden onBackPressed, so result 101 is still set.
        init(null);
        songName = (TextView) findViewById(R.id.songName);
        artistName = (TextView) findViewById(R.id.artistName);
        currentTime = (TextView) findViewById(R.id.currentTime);
        totalTime = (TextView) findViewById(R.id.totalTime);
        albumIma = (ImageView) findViewById(R.id.albumIma);
        playBtn = (ImageView) findViewById(R.id.playBtn);
        playModeBtn = (ImageView) findViewById(R.id.playModeBtn);
        favoriteBtn = (ImageView) findViewById(R.id.favoriteBtn);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playList = (RecyclerView) findViewById(R.id.playList);
        songListDao = new SongListDao(this);

        playBtn.setOnClickListener(this);
        playModeBtn.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        findViewById(R.id.previousBtn).setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        findViewById(R.id.playListBtn).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Progress is in milliseconds because showMusic sets the max to the song's
                // duration; this runs for user drags and for setProgress calls alike, so the label
                // follows both.
                currentTime.setText(formatTime(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The player moves once, where the user lets go.
                if (CooApplication.mediaPlayer != null) {
                    CooApplication.mediaPlayer.seekTo(bar.getProgress());
                }
            }
        });

        listAdapter = new PlayMusicListsAdapter(this);
        // The highlight is set before the list is attached, so the first drawing already marks the
        // current song.
        listAdapter.setSelectd(CooApplication.currentPosition);
        listAdapter.setOnPlayLinstener(new AllMusicAdapter.OnPlayLinstener() {
            @Override
            public void onPlay(int position) {
                // The shared index is set before the broadcast, so PLAY acts on the tapped song.
                CooApplication.currentPosition = position;
                sendBroadcast(new Intent(ACTION + "PLAY"));
            }
        });
        listAdapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {
            @Override
            public void onFavorite(int position, View v) {
                toggleFavorite(CooApplication.musicList.get(position));
            }
        });
        listAdapter.setOnDeleteLinstener(new PlayMusicListsAdapter.OnDeleteListener() {
            @Override
            public void delete(int position) {
                removeMusic(position);
            }
        });
        playList.setLayoutManager(new LinearLayoutManager(this));
        playList.setAdapter(listAdapter);

        showMusic();
        // mediaPlayer is null once CooApplication.exits has released it, so every use in this
        // class checks for null first.
        if (CooApplication.mediaPlayer != null) {
            seekBar.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
        }
        showPlayState();
        showPlayMode();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION + "PLAY_CHANGED");
        filter.addAction(ACTION + "UPDATE_TITLE");
        filter.addAction(ACTION + "PAUSE_START");
        filter.addAction(ACTION + "PAUSE");
        filter.addAction(ACTION + "STOP");
        playReceiver = new PlayReceiver();
        // Registered only after the views and the adapter exist, because every handled action
        // touches them.
        registerReceiver(playReceiver, filter);

        // Opened from a point on the home screen, the player grows from there; opened from the
        // play bar (toAnim false) it shows at once.
        if (getIntent().getBooleanExtra("toAnim", true)) {
            AnimationSet reveal = new AnimationSet(true);
            // With ABSOLUTE pivots, x and y are pixels from the layout's top-left corner; when the
            // caller gives neither extra, both default to 0 and the screen grows from that corner.
            reveal.addAnimation(new ScaleAnimation(0f, 1f, 0f, 1f,
                    Animation.ABSOLUTE, getIntent().getFloatExtra("x", 0),
                    Animation.ABSOLUTE, getIntent().getFloatExtra("y", 0)));
            reveal.addAnimation(new AlphaAnimation(0f, 1f));
            // The set's duration is applied to both child animations, so scale and fade finish
            // together.
            reveal.setDuration(400);
            findViewById(R.id.mainLayout).startAnimation(reveal);
        }
    }

    /** Title, artist, total time, favourite state and art of the current song. */
    private void showMusic() {
        Music m = CooApplication.getCurrentMusic();
        if (m == null) {
            songName.setText(R.string.no_musics);
            artistName.setText("");
            // With no song, a max of 0 holds the bar at zero.
            seekBar.setMax(0);
            totalTime.setText(formatTime(0));
            favoriteBtn.setBackgroundResource(R.drawable.home_icon05_2);
        } else {
            songName.setText(m.getTitle());
            artistName.setText(m.getArtist());
            seekBar.setMax(m.getDuration());
            totalTime.setText(formatTime(m.getDuration()));
            favoriteBtn.setBackgroundResource(m.isFavorite() ? R.drawable.home_icon05_on : R.drawable.home_icon05_2);
        }
        // The labels above change at once, while the art follows whenever decoding finishes.
        ThreadExecutorUtil.getInstance().execute(albumRunnable);
    }

    private void showPlayState() {
        // The button follows the player's real state rather than the last broadcast sent.
        if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
            playBtn.setBackgroundResource(R.drawable.home_button11_2_selector);
        } else {
            playBtn.setBackgroundResource(R.drawable.home_button11_bg);
        }
    }

    private void showPlayMode() {
        // playMode minus one indexes this array, so mode 1 picks the first icon and mode 4 the
        // last; playMode must stay within 1 to 4.
        playModeBtn.setBackgroundResource(new int[]{R.drawable.home_icon06_selector,
                R.drawable.home_icon07_selector, R.drawable.home_icon08_selector,
                R.drawable.home_icon09_selector}[CooApplication.playMode - 1]);
    }

    /** Adds the song to the favourites list or takes it out, and redraws both favourite marks. */
    private void toggleFavorite(Music m) {
        if (m.isFavorite()) {
            songListDao.removeMusic(SongListDao.FAVORITE_ID, m.getId());
        } else {
            songListDao.addMusic(SongListDao.FAVORITE_ID, m.getId());
        }
        // The flag flips only after the database call, so that call chose by the old value, while
        // the redraws below read the new one.
        m.setFavorite(!m.isFavorite());
        // Compared by reference: the large button is redrawn only when the toggled object is the
        // current song itself.
        if (m == CooApplication.getCurrentMusic()) {
            favoriteBtn.setBackgroundResource(m.isFavorite() ? R.drawable.home_icon05_on : R.drawable.home_icon05_2);
        }
        // Every row is redrawn so the list's mark matches, whichever button started the toggle.
        listAdapter.notifyDataSetChanged();
    }

    /** Takes a song out of the play list, keeping the current index as MainActivity does. */
    private void removeMusic(int position) {
        // STOP goes out before the list shrinks, while the index still names the song being
        // removed.
        if (position == CooApplication.currentPosition) {
            sendBroadcast(new Intent(ACTION + "STOP"));
        }
        // The removed song is kept for its title in the toast.
        Music m = CooApplication.musicList.remove(position);
        // At or after the current index it stays, unless it now points past the end, then it
        // wraps to 0. Before the current index it shifts down by one, never below 0.
        if (position >= CooApplication.currentPosition) {
            // With five songs and current 4, removing index 4 leaves four, so 4 is past the end
            // and wraps to 0; with current 2, removing index 1 moves it to 1, still the same song.
            if (CooApplication.currentPosition >= CooApplication.musicList.size()) {
                CooApplication.currentPosition = 0;
            }
        } else if ((--CooApplication.currentPosition) < 0) {
            CooApplication.currentPosition = 0;
        }
        if (CooApplication.musicList.size() <= 0) {
            CooApplication.currentPosition = 0;
            // An empty queue gets index 0, so getCurrentMusic returns null and showMusic draws the
            // empty state.
            sendBroadcast(new Intent(ACTION + "NO_MUSIC"));
        }
        // The shown song follows the index, which may now name another song, or none.
        showMusic();
        listAdapter.setSelectd(CooApplication.currentPosition);
        listAdapter.notifyDataSetChanged();
        // The "$music" placeholder in the string resource is replaced by the removed song's title.
        Toast.makeText(this, getString(R.string.remove_play_list_suc).replace("$music", m.getTitle()),
                Toast.LENGTH_SHORT).show();
    }

    /** Milliseconds as minutes and seconds, for example 200000 gives "03:20". */
    private static String formatTime(int ms) {
        int s = ms / 1000;
        // Integer division drops leftover milliseconds, so 59999 shows "00:59"; minutes are not
        // capped, so 3600000 shows "60:00". Locale.US keeps ASCII digits whatever the device
        // locale.
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playBtn:
                // A null player counts as not playing, so the button then sends PLAY.
                if (CooApplication.mediaPlayer != null && CooApplication.mediaPlayer.isPlaying()) {
                    sendBroadcast(new Intent(ACTION + "PAUSE"));
                } else {
                    sendBroadcast(new Intent(ACTION + "PLAY"));
                }
                break;
            case R.id.previousBtn:
                sendBroadcast(new Intent(ACTION + "PREVIOUS"));
                break;
            case R.id.nextBtn:
                sendBroadcast(new Intent(ACTION + "NEXT"));
                break;
            case R.id.playModeBtn:
                // Cycles 1 → 2 → 3 → 4 → 1 and saves it, as the home screen does.
                CooApplication.playMode++;
                if (CooApplication.playMode > 4) {
                    CooApplication.playMode = 1;
                }
                new MusicPreference(this).savePlayMode(CooApplication.playMode);
                showPlayMode();
                break;
            case R.id.favoriteBtn:
                if (CooApplication.getCurrentMusic() != null) {
                    toggleFavorite(CooApplication.getCurrentMusic());
                }
                break;
            case R.id.playListBtn:
                // GONE rather than INVISIBLE, so the hidden panel gives up its space in the
                // layout.
                playList.setVisibility(playList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so it reaches the caller.
        setResult(101);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate; a receiver left registered would keep
        // calling into views of a destroyed activity.
        unregisterReceiver(playReceiver);
    }

    private class PlayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The constant string is on the left of equals, so a null action matches no branch.
            if ((ACTION + "PLAY_CHANGED").equals(action)) {
                if (CooApplication.mediaPlayer != null) {
                    // setProgress also refreshes the time label, through onProgressChanged.
                    seekBar.setProgress(CooApplication.mediaPlayer.getCurrentPosition());
                }
            } else if ((ACTION + "UPDATE_TITLE").equals(action)) {
                showMusic();
                // The bar is reset after showMusic has set the new song's max, so a new song
                // starts at zero.
                seekBar.setProgress(0);
                showPlayState();
                // The list highlight moves to the new current index.
                listAdapter.setSelectd(CooApplication.currentPosition);
                listAdapter.notifyDataSetChanged();
            } else if ((ACTION + "PAUSE_START").equals(action)) {
                showPlayState();
            } else if ((ACTION + "PAUSE").equals(action)) {
                // This may arrive before the service has paused, so it does not ask the player.
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
            } else if ((ACTION + "STOP").equals(action)) {
                playBtn.setBackgroundResource(R.drawable.home_button11_bg);
                // Setting the progress to 0 also sets the time label to 00:00, through
                // onProgressChanged.
                seekBar.setProgress(0);
            }
        }
    }
}
