/*
 * Base of every Robolectric test here. Before each test it clears the static state that the app's
 * classes share across tests in one JVM, then builds a MediaProvider and adds four songs with real
 * files in two temporary folders. drain and awaitWork run the app's background work from
 * ThreadExecutorUtil alongside the main looper. launch walks the user's start path from
 * WelcomeActivity to MainActivity, and send broadcasts the app's player actions.
 */
package com.renrelin.musicplayer.mediamusicplayer;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.billingclient.api.BillingClient;
import com.android.providers.media.MediaProvider;
import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.Activity.WelcomeActivity;
import com.renrelin.musicplayer.mediamusicplayer.service.MusicPlayService;
import com.renrelin.musicplayer.mediamusicplayer.util.NotifyUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.SystemUtil;
import com.renrelin.musicplayer.mediamusicplayer.util.ThreadExecutorUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a MediaStore stand-in holding four songs (two artists, two albums, two
 * folders; album "Apple" has art), the static state reset, and the launch as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFixture {
    /**
     * JUnit deletes the temporary folders and the song files in them after each test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Built fresh for each test, so rows never carry over between tests.
     */
    protected MediaProvider media;
    protected File folderA, folderB, albumArt;

    @Before
    public void setUpLibrary() throws Exception {
        // Static fields outlive a test, so lists, instances and flags left by an earlier test are
        // cleared before each one.
        CooApplication.musicList = null;
        CooApplication.allMusicList = null;
        MainActivity.instance = null;
        MusicPlayService.instance = null;
        // True lets a screen-off broadcast open the lock screen; ScreenLockActivityTest sets it
        // false to block that.
        SystemUtil.LockActFinished = true;
        BillingClient.setPaidForTest(false);
        setStatic(NotifyUtil.class, "instance", null);
        // Registered under the "media" authority, so MediaStore queries made by the app reach this
        // provider.
        media = Robolectric.buildContentProvider(MediaProvider.class).create("media").get();
        folderA = temp.newFolder("Apple");
        folderB = temp.newFolder("Berry");
        albumArt = new File(folderA, "cover.png");
        write(albumArt, new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // Insertion order matters: tests treat these four rows as ids 1 to 4, with Alpha Song
        // first.
        addSong("Alpha Song", "Alice", folderA, 200000, 100);
        addSong("Bravo Song", "Bob", folderB, 180000, 200);
        addSong("Charlie Song", "Alice", folderA, 150000, 300);
        addSong("Delta Song", "Bob", folderB, 120000, 400);
    }

    /** Adds a song file and its MediaStore row; the player is told its length. */
    protected void addSong(String title, String artist, File folder, int duration, long dateAdded) throws Exception {
        // The file is named "artist - title.mp3" inside the song's folder.
        File f = new File(folder, artist + " - " + title + ".mp3");
        write(f, new byte[]{1, 2, 3});
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("artist", artist);
        cv.put("album", folder.getName());
        // Only songs in folderA get a cover path; the others leave album_art null.
        cv.put("album_art", folder == folderA ? albumArt.getPath() : null);
        cv.put("duration", duration);
        cv.put("_data", f.getPath());
        cv.put("date_added", dateAdded);
        media.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv);
        // Registering the duration for the file's path lets the player report this length when it
        // opens the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    protected static void write(File f, byte[] bytes) throws Exception {
        // Makes any missing parent folders first, so callers can write into new folders.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(bytes);
        out.close();
    }

    /** Waits for the work handed to ThreadExecutorUtil and runs what it posted, until none is left. */
    protected static void drain() throws Exception {
        // Each round runs posted main-thread work, which may hand new work to the executor, then
        // waits for that work. The loop ends once the executor field is null or after 20 rounds.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (getStatic(ThreadExecutorUtil.class, "executor") == null) {
                return;
            }
            awaitWork();
        }
    }

    /** Waits for ThreadExecutorUtil's work; what it posted stays queued. */
    protected static void awaitWork() throws Exception {
        ExecutorService e = ThreadExecutorUtil.getInstance();
        // shutdown lets queued tasks finish but takes no new ones, so awaitTermination returns
        // once they finish or 10 s pass. The timeout is not reported.
        ThreadExecutorUtil.shutdown();
        e.awaitTermination(10, TimeUnit.SECONDS);
    }

    /**
     * Launches WelcomeActivity and follows it to MainActivity. The service MainActivity starts is
     * created right after its onCreate, as on a device.
     */
    protected MainActivity launch() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        drain();
        // Two seconds of main-looper time lets the welcome screen's delayed start of the next
        // screen run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).create();
        Robolectric.buildService(MusicPlayService.class).create();
        // visible lays out the views, so helpers that find list rows by position can see them.
        main.start().postCreate(null).resume().visible();
        drain();
        return main.get();
    }

    protected static MediaPlayer player() {
        // One static player shared by the screens and the service, read by tests to check play
        // state and position.
        return CooApplication.mediaPlayer;
    }

    protected static void send(String action) {
        // The app's player actions all share this prefix, e.g. "PLAY" and "PAUSE".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("coderhouse.mediaPlayer.pure.action." + action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getStatic(Class<?> c, String name) throws Exception {
        // getDeclaredField reads only fields declared in c itself; setAccessible lets private
        // statics be read.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // Passing null as the target sets the static field.
        f.set(null, value);
    }
}
