/*
 * Checks two list adapters by placing each in a bare RecyclerView inside a plain Activity, laying
 * it out at a fixed size, then reading row texts and clicking rows and their buttons. Every
 * listener appends a short string to the shared calls list, so a single assertEquals on that list
 * checks both which callbacks fired and in what order.
 */
package com.renrelin.musicplayer.mediamusicplayer.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrelin.musicplayer.mediamusicplayer.Activity.CooApplication;
import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.History;
import com.renrelin.musicplayer.mediamusicplayer.entity.Music;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The two adapters no screen hosts yet, in a plain list. */
@RunWith(RobolectricTestRunner.class)
public class UnhostedAdaptersTest {
    /**
     * Callback record in click order; JUnit builds a new test instance for each test method, so
     * the list starts empty in each.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Builds a throwaway Activity to host the list; the adapter is set before the list is measured
     * and laid out, so that layout pass creates and binds the rows.
     */
    private static RecyclerView show(RecyclerView.Adapter<?> adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Without an explicit measure and layout the list has no size and creates no children, so
        // getChildAt would return null. At 480x800 both two-row lists fit, so child i is the row
        // for position i.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Throws if the id is missing from the row or is not a TextView, which fails the test at that
     * point.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyRowsShowTheirSongsAndReportTapAndDelete() {
        HistoryAdapter adapter = new HistoryAdapter(Arrays.asList(new History("Alpha"), new History("Bravo")));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                calls.add("open " + position);
            }
        });
        adapter.setOnDeleteListener(new HistoryAdapter.OnDeleteLisntener() {
            @Override
            public void delete(int position) {
                calls.add("delete " + position);
            }
        });
        RecyclerView list = show(adapter);
        assertEquals("Bravo", text(list.getChildAt(1), R.id.songTitle));
        // A tap on the whole row goes to the item listener with that row's position; the delete
        // button on row 0 goes to the delete listener instead.
        list.getChildAt(1).performClick();
        list.getChildAt(0).findViewById(R.id.historyDel).performClick();
        assertEquals(Arrays.asList("open 1", "delete 0"), calls);
    }

    @Test
    public void playListRowsShowTimeFavouriteAndSelectionAndReportTaps() {
        Music a = new Music(1, "Alpha", "Alice", 1, "Apple", 1, 200000, "/a.mp3");
        Music b = new Music(2, "Bravo", "Bob", 2, "Berry", 2, 5000, "/b.mp3");
        b.setFavorite(true);
        // The adapter is built from an Activity alone, so the rows it shows are expected to come
        // from this static list, which must be set before the list is laid out.
        CooApplication.musicList = new ArrayList<Music>(Arrays.asList(a, b));
        MainPlayMusicListsAdapter adapter = new MainPlayMusicListsAdapter(Robolectric.buildActivity(Activity.class).get());
        // Marks position 1 as selected; the checks below expect only that row to show its line
        // view.
        adapter.setSelectd(1);
        adapter.setOnPlayLinstener(new AllMusicAdapter.OnPlayLinstener() {
            @Override
            public void onPlay(int position) {
                calls.add("play " + position);
            }
        });
        adapter.setOnFavoriteListener(new AllMusicAdapter.OnFavoriteListener() {
            @Override
            public void onFavorite(int position, View v) {
                calls.add("favourite " + position);
            }
        });
        adapter.setOnDeleteLinstener(new MainPlayMusicListsAdapter.OnDeleteListener() {
            @Override
            public void delete(int position) {
                calls.add("delete " + position);
            }
        });
        RecyclerView list = show(adapter);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // Durations are in milliseconds: 200000 ms is 200 s, shown as "3:20"; 5000 ms shows as
        // "05" with no minutes part.
        assertEquals("3:20", text(first, R.id.totalTime));
        assertEquals("05", text(second, R.id.totalTime));
        // The favourite button's background depends on the song's flag: only b was marked
        // favourite, so only the second row uses the "_on" drawable.
        assertEquals(R.drawable.home_icon05, shadowOf(first.findViewById(R.id.favoriteBtn).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.home_icon05_on, shadowOf(second.findViewById(R.id.favoriteBtn).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, first.findViewById(R.id.line).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.line).getVisibility());
        first.performClick();
        second.findViewById(R.id.favoriteBtn).performClick();
        first.findViewById(R.id.musicDelete).performClick();
        assertEquals(Arrays.asList("play 0", "favourite 1", "delete 0"), calls);
    }
}
