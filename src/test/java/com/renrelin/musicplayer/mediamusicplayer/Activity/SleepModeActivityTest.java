/*
 * Checks the sleep timer screen. Picking a row schedules an RTC_WAKEUP alarm through AlarmManager,
 * with row 0 at 10 minutes and row 4 at least 90 minutes ahead; row 5 cancels the timer. When the
 * alarm fires, the music stops and the home screen finishes.
 */
package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.renrelin.musicplayer.mediamusicplayer.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SleepModeActivityTest extends ScreenFixture {

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static void pick(SleepModeActivity sleep, int row) {
        ListView list = (ListView) sleep.findViewById(R.id.sleepList);
        // getChildAt counts visible children, so row and child index agree only while the list
        // shows from its top.
        list.performItemClick(list.getChildAt(row), row, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void timerStopsTheMusicAndFinishesHomeWhenItFires() throws Exception {
        MainActivity main = launch();
        SleepModeActivity sleep = open(main, R.id.sleepMode, SleepModeActivity.class);
        send("PLAY");
        assertTrue(player().isPlaying());
        long before = System.currentTimeMillis();
        pick(sleep, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time must fall 10 minutes after some moment between just before and just
        // after the pick.
        assertTrue(alarm.triggerAtTime >= before + 10 * 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10 * 60000);
        assertEquals("Music stops in 10 minutes", ShadowToast.getTextOfLatestToast());

        // Fires the alarm as the system would; idling runs what it delivers on the main thread.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player().isPlaying());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aNewPickReplacesTheTimerAndCancelLeavesNone() throws Exception {
        SleepModeActivity sleep = open(launch(), R.id.sleepMode, SleepModeActivity.class);
        pick(sleep, 0);
        long t = System.currentTimeMillis();
        pick(sleep, 4);
        // Still one alarm, so the second pick replaced the first rather than adding to it.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(alarms().peekNextScheduledAlarm().triggerAtTime >= t + 90 * 60000);
        pick(sleep, 5);
        // The cancel row leaves no alarm at all.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals("Sleep timer cancelled", ShadowToast.getTextOfLatestToast());
    }
}
