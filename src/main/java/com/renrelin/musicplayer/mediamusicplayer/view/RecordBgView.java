package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.renrelin.musicplayer.mediamusicplayer.R;

/**
 * Standby background of the recorder: rings grow from the centre and fade out, one after another,
 * between start() and stop(). Nothing is drawn while stopped.
 */
public class RecordBgView extends View {

    private static final int RING_COUNT = 3;
    /** Frames for one ring to grow from the centre to the edge. */
    private static final int RING_FRAMES = 90;
    private static final int FRAME_DELAY = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private boolean running;
    private int frame;

    /** Redraws and reposts itself; a detached view holds the post until it is attached again. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            frame = (frame + 1) % RING_FRAMES;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public RecordBgView(Context context) {
        this(context, null);
    }

    public RecordBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.grey);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        if (!running) {
            running = true;
            frame = 0;
            post(tick);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RING_COUNT; i++) {
            // Rings are spread evenly over one cycle; each fades as it grows.
            float progress = ((frame + i * RING_FRAMES / (float) RING_COUNT) % RING_FRAMES) / RING_FRAMES;
            paint.setColor(color);
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(cx, cy, maxRadius * progress, paint);
        }
    }
}
