/*
 * Posts and removes one notification for the song CooApplication reports as current, always under
 * the same id, so each show replaces the previous notification. show stores the application
 * context, and dismiss later uses it to reach the NotificationManager. dismiss does nothing until
 * show has run with a current song. Access goes through a lazily created shared instance.
 */
package com.renrelin.musicplayer.mediamusicplayer.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;

/**
 * The notification of the current song. A tap on it opens MainActivity.
 */
public class NotifyUtil {
    /**
     * A fixed id makes each show replace the earlier notification and lets dismiss cancel it.
     */
    private static final int NOTIFY_ID = 1;
    private static NotifyUtil instance;
    private Context context;

    /**
     * synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized NotifyUtil getInstance() {
        if (instance == null) {
            instance = new NotifyUtil();
        }
        return instance;
    }

    /** Shows title, artist and the art, or the default icon when art is null. */
    public void show(Context c, Bitmap art, boolean ongoing) {
        Music music = CooApplication.getCurrentMusic();
        // With no current song nothing is posted and the stored context is left as it was.
        if (music == null) {
            return;
        }
        // The application context is stored instead of the caller's, so the shared instance holds
        // no activity.
        context = c.getApplicationContext();
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for request code 0 and updates it instead
        // of creating another.
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // With ongoing true the user cannot swipe the notification away.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setContentIntent(open)
                .setOngoing(ongoing);
        if (art != null) {
            builder.setLargeIcon(art);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(NOTIFY_ID, builder.build());
    }

    public void dismiss() {
        if (context != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(NOTIFY_ID);
        }
    }
}
