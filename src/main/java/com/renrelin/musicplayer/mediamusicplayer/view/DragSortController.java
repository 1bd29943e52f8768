package com.renrelin.musicplayer.mediamusicplayer.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Touch listener for a DragSortListView. A touch on a row's drag handle starts a drag, a tap on
 * its remove view removes the row. Any other touch is left to the list, so item clicks and
 * scrolling work as usual. It also creates the floating row shown while dragging.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    /** Touch modes for the current gesture. */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_HANDLE = 1;
    private static final int TOUCH_REMOVE = 2;

    private final DragSortListView listView;
    private final int touchSlop;

    private int dragHandleId;
    private int clickRemoveId;
    private boolean removeEnabled;
    private boolean sortEnabled = true;
    private int dragInitMode = 1;
    private int removeMode;
    private int backgroundColor = 0xffffffff;

    private int touchMode = TOUCH_NONE;
    private int downX;
    private int downY;
    private int downPosition = AdapterView.INVALID_POSITION;
    /** True once the finger has moved past the touch slop in the current gesture. */
    private boolean moved;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    /**
     * 0 starts the drag as soon as the handle is touched, 1 once the finger moves past the touch
     * slop.
     */
    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    /**
     * 0 removes a row when its remove view is tapped. Other modes are not supported.
     */
    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /**
     * Background colour of the floating row.
     */
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                downPosition = listView.pointToPosition(x, y);
                touchMode = TOUCH_NONE;
                if (sortEnabled && hits(dragHandleId, downPosition, x, y)) {
                    touchMode = TOUCH_HANDLE;
                    if (dragInitMode == 0) {
                        listView.startDrag(downPosition, y);
                    }
                } else if (removeEnabled && removeMode == 0 && hits(clickRemoveId, downPosition, x, y)) {
                    touchMode = TOUCH_REMOVE;
                }
                return touchMode != TOUCH_NONE;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    moved = true;
                }
                if (touchMode == TOUCH_HANDLE) {
                    if (!listView.isDragging() && moved) {
                        listView.startDrag(downPosition, downY);
                    }
                    listView.dragTo(y);
                }
                return touchMode != TOUCH_NONE;
            case MotionEvent.ACTION_UP:
                if (touchMode == TOUCH_HANDLE) {
                    listView.stopDrag(true);
                } else if (touchMode == TOUCH_REMOVE && !moved) {
                    listView.removeItem(downPosition);
                }
                return endGesture();
            case MotionEvent.ACTION_CANCEL:
                if (touchMode == TOUCH_HANDLE) {
                    listView.stopDrag(false);
                }
                return endGesture();
            default:
                return touchMode != TOUCH_NONE;
        }
    }

    /**
     * Resets the gesture and returns whether it was one of ours.
     */
    private boolean endGesture() {
        boolean consumed = touchMode != TOUCH_NONE;
        touchMode = TOUCH_NONE;
        downPosition = AdapterView.INVALID_POSITION;
        return consumed;
    }

    /**
     * True when (x, y) falls inside the visible view with the given id in the row at position.
     */
    private boolean hits(int id, int position, int x, int y) {
        if (id == 0 || position == AdapterView.INVALID_POSITION) {
            return false;
        }
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View target = row == null ? null : row.findViewById(id);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
        listView.offsetDescendantRectToMyCoords(target, rect);
        return rect.contains(x, y);
    }

    @Override
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return null;
        }
        // A snapshot of the row over the chosen background colour.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, row.getHeight()),
                Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));
        ImageView image = new ImageView(listView.getContext());
        image.setBackgroundColor(backgroundColor);
        image.setImageBitmap(bitmap);
        return image;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
    }
}
