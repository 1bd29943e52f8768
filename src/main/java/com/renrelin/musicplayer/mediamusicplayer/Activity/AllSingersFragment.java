package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.support.v4.app.Fragment;

// SKELETON: to be written.
public class AllSingersFragment extends Fragment {
    public static AllSingersFragment getInstance() {
        return new AllSingersFragment();
    }
}
