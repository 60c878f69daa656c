// Stand-in for the MuPDF page viewer (no rendering): shows the page as a plain white area with the
// file's page proportions, zooms and pans it, hit-tests hot spots on taps in normalized page
// coordinates and hosts the map's layer views, each laid out over the whole page at the current zoom.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.meldavo.map.HotSpot;
import com.meldavo.map.MapViewFragment;

import java.util.Vector;

public class ReaderView extends ViewGroup {

    private static final float MAX_SCALE = 32f;

    final Vector<HotSpot> hotSpots = new Vector<HotSpot>();
    OnClickHotspots hotspotListener;
    MapViewFragment.OnReaderViewOnTouchFinished touchFinishedListener;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    // Page box in points (A4 until the file gives its own); only its proportions matter.
    private float pageWidth = 595f;
    private float pageHeight = 842f;
    // Zoom relative to the page fitted into the view, and the page's top left corner in view pixels.
    private float scale = 1f;
    private float offsetX;
    private float offsetY;
    private RectF pendingFocus;
    private boolean userInteracting;
    private boolean childTouch;

    public ReaderView(Context context) {
        super(context);
        View page = new View(context);
        page.setBackgroundColor(Color.WHITE);
        addView(page);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                startInteraction();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float ratio = newScale / scale;
                // The page point under the gesture's focus stays where it is.
                offsetX = detector.getFocusX() - (detector.getFocusX() - offsetX) * ratio;
                offsetY = detector.getFocusY() - (detector.getFocusY() - offsetY) * ratio;
                scale = newScale;
                requestLayout();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                startInteraction();
                offsetX -= distanceX;
                offsetY -= distanceY;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!childTouch && hotspotListener != null) {
                    hotspotListener.onClickHotSpots(hotSpotsAt(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (!childTouch && !userInteracting && hotspotListener != null) {
                    hotspotListener.onLongPressHotSpots(hotSpotsAt(e.getX(), e.getY()));
                }
            }
        });
    }

    public boolean isUserInteracting() {
        return userInteracting;
    }

    public float getMapZoomLevel() {
        return scale;
    }

    /**
     * The part of the page on screen as normalized left, top, right, bottom (0..1).
     */
    public RectF getCurrentFocusingRect() {
        float w = pageWidthPx();
        float h = pageHeightPx();
        if (w <= 0 || h <= 0) {
            return new RectF(0f, 0f, 1f, 1f);
        }
        return new RectF(Math.max(0f, -offsetX / w), Math.max(0f, -offsetY / h),
                Math.min(1f, (getWidth() - offsetX) / w), Math.min(1f, (getHeight() - offsetY) / h));
    }

    void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
        scale = 1f;
        offsetX = 0f;
        offsetY = 0f;
        requestLayout();
    }

    /**
     * Zooms so that the normalized rectangle fills the view and centres it. Before the view has a
     * size, the rectangle is kept and applied at the next measure.
     */
    void setCenterAndScale(RectF rect) {
        pendingFocus = new RectF(rect);
        requestLayout();
    }

    private void applyFocus(RectF rect) {
        float fitWidth = pageWidth * fitFactor();
        float fitHeight = pageHeight * fitFactor();
        scale = Math.max(1f, Math.min(MAX_SCALE, Math.min(getMeasuredWidth() / (rect.width() * fitWidth),
                getMeasuredHeight() / (rect.height() * fitHeight))));
        offsetX = getMeasuredWidth() / 2f - rect.centerX() * fitWidth * scale;
        offsetY = getMeasuredHeight() / 2f - rect.centerY() * fitHeight * scale;
    }

    private float pageWidthPx() {
        return pageWidth * fitFactor() * scale;
    }

    private float pageHeightPx() {
        return pageHeight * fitFactor() * scale;
    }

    private float fitFactor() {
        return Math.min(getMeasuredWidth() / pageWidth, getMeasuredHeight() / pageHeight);
    }

    private Vector<HotSpot> hotSpotsAt(float x, float y) {
        float normalizedX = (x - offsetX) / pageWidthPx();
        float normalizedY = (y - offsetY) / pageHeightPx();
        Vector<HotSpot> hits = new Vector<HotSpot>();
        for (HotSpot hotSpot : hotSpots) {
            if (hotSpot.contains(normalizedX, normalizedY)) {
                hits.add(hotSpot);
            }
        }
        return hits;
    }

    private void startInteraction() {
        userInteracting = true;
        if (childTouch) {
            // A pan or zoom that began on a layer's view takes the gesture away from it.
            MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            childTouch = false;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            childTouch = super.dispatchTouchEvent(event);
        } else if (childTouch) {
            super.dispatchTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && userInteracting) {
            userInteracting = false;
            requestLayout();
            if (touchFinishedListener != null) {
                touchFinishedListener.readerViewOnTouchFinished();
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        if (pendingFocus != null && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            applyFocus(pendingFocus);
            pendingFocus = null;
        }
        int childWidth = MeasureSpec.makeMeasureSpec(Math.round(pageWidthPx()), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(Math.round(pageHeightPx()), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float w = pageWidthPx();
        float h = pageHeightPx();
        // A page smaller than the view is centred; a larger one always covers the view.
        offsetX = w <= r - l ? (r - l - w) / 2f : Math.max(r - l - w, Math.min(0f, offsetX));
        offsetY = h <= b - t ? (b - t - h) / 2f : Math.max(b - t - h, Math.min(0f, offsetY));
        int left = Math.round(offsetX);
        int top = Math.round(offsetY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Layers draw only what lies in the visible rectangle, so they redraw on every move.
            child.invalidate();
        }
    }
}
