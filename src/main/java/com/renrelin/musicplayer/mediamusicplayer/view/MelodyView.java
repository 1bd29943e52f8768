package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.renrelin.musicplayer.mediamusicplayer.R;

/**
 * A few vertical bars that bounce while music plays and rest low when stopped.
 */
public class MelodyView extends View {

    private static final int BAR_COUNT = 4;
    private static final int FRAME_DELAY = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;
    private int frame;

    /** Redraws and reposts itself; a detached view holds the post until it is attached again. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame++;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public MelodyView(Context context) {
        this(context, null);
    }

    public MelodyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.white));
    }

    public void start() {
        if (!animating) {
            animating = true;
            post(tick);
        }
    }

    public void stop() {
        animating = false;
        removeCallbacks(tick);
        invalidate();
    }

    public boolean isAnimation() {
        return animating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Bars and gaps share the width: each bar takes two parts, each gap one.
        float part = width / (BAR_COUNT * 3f - 1);
        float bottom = getPaddingTop() + height;
        for (int i = 0; i < BAR_COUNT; i++) {
            // Each bar follows its own phase, so neighbours never move together.
            float level = animating ? 0.2f + 0.8f * Math.abs((float) Math.sin(frame * 0.35 + i * 1.3)) : 0.2f;
            float left = getPaddingLeft() + i * part * 3;
            canvas.drawRect(left, bottom - height * level, left + part * 2, bottom, paint);
        }
    }
}
