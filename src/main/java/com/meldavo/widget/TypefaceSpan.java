package com.meldavo.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.meldavo.utils.Utils;

/**
 * Span that draws its text with a typeface loaded from an asset path, e.g. "fonts/normalBold.ttf".
 * An asset that cannot be loaded leaves the text in its current typeface.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Context context, String assetPath) {
        // Stays null when the asset cannot be loaded; apply then leaves the paint untouched.
        typeface = Utils.getTypeFaceForPath(assetPath, context);
    }

    /**
     * Measuring and drawing both go through apply, so the measured width matches the glyphs that
     * are drawn.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            // The subpixel flag is added to the paint's existing flags rather than replacing them.
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
