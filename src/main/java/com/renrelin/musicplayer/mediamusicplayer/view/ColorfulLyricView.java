package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.renrelin.musicplayer.mediamusicplayer.R;
import com.renrelin.musicplayer.mediamusicplayer.entity.Lyric;

import java.util.List;

/**
 * Lyric view for the lock screen. The current line is centred in a highlight colour with its
 * neighbours above and below in white. A message set by setText replaces the lyrics until
 * clearText is called.
 */
public class ColorfulLyricView extends View {

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;

    private List<Lyric> lyrics;
    private int index;
    private String message;

    public ColorfulLyricView(Context context) {
        this(context, null);
    }

    public ColorfulLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        normalPaint.setTextSize(textSize);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(0xffffffff);
        highlightPaint.setTextSize(textSize);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(ContextCompat.getColor(context, R.color.color4));
        lineHeight = textSize * 1.8f;
    }

    /**
     * Shows a single centred message instead of the lyrics.
     */
    public void setText(String message) {
        this.message = message;
        invalidate();
    }

    public void clearText() {
        message = null;
        invalidate();
    }

    public void setLyricList(List<Lyric> lyrics) {
        this.lyrics = lyrics;
        invalidate();
    }

    /**
     * Sets the highlighted line.
     */
    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // Baseline that centres a line of text on the middle of the view.
        Paint.FontMetrics fm = normalPaint.getFontMetrics();
        float centerY = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        if (message != null) {
            canvas.drawText(message, cx, centerY, normalPaint);
            return;
        }
        if (lyrics == null || index < 0 || index >= lyrics.size()) {
            return;
        }
        canvas.drawText(textOf(index), cx, centerY, highlightPaint);
        // Neighbour lines until they leave the view.
        for (int i = index - 1, y = 1; i >= 0 && centerY - y * lineHeight > 0; i--, y++) {
            canvas.drawText(textOf(i), cx, centerY - y * lineHeight, normalPaint);
        }
        for (int i = index + 1, y = 1; i < lyrics.size() && centerY + y * lineHeight - fm.descent < getHeight(); i++, y++) {
            canvas.drawText(textOf(i), cx, centerY + y * lineHeight, normalPaint);
        }
    }

    private String textOf(int i) {
        String text = lyrics.get(i).getLyricString();
        return text == null ? "" : text;
    }
}
