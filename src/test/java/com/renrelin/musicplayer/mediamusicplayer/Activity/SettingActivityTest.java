/*
 * Checks that the settings screen's switches write booleans to the "preferences_settings"
 * SharedPreferences, and that saved values show again when the screen reopens. A saved
 * "play_music_opened" makes the launch start playing.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.renrelin.musicplayer.mediamusicplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingActivityTest extends ScreenFixture {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void switchesSaveTheSettingsAndScanEntryOpensTheScan() throws Exception {
        // open clicks the entry on the home screen and builds the settings screen it started.
        SettingActivity setting = open(launch(), R.id.appSetting, SettingActivity.class);
        click(setting.findViewById(R.id.playMusicSwitch));
        click(setting.findViewById(R.id.lockScreenSwitch));
        assertTrue(settings().getBoolean("play_music_opened", false));
        assertTrue(settings().getBoolean("lock_screen_opened", false));
        // The second click on the lock-screen switch turns it off and saves false.
        click(setting.findViewById(R.id.lockScreenSwitch));
        assertFalse(settings().getBoolean("lock_screen_opened", true));
        // open asserts that the scan entry starts ScanMusicActivity.
        open(setting, R.id.scanEntry, ScanMusicActivity.class);
    }

    @Test
    public void savedSettingsShowAgainAndPlayOnLaunchStartsTheMusic() throws Exception {
        // Saved before launch, so the launch reads it.
        settings().edit().putBoolean("play_music_opened", true).commit();
        MainActivity main = launch();
        assertTrue(player().isPlaying());
        // The song may start before the home page is made; the page then shows it playing.
        assertEquals(R.drawable.home_button11_2_selector, background(main.findViewById(R.id.homePlayBtn)));

        SettingActivity setting = open(main, R.id.appSetting, SettingActivity.class);
        assertTrue(((Switch) setting.findViewById(R.id.playMusicSwitch)).isChecked());
        // The lock-screen setting was never saved, so its switch is off.
        assertFalse(((Switch) setting.findViewById(R.id.lockScreenSwitch)).isChecked());
    }
}
