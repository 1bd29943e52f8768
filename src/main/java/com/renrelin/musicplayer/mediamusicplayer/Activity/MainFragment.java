package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.renrelin.musicplayer.mediamusicplayer.entity.SongList;

// SKELETON: to be written.
public class MainFragment extends Fragment {
    public static MainFragment getInstance(Handler handler) {
        return new MainFragment();
    }

    public void notifyPlayBtn(boolean playing) {
    }

    public void updateTotalCount() {
    }

    public void changeFavorite(int position) {
    }

    public void changeBg() {
    }

    public void initBottomHeight(int height) {
    }

    public void addSongPlay(SongList songList) {
    }
}
