package com.renrelin.musicplayer.mediamusicplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrelin.musicplayer.mediamusicplayer.entity.PresetEqualizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's saved state: skin colour, play mode, play queue, position, progress, scan time,
 * songs already tried by the lyric scan and the user's equalizer presets. Writes are committed at
 * once, because MainActivity saves right before it ends the process.
 */
public class MusicPreference {
    private static final String NAME = "music_preference";
    private SharedPreferences sp;

    public MusicPreference(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Index into R.array.colors, or -1 when no colour was picked. */
    public int getSelectColor() {
        return sp.getInt("select_color", -1);
    }

    public void saveSelectColor(int index) {
        sp.edit().putInt("select_color", index).commit();
    }

    /** 1 list once, 2 list cycle, 3 single cycle, 4 random. */
    public int getPlayMode() {
        return sp.getInt("play_mode", 1);
    }

    public void savePlayMode(int mode) {
        sp.edit().putInt("play_mode", mode).commit();
    }

    /** Queue song ids, each followed by a comma, or null when none was saved. */
    public String getMusicLists() {
        return sp.getString("music_lists", null);
    }

    public void saveMusicLists(String ids) {
        sp.edit().putString("music_lists", ids).commit();
    }

    public int getPosition() {
        return sp.getInt("position", 0);
    }

    public void savePosition(int position) {
        sp.edit().putInt("position", position).commit();
    }

    /** Progress of the current song in milliseconds. */
    public int getProgress() {
        return sp.getInt("progress", 0);
    }

    public void saveProgress(int progress) {
        sp.edit().putInt("progress", progress).commit();
    }

    public long getScanTime() {
        return sp.getLong("scan_time", 0);
    }

    public void saveScanTime(long time) {
        sp.edit().putLong("scan_time", time).commit();
    }

    /** Ids the lyric scan has tried, each followed by a comma; "" when none. */
    public String getInitLyricMusicID() {
        return sp.getString("lyric_music_id", "");
    }

    public void saveInitLyricMusicID(String ids) {
        sp.edit().putString("lyric_music_id", ids).commit();
    }

    public List<PresetEqualizer> getPresets() {
        List<PresetEqualizer> presets = new ArrayList<PresetEqualizer>();
        try {
            JSONArray array = new JSONArray(sp.getString("eq_presets", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                JSONArray l = o.getJSONArray("levels");
                short[] levels = new short[l.length()];
                for (int j = 0; j < levels.length; j++) {
                    levels[j] = (short) l.getInt(j);
                }
                presets.add(new PresetEqualizer(o.getString("name"), levels));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return presets;
    }

    public void savePresets(List<PresetEqualizer> presets) {
        JSONArray array = new JSONArray();
        try {
            for (PresetEqualizer p : presets) {
                JSONArray levels = new JSONArray();
                for (short level : p.getLevels()) {
                    levels.put(level);
                }
                array.put(new JSONObject().put("name", p.getName()).put("levels", levels));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sp.edit().putString("eq_presets", array.toString()).commit();
    }
}
