package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller with a fixed duration for every scroll. It replaces ViewPager's own scroller so page
 * changes run slower.
 */
public class ViewPagerScroller extends Scroller {

    private int duration = 250;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    public void setViewPagerDuration(int ms) {
        duration = ms;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
        // The pager's own duration is ignored.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
