/*
 * Draws the image as a circle inside the padding, through a bitmap shader whose matrix scales the
 * bitmap to cover the circle and centres it. Drawables that are not BitmapDrawables are rendered
 * once into a cached bitmap. The shader is rebuilt only when the bitmap object changes; each draw
 * only updates its matrix.
 */
package com.renrelin.musicplayer.mediamusicplayer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped into a circle.
 */
public class CircleImageView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /** Bitmap the current shader was made from. */
    private Bitmap shaderBitmap;
    /** Bitmap rendered from a drawable that is not a BitmapDrawable, and that drawable. */
    private Drawable renderedDrawable;
    private Bitmap renderedBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The diameter is the smaller side of the padded area, e.g. 200×100 gives a radius of 50.
        float radius = Math.min(width, height) / 2f;
        Bitmap bitmap = bitmapOf(getDrawable(), width, height);
        // Nothing is drawn for a missing, recycled or empty bitmap, or when padding leaves no
        // room.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() == 0 || radius <= 0) {
            return;
        }
        if (bitmap != shaderBitmap) {
            shaderBitmap = bitmap;
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Scales the bitmap so it covers the whole circle and centres it.
        float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
        // E.g. a 400×200 bitmap with radius 50 scales by max(0.25, 0.5) = 0.5 to 200×100, so its
        // height matches the 100-pixel diameter.
        matrix.setScale(scale, scale);
        // Moves the scaled bitmap so its centre lands on (cx, cy); in the example its left edge
        // goes to cx - 100.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    private Bitmap bitmapOf(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (drawable != renderedDrawable) {
            // A drawable without an intrinsic size takes the padded view size; if that is also
            // zero, nothing is drawn.
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
            if (w <= 0 || h <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Draws with temporary bounds, then gives the drawable its own bounds back.
            Rect old = drawable.copyBounds();
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
            drawable.setBounds(old);
            // The rendering is reused for as long as getDrawable returns this same object.
            renderedDrawable = drawable;
            renderedBitmap = bitmap;
        }
        return renderedBitmap;
    }
}
