/*
 * Flow layout for the tag views. onMeasure and onLayout walk the visible children in the same
 * order and apply the same wrapping rule, so the measured size matches where children are placed.
 * The same 4dp gap separates items on a line and separates lines, and GONE children take no space
 * at all.
 */
package com.meldavo.nativenetworking.tags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.utils.Utils;

/**
 * Lays its children (the tag views) out left to right and starts a new line when the next one
 * does not fit the width.
 */
public class TagViewWrapLayout extends ViewGroup {

    /**
     * 4dp converted to pixels, used both between items and between lines.
     */
    private final int spacing;

    public TagViewWrapLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Utils.dpToPx(4, context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width gives an unlimited line, so every child goes on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int usedHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 check places the first child of a line even when it is wider than
            // maxWidth, giving it a line of its own instead of wrapping forever. Example: with
            // maxWidth 200, spacing 10 and children 120 and 90 wide, 120 + 10 + 90 = 220 > 200.
            // The 90 child therefore starts a new line, and the first line's height plus spacing
            // is added to usedHeight.
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxWidth) {
                usedHeight += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line is never closed inside the loop, so its height is added here; with no
        // visible children, the height is only the padding.
        usedHeight += lineHeight;

        // resolveSize caps the wanted size at an AT_MOST limit and uses the exact size for
        // EXACTLY.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(usedHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Same test as in onMeasure, because x already includes the spacing added after the
            // previous child; x > paddingLeft plays the role of lineWidth > 0.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
