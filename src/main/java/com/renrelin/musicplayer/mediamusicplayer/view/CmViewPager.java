package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager that stacks its pages: while scrolling between page p and p + 1, page p stays in
 * place and page p + 1 slides over it. The adapter registers each page's fragment through
 * setObjectForPosition.
 */
public class CmViewPager extends ViewPager {

    private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

    public CmViewPager(Context context) {
        this(context, null);
    }

    public CmViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A do-nothing transformer makes the pager draw pages in position order, so page p + 1
        // is always drawn over page p.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
            }
        });
    }

    public void setObjectForPosition(Object obj, int position) {
        objects.put(position, obj);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // Page p moves left by offsetPixels with the scroll; the same translation keeps it still.
        // Every other page goes back to its normal place.
        for (Map.Entry<Integer, Object> entry : objects.entrySet()) {
            View page = viewOf(entry.getValue());
            if (page != null) {
                page.setTranslationX(entry.getKey() == position ? offsetPixels : 0);
            }
        }
        super.onPageScrolled(position, offset, offsetPixels);
    }

    private View viewOf(Object obj) {
        if (obj instanceof Fragment) {
            return ((Fragment) obj).getView();
        }
        return null;
    }
}
