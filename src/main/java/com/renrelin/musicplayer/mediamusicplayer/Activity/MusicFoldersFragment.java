package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.support.v4.app.Fragment;

// SKELETON: to be written.
public class MusicFoldersFragment extends Fragment {
    public static MusicFoldersFragment getInstance() {
        return new MusicFoldersFragment();
    }
}
