package com.renrelin.musicplayer.mediamusicplayer.Activity;

// SKELETON: to be written.
public class SkinActivity extends BaseActivity {
}
