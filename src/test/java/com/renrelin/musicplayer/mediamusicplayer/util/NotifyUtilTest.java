/*
 * After one song change through the fixture, the test expects exactly one posted notification
 * carrying that song's title and artist, whose tap intent targets MainActivity. NotifyUtil's
 * dismiss() must then remove it.
 */
package com.renrelin.musicplayer.mediamusicplayer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renrelin.musicplayer.mediamusicplayer.Activity.MainActivity;
import com.renrelin.musicplayer.mediamusicplayer.AppFixture;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NotifyUtilTest extends AppFixture {

    @Test
    public void songStartPostsItsNotificationAndExitCancelsIt() throws Exception {
        launch();
        send("NEXT");
        drain();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification is expected to be showing after the change.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Bravo Song", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Bob", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // contentIntent is a PendingIntent; its shadow hands back the Intent it wraps, whose
        // component names the screen that opens on tap.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // What the exit paths call.
        NotifyUtil.getInstance().dismiss();
        assertEquals(0, notifications.size());
    }
}
