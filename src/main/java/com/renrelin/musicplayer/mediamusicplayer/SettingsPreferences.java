/*
 * Reads and writes one boolean in a private preferences file, and the flag reads false until
 * setRemoveAds stores a value.
 */
package com.renrelin.musicplayer.mediamusicplayer;

import android.content.Context;

/**
 * Whether the user has bought the removal of ads.
 */
public class SettingsPreferences {
    private static final String NAME = "settings_preferences";
    private static final String REMOVE_ADS = "remove_ads";

    public static boolean isRemoveAds(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(REMOVE_ADS, false);
    }

    public static void setRemoveAds(Context context, boolean removeAds) {
        // commit writes synchronously, so code that runs right after, such as a receiver of the
        // purchase broadcast, reads the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(REMOVE_ADS, removeAds).commit();
    }
}
