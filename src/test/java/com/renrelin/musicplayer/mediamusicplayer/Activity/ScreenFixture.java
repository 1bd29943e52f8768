package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.renrelin.musicplayer.mediamusicplayer.AppFixture;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the secondary screens' tests: clicks, drags and following a started screen. */
public abstract class ScreenFixture extends AppFixture {

    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view with this id and builds the screen it started. */
    static <T extends Activity> T open(Activity from, int id, Class<T> cls) throws Exception {
        click(from.findViewById(id));
        return follow(shadowOf(from).getNextStartedActivity(), cls);
    }

    static <T extends Activity> T follow(Intent intent, Class<T> cls) throws Exception {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        drain();
        return a;
    }

    /** Touches the bar at this fraction of its track and lets go, as a finger does. */
    static void drag(SeekBar bar, float fraction) {
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }
}
