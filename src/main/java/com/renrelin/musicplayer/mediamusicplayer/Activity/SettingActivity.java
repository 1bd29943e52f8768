package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.renrelin.musicplayer.mediamusicplayer.R;

/**
 * Settings: play on launch (read by MainActivity at start), the lock screen player (read by
 * MusicPlayService when the screen goes off), and the way to the lyric scan.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        init(getString(R.string.menu_setting));
        SharedPreferences sp = getSharedPreferences("preferences_settings", MODE_PRIVATE);
        bindSwitch((Switch) findViewById(R.id.playMusicSwitch), sp, "play_music_opened");
        bindSwitch((Switch) findViewById(R.id.lockScreenSwitch), sp, "lock_screen_opened");
        findViewById(R.id.scanEntry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, ScanMusicActivity.class));
                overridePendingTransition(R.anim.slide_right_in, 0);
            }
        });
    }

    /** Shows the saved value and saves each change. */
    private void bindSwitch(Switch s, final SharedPreferences sp, final String key) {
        s.setChecked(sp.getBoolean(key, false));
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.edit().putBoolean(key, isChecked).commit();
            }
        });
    }
}
