package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.os.Handler;
import android.support.v4.app.Fragment;

import com.renrelin.musicplayer.mediamusicplayer.entity.Music;

import java.util.List;

// SKELETON: to be written.
public class AllMusicFragment extends Fragment {
    public static AllMusicFragment getInstance(Handler handler, List<Music> musics, String title, String albumArt, int playID) {
        return new AllMusicFragment();
    }
}
