/*
 * Drawable that fills the canvas with a solid background color and draws one string centered in
 * its bounds. The paint is configured once in the constructor from the given typeface, color and
 * size in sp. setText swaps the string and asks for a redraw, and alpha and color filter apply
 * only to the text paint.
 */
package com.meldavo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
    private String text;

    private int backgroundColor;

    private final Paint paint;

    private final int textHeight;

    public TextDrawable(Context context, String text, int backgroundColor, Typeface typeface, float textSize, int textColor) {
        setText(text);
        this.backgroundColor = backgroundColor;

        paint = new Paint();

        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(typeface);
        // Converts sp to pixels, for example 16 sp at a scaled density of 2 gives 32 px.
        float mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics());

        paint.setTextSize(mTextSize);

        final float px4 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 4, context.getResources().getDisplayMetrics());
        // Approximates the glyph height as the size minus 4 sp, for example 32 - 8 = 24 px, for
        // vertical centering in draw.
        textHeight = (int) (mTextSize - px4);
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // drawColor fills the whole clip area, not only the bounds, and ignores the paint's alpha.
        canvas.drawColor(backgroundColor);
        // The baseline sits half the approximate glyph height below center, for example centerY 50
        // with textHeight 24 gives 62. Center alignment handles the horizontal centering.
        canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY() + textHeight / 2, paint);
    }

    @Override
    public int getOpacity() {
        return paint.getAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        // Asks the drawable's callback to redraw, so a view showing it picks up the new string.
        invalidateSelf();
    }
}
