package com.renrelin.musicplayer.mediamusicplayer.Activity;

// SKELETON: to be written.
public class SleepModeActivity extends BaseActivity {
}
