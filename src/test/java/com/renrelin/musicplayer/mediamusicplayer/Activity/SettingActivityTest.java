package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.service.MusicPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends ScreenFixture {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences_settings", Context.MODE_PRIVATE);
    }

    @Test
    public void switchesSaveTheSettingsAndScanEntryOpensTheScan() throws Exception {
        SettingActivity setting = open(launch(), R.id.appSetting, SettingActivity.class);
        click(setting.findViewById(R.id.playMusicSwitch));
        click(setting.findViewById(R.id.lockScreenSwitch));
        assertTrue(settings().getBoolean("play_music_opened", false));
        assertTrue(settings().getBoolean("lock_screen_opened", false));
        click(setting.findViewById(R.id.lockScreenSwitch));
        assertFalse(settings().getBoolean("lock_screen_opened", true));
        open(setting, R.id.scanEntry, ScanMusicActivity.class);
    }

    @Test
    public void savedSettingsShowAgainAndPlayOnLaunchStartsTheMusic() throws Exception {
        settings().edit().putBoolean("play_music_opened", true).commit();
        // As launch(), but the service comes up right after MainActivity's onCreate, as
        // startService brings it on a device: launch() creates it only after MainActivity is
        // shown, and by then the test clock has passed the auto-play's 1 s delay.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).create();
        assertFalse(player().isPlaying());
        Robolectric.buildService(MusicPlayService.class).create();
        drain();
        assertTrue(player().isPlaying());

        SettingActivity setting = open(main.start().resume().visible().get(), R.id.appSetting, SettingActivity.class);
        assertTrue(((Switch) setting.findViewById(R.id.playMusicSwitch)).isChecked());
        assertFalse(((Switch) setting.findViewById(R.id.lockScreenSwitch)).isChecked());
    }
}
