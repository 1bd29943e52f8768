package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.renrelin.musicplayer.mediamusicplayer.R;

import java.util.LinkedList;

/**
 * Recording level meter. It keeps the latest levels (0 to 10) and draws them as bars centred on
 * the middle line, oldest on the left, newest on the right.
 */
public class RecordWaveView extends View {

    private static final int MAX_LEVEL = 10;
    private static final int HISTORY = 40;

    private final LinkedList<Integer> levels = new LinkedList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecordWaveView(Context context) {
        this(context, null);
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.grey));
    }

    public void update(int level) {
        levels.addLast(Math.max(0, Math.min(MAX_LEVEL, level)));
        if (levels.size() > HISTORY) {
            levels.removeFirst();
        }
        invalidate();
    }

    public void reset() {
        levels.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float slot = width / (float) HISTORY;
        float barWidth = slot * 0.6f;
        float centerY = height / 2f;
        // The newest level sits in the last slot; older ones go left.
        float left = width - levels.size() * slot + (slot - barWidth) / 2;
        for (int level : levels) {
            // Level 0 still shows a thin line, so the meter never looks empty while recording.
            float half = Math.max(1f, height / 2f * level / MAX_LEVEL);
            canvas.drawRect(left, centerY - half, left + barWidth, centerY + half, paint);
            left += slot;
        }
    }
}
