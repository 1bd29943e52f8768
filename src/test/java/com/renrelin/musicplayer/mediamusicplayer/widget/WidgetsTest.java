/*
 * Places three widgets from different providers and checks that they follow the player and that
 * their buttons control it. ProviderUpdates replaces the AppWidgetManager shadow so that updates
 * sent to a provider reach its placed widgets, and partial updates merge into the views each
 * widget already holds. check() reads the title, art and play icon from every widget; click()
 * presses one button and idles the main looper so the resulting actions and widget updates finish
 * before the next check.
 */
package com.renrelin.musicplayer.mediamusicplayer.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.AppFixture;
import com.renrelin.musicplayer.mediamusicplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WidgetsTest.ProviderUpdates.class)
public class WidgetsTest extends AppFixture {

    /**
     * Robolectric drops updates addressed to a provider; these reach its placed widgets. As the
     * widget service does, a partial update is merged into the views a widget holds.
     */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        /**
         * The last full RemoteViews per widget id, stored as a clone, so later merges change only
         * this copy and not the views the caller passed.
         */
        private final Map<Integer, RemoteViews> held = new HashMap<>();

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends a provider-wide update to each widget id placed for that provider.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void updateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) held.put(id, views.clone());
            super.updateAppWidget(ids, views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            for (int id : ids) {
                // Needs an earlier full update for this id; otherwise held has no entry and the
                // merge throws.
                held.get(id).mergeRemoteViews(views);
                // Re-applies the whole merged set, so the widget shows both its earlier state and
                // the partial change.
                super.updateAppWidget(new int[]{id}, held.get(id));
            }
        }
    }

    private ShadowAppWidgetManager widgets;
    private int[] ids;

    /**
     * Reads the resource id the ImageView's drawable was created from; this is how default art and
     * play icons are told apart.
     */
    private static int imageRes(View widget, int id) {
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Checks every widget: title, whether the art is the default, and the play button's icon. */
    private void check(String title, boolean defaultArt, boolean playing) {
        for (int id : ids) {
            View w = widgets.getViewFor(id);
            assertEquals(title, ((TextView) w.findViewById(R.id.widget_tv_small_music_title)).getText().toString());
            assertEquals(defaultArt, imageRes(w, R.id.widget_iv_album_pic) == R.drawable.default_album_identify);
            assertEquals(playing ? R.drawable.home_button11_2_selector : R.drawable.home_button11_bg, imageRes(w, R.id.btnPlay));
        }
    }

    private void click(int widget, int button) {
        widgets.getViewFor(ids[widget]).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetsFollowThePlayerAndTheirButtonsControlIt() throws Exception {
        // An 8x8 PNG at the fixture's albumArt path gives the first song non-default art, while
        // the second song (checked after NEXT) shows the default.
        FileOutputStream art = new FileOutputStream(albumArt);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, art);
        art.close();
        launch();
        widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        ids = new int[]{widgets.createWidget(Widget2x2Transparent.class, R.layout.widget_2x2),
                widgets.createWidget(Widget4x1Transparent.class, R.layout.widget_four_transparent),
                widgets.createWidget(Widget4x1White.class, R.layout.widget_four_white)};
        check("Alpha Song - Alice", false, false);
        // Each widget in turn plays, pauses, goes next and back; the closing PAUSE leaves the
        // player paused so the next widget's first Play click starts it.
        for (int w = 0; w < 3; w++) {
            click(w, R.id.btnPlay);
            assertTrue(player().isPlaying());
            check("Alpha Song - Alice", false, true);
            click(w, R.id.btnPlay);
            assertFalse(player().isPlaying());
            check("Alpha Song - Alice", false, false);
            click(w, R.id.btnNext);
            assertEquals(1, CooApplication.currentPosition);
            check("Bravo Song - Bob", true, true);
            click(w, R.id.btnPrevious);
            assertEquals(0, CooApplication.currentPosition);
            send("PAUSE");
        }
        player().seekTo(50000);
        // PLAY_CHANGED pushes the current progress to the widgets, with the first song at 50000.
        send("PLAY_CHANGED");
        for (int id : ids) {
            // The host inflates the widget again from its stored views, as after a rotation.
            widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
            View w = widgets.getViewFor(id);
            assertEquals(250, ((ProgressBar) w.findViewById(R.id.widget_musicProgress_small)).getProgress());
        }
        check("Alpha Song - Alice", false, false);
        // After the rebuild from stored views the buttons must still work, which shows their click
        // actions survive in the held RemoteViews.
        for (int w = 0; w < 3; w++) {
            click(w, R.id.btnNext);
            assertEquals(1, CooApplication.currentPosition);
            click(w, R.id.btnPrevious);
        }
        send("PAUSE");
        // With no music, every widget shows the no_musics string, the default art and the idle
        // play icon.
        send("NO_MUSIC");
        check(RuntimeEnvironment.getApplication().getString(R.string.no_musics), true, false);
    }
}
