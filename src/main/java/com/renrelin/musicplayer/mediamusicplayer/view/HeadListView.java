package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView with a pinned section header drawn over the top of its rows. The adapter, when it is
 * a HeaderAdapter, decides per position whether the header is hidden, pinned, or pushed up by the
 * next section. The header view is not a child; the list measures, lays out and draws it itself,
 * and its visibility (VISIBLE or GONE) tells whether it is shown.
 */
public class HeadListView extends ListView {

    public interface HeaderAdapter {
        /** Header states returned by getHeaderState. */
        int HEADER_GONE = 0;
        int HEADER_VISIBLE = 1;
        int HEADER_PUSHED_UP = 2;

        int getHeaderState(int position);

        void configureHeader(View header, int position, int alpha);
    }

    private View header;

    public HeadListView(Context context) {
        super(context);
    }

    public HeadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        header = view;
        if (header != null) {
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            header.setVisibility(GONE);
            // A faded top edge would show through the header.
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    /**
     * Places the header for the first visible position. Called from the adapter's onScroll.
     */
    public void configureHeaderView(int position) {
        HeaderAdapter adapter = headerAdapter();
        if (header == null || adapter == null) {
            return;
        }
        int height = header.getMeasuredHeight();
        int y = 0;
        int alpha = 255;
        switch (adapter.getHeaderState(position)) {
            case HeaderAdapter.HEADER_GONE:
                header.setVisibility(GONE);
                return;
            case HeaderAdapter.HEADER_PUSHED_UP:
                // The next section's first row pushes the header up as the current one ends.
                View first = getChildAt(0);
                if (first != null && first.getBottom() - height < 0) {
                    y = Math.max(first.getBottom(), 0) - height;
                    alpha = height == 0 ? 255 : 255 * (height + y) / height;
                }
                break;
            case HeaderAdapter.HEADER_VISIBLE:
            default:
                break;
        }
        adapter.configureHeader(header, position, alpha);
        // New text may need a new measure before the header is placed.
        if (header.isLayoutRequested()) {
            measureHeader();
        }
        header.layout(0, y, header.getMeasuredWidth(), y + header.getMeasuredHeight());
        header.setVisibility(VISIBLE);
        invalidate();
    }

    private HeaderAdapter headerAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof HeaderAdapter ? (HeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null) {
            measureHeader();
        }
    }

    private void measureHeader() {
        measureChild(header, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (header != null) {
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null && header.getVisibility() == VISIBLE) {
            canvas.save();
            canvas.translate(header.getLeft(), header.getTop());
            header.draw(canvas);
            canvas.restore();
        }
    }
}
