/*
 * The two paints share one stroke width, so the arc lies exactly over the track. setMax and
 * setProgress clamp negative values to 0 and call invalidate(). onDraw then builds the ring from
 * the current view size on each draw. When the view is smaller than its stroke, nothing is drawn.
 */
package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring-shaped progress bar. A faint full ring is the track, and an arc from the top, clockwise,
 * shows progress / max.
 */
public class RoundProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp converted to pixels, so it looks the same on any screen density.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x44ffffff);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xffffffff);
    }

    public void setMax(int max) {
        // A max of 0 is kept rather than refused, and onDraw then draws only the track.
        this.max = Math.max(0, max);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = progressPaint.getStrokeWidth() / 2;
        // The radius is inset by half the stroke, so the stroke stays inside the view. For
        // example, a 100 px view at density 2 gives a stroke of 6 and a radius of 50 - 3 = 47.
        float radius = Math.min(getWidth(), getHeight()) / 2f - half;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // A max of 0 draws no arc; progress past max draws the full ring.
        float sweep = max == 0 ? 0 : 360f * Math.min(progress, max) / max;
        if (sweep > 0) {
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            // -90 degrees starts the arc at 12 o'clock and a positive sweep runs clockwise. For
            // example, progress 25 of max 100 sweeps 90 degrees and ends at 3 o'clock.
            canvas.drawArc(oval, -90, sweep, false, progressPaint);
        }
    }
}
