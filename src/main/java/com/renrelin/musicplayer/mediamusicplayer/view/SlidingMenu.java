package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Side menu built on a HorizontalScrollView. Its only child is a horizontal LinearLayout holding
 * the menu (index 0) and the content (index 1). Scroll x equals the menu width when the menu is
 * closed and 0 when it is fully open.
 */
public class SlidingMenu extends HorizontalScrollView {

    /**
     * Told about every scroll change. scale runs from 1 (closed) to 0 (open), left is the scroll x.
     */
    public interface OnChangeScaleListener {
        void onChanged(float scale, double rightScale, int left);
    }

    private final int screenWidth;
    private int menuRightPad;
    private int menuWidth;
    private int contentWidth;
    private View content;
    private boolean isOpen;
    /** Set until the closed position has been applied after a layout. */
    private boolean needsPosition = true;
    private OnChangeScaleListener listener;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        setHorizontalScrollBarEnabled(false);
    }

    public void setMenuRightPad(int px) {
        menuRightPad = px;
        needsPosition = true;
        requestLayout();
    }

    public void setListener(OnChangeScaleListener l) {
        listener = l;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void openMenu() {
        isOpen = true;
        smoothScrollTo(0, 0);
    }

    public void closeMenu() {
        isOpen = false;
        smoothScrollTo(menuWidth, 0);
    }

    public void toggle() {
        if (isOpen) {
            closeMenu();
        } else {
            openMenu();
        }
    }

    /**
     * Jumps to the closed position without animation.
     */
    public void scrollBack() {
        isOpen = false;
        scrollTo(menuWidth, 0);
        // A zero-distance smooth scroll replaces any animation still running.
        smoothScrollTo(menuWidth, 0);
    }

    public int getContentHeight() {
        return content == null ? 0 : content.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup wrapper = (ViewGroup) getChildAt(0);
            if (wrapper.getChildCount() >= 2) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                if (width == 0) {
                    width = screenWidth;
                }
                menuWidth = Math.max(0, screenWidth - menuRightPad);
                contentWidth = width;
                content = wrapper.getChildAt(1);
                wrapper.getChildAt(0).getLayoutParams().width = menuWidth;
                content.getLayoutParams().width = contentWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the open or closed position after the first layout and after size changes.
        if (changed || needsPosition) {
            needsPosition = false;
            scrollTo(isOpen ? 0 : menuWidth, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Snaps open when more than half of the menu shows, closed otherwise.
            if (getScrollX() < menuWidth / 2) {
                openMenu();
            } else {
                closeMenu();
            }
            return true;
        }
        return handled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && menuWidth > 0) {
            float scale = l * 1.0f / menuWidth;
            listener.onChanged(scale, 0.8 + 0.2 * scale, l);
        }
    }
}
