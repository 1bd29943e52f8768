package com.renrelin.musicplayer.mediamusicplayer.util;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.WindowManager;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.extra.Eq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Screen size, app folders and small helpers shared by the screens.
 */
public class SystemUtil {
    /** Set by CooApplication at start, in pixels. */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    private static final String APP_DIR = Environment.getExternalStorageDirectory().getPath() + "/MusicPlayer/";
    public static final String RECORD_FILEDIR = APP_DIR + "record/";
    public static final String LRC_FILEDIR = APP_DIR + "lyric/";

    /** False while ScreenLockActivity is shown, so the service does not start it twice. */
    public static boolean LockActFinished = true;

    /** Lets the activity draw under a translucent status bar. */
    public static void initSystemBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Returns a tinted copy; the original drawable and others sharing its state stay as they were. */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static List<Eq> getEqList(String[] names) {
        List<Eq> eqs = new ArrayList<Eq>();
        for (String name : names) {
            eqs.add(new Eq(name));
        }
        return eqs;
    }

    /** Text with the time of the last scan, for example "Last scan: 2026-12-17 09:05". */
    public static String getScanInfo(long time) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
        return CooApplication.context.getString(R.string.last_scan, date);
    }
}
