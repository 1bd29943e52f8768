package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.support.v4.app.Fragment;

// SKELETON: to be written.
public class AllbumsFragment extends Fragment {
    public static AllbumsFragment getInstance() {
        return new AllbumsFragment();
    }
}
