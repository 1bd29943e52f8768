package com.renrelin.musicplayer.mediamusicplayer.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renrelin.musicplayer.mediamusicplayer.R;

/**
 * Sleep timer: a pick of minutes schedules the wakeup exit broadcast, which MainActivity answers by
 * stopping the music and finishing. The last row cancels the timer.
 */
public class SleepModeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleepmode_activity);
        init(getString(R.string.menu_sleep));
        final int[] minutes = getResources().getIntArray(R.array.sleep_minutes);
        String[] items = new String[minutes.length + 1];
        for (int i = 0; i < minutes.length; i++) {
            items[i] = getString(R.string.sleep_minutes, minutes[i]);
        }
        items[minutes.length] = getString(R.string.sleep_cancel);

        ListView sleepList = (ListView) findViewById(R.id.sleepList);
        sleepList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        sleepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Same action and request code 0 as MainActivity uses, so either side can cancel
                // it, and a new pick replaces the old alarm.
                PendingIntent exit = PendingIntent.getBroadcast(SleepModeActivity.this, 0,
                        new Intent("coderhouse.music.pure.wakeup.exit"), 0);
                if (position < minutes.length) {
                    alarm.set(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis() + minutes[position] * 60000L, exit);
                    Toast.makeText(SleepModeActivity.this, getString(R.string.sleep_set, minutes[position]),
                            Toast.LENGTH_SHORT).show();
                } else {
                    alarm.cancel(exit);
                    Toast.makeText(SleepModeActivity.this, R.string.sleep_canceled, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
