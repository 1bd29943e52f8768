package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.ListViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * ListView whose rows can be dragged to a new place or removed. A touch listener (usually
 * DragSortController) drives it through startDrag, dragTo, stopDrag and removeItem. While
 * dragging, the dragged row is hidden, the rows between it and the target shift to open a gap,
 * and a floating copy of the row follows the finger. Positions are adapter positions.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        /** to is the index in the list after the item at from has been removed. */
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Creates and releases the floating view drawn while a row is dragged.
     */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private FloatViewManager floatViewManager;
    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;

    private View floatView;
    private int dragPos = -1;
    private int dropPos = -1;
    /** Distance from the touch point to the top of the dragged row. */
    private int touchOffset;
    private int floatTop;
    private int lastY;
    /** Height of the gap left by the dragged row, divider included. */
    private int gapHeight;
    /** Rows hidden or shifted during the drag, so they can be restored even once recycled. */
    private final Set<View> changedRows = new HashSet<View>();

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            int step = scrollStep(lastY);
            if (floatView != null && step != 0) {
                ListViewCompat.scrollListBy(DragSortListView.this, step);
                updateTarget(lastY);
                postDelayed(this, 16);
            }
        }
    };

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            stopDrag(false);
        }
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        removeListener = listener;
    }

    public boolean isDragging() {
        return floatView != null;
    }

    /**
     * Starts dragging the row at position, touched at y (list coordinates). Returns false when
     * the drag cannot start, e.g. the row is not on screen.
     */
    public boolean startDrag(int position, int y) {
        if (!dragEnabled || floatViewManager == null || floatView != null) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        View fv = floatViewManager.onCreateFloatView(position);
        if (fv == null) {
            return false;
        }
        fv.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
        fv.layout(0, 0, row.getWidth(), row.getHeight());
        floatView = fv;
        dragPos = position;
        dropPos = position;
        touchOffset = y - row.getTop();
        gapHeight = row.getHeight() + getDividerHeight();
        // Parents such as the sliding menu must not steal the gesture while dragging.
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        dragTo(y);
        return true;
    }

    /**
     * Moves the floating row to follow the finger at y and picks the row under it as target.
     */
    public void dragTo(int y) {
        if (floatView == null) {
            return;
        }
        lastY = y;
        updateTarget(y);
        removeCallbacks(autoScroll);
        if (scrollStep(y) != 0) {
            postDelayed(autoScroll, 16);
        }
    }

    /**
     * Ends the drag. With drop true the DropListener gets the move.
     */
    public void stopDrag(boolean drop) {
        if (floatView == null) {
            return;
        }
        removeCallbacks(autoScroll);
        int from = dragPos;
        int to = dropPos;
        if (floatViewManager != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        floatView = null;
        dragPos = -1;
        dropPos = -1;
        for (View row : changedRows) {
            row.setVisibility(VISIBLE);
            row.setTranslationY(0);
        }
        changedRows.clear();
        invalidate();
        if (drop && dropListener != null && from >= 0 && to >= 0) {
            dropListener.drop(from, to);
        }
    }

    /**
     * Asks the RemoveListener to remove the item at position.
     */
    public void removeItem(int position) {
        stopDrag(false);
        if (removeListener != null && position >= 0 && position < getCount()) {
            removeListener.remove(position);
        }
    }

    private void updateTarget(int y) {
        floatTop = Math.max(0, Math.min(y - touchOffset, getHeight() - floatView.getHeight()));
        int target = positionAt(y);
        if (target >= 0) {
            dropPos = target;
        }
        updateRows();
        invalidate();
    }

    /**
     * Position of the row whose laid out area holds y; rows above or below the visible ones map
     * to the first or last visible row.
     */
    private int positionAt(int y) {
        int count = getChildCount();
        if (count == 0) {
            return -1;
        }
        int first = getFirstVisiblePosition();
        for (int i = 0; i < count; i++) {
            if (y < getChildAt(i).getBottom()) {
                return first + i;
            }
        }
        return Math.min(first + count - 1, getCount() - 1);
    }

    /**
     * Hides the dragged row and shifts the rows between it and the target by one row, so the gap
     * sits where the item will land.
     */
    private void updateRows() {
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            int pos = first + i;
            float shift = 0;
            if (dragPos < dropPos && pos > dragPos && pos <= dropPos) {
                shift = -gapHeight;
            } else if (dropPos < dragPos && pos >= dropPos && pos < dragPos) {
                shift = gapHeight;
            }
            row.setTranslationY(shift);
            row.setVisibility(pos == dragPos ? INVISIBLE : VISIBLE);
            changedRows.add(row);
        }
    }

    /**
     * Scroll distance while the finger is near the top or bottom edge, 0 elsewhere.
     */
    private int scrollStep(int y) {
        int edge = getHeight() / 6;
        int step = 0;
        if (y < edge) {
            step = -Math.max(1, (edge - y) / 4);
        } else if (y > getHeight() - edge) {
            step = Math.max(1, (y - getHeight() + edge) / 4);
        }
        return step != 0 && ListViewCompat.canScrollList(this, step) ? step : 0;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Recycled rows must follow the drag state again after a new layout.
        if (floatView != null) {
            updateRows();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatView != null) {
            canvas.save();
            canvas.translate(0, floatTop);
            floatView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopDrag(false);
        super.onDetachedFromWindow();
    }
}
