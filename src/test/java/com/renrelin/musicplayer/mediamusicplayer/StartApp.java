package com.renrelin.musicplayer.mediamusicplayer;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.Activity.WelcomeActivity;
import com.renrelin.musicplayer.mediamusicplayer.service.MusicPlayService;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric, its host here, with the songs of the folder given as -Dmusic.dir.
 * It does the device's part only: MediaStore filled from the folder, the player told each file's
 * length, the service the app starts created. Then it launches WelcomeActivity, follows it to
 * MainActivity, prints the texts the home screen shows and writes target/home.png.
 * Run: mvn -B test -Dtest=StartApp -Dmusic.dir=/path/to/music
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MediaProvider media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
        media.addFolder(new File(System.getProperty("music.dir", "music")));
        Cursor c = media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "duration"},
                null, null, null);
        while (c.moveToNext()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
        }
        c.close();

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().visible().get();
        Robolectric.buildService(MusicPlayService.class).create();
        settle();

        View root = main.getWindow().getDecorView();
        System.out.println("== Home screen");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream("target/home.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Written: target/home.png");
    }

    /** Runs the app's background work and what it posts back, then lets the animations end. */
    private static void settle() throws Exception {
        ExecutorService executor = ThreadExecutorUtil.getInstance();
        ThreadExecutorUtil.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** Prints the texts of the views that show on the screen (the closed menu lies off it). */
    private static void print(View v) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
