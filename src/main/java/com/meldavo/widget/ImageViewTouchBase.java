package com.meldavo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Zoomable, pannable ImageView used by InteractiveMapView. The image matrix is a base matrix that
 * fits the bitmap to the view, followed by the user's zoom and pan; zoom is relative to the fitted
 * size and kept between 1 and MAX_ZOOM.
 */
public class ImageViewTouchBase extends ImageView {

    private static final float MAX_ZOOM = 3f;
    private static final float ZOOM_STEP = 1.25f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    private Bitmap bitmap;
    private boolean fillWidth;

    public ImageViewTouchBase(Context context) {
        super(context);
        // Only ScaleType.MATRIX makes ImageView draw with setImageMatrix.
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Shows a new bitmap with the current zoom and pan kept.
     */
    public void setImageBitmap(Bitmap bitmap, boolean recycleOld) {
        Bitmap old = this.bitmap;
        this.bitmap = bitmap;
        super.setImageBitmap(bitmap);
        // The old bitmap is recycled only after the view holds the new one, and passing the same
        // bitmap again keeps it.
        if (recycleOld && old != null && old != bitmap && !old.isRecycled()) {
            old.recycle();
        }
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Shows a new bitmap fitted to the view: to its width when fillWidth is set, otherwise wholly
     * inside it. resetSupp drops the user's zoom and pan.
     */
    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp, boolean recycleOld, boolean fillWidth) {
        this.fillWidth = fillWidth;
        if (resetSupp) {
            suppMatrix.reset();
        }
        // The base is fitted before the bitmap is shown, so the first draw already uses the new
        // fit.
        setBaseMatrix(bitmap);
        setImageBitmap(bitmap, recycleOld);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit depends on the view size, which is not known before the first layout.
        if (changed && bitmap != null) {
            setBaseMatrix(bitmap);
            setImageMatrix(getImageViewMatrix());
        }
    }

    private void setBaseMatrix(Bitmap bitmap) {
        baseMatrix.reset();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Before the first layout the size is 0; the base then stays the identity until onLayout
        // fits it.
        if (bitmap == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float widthScale = viewWidth / bitmap.getWidth();
        float heightScale = viewHeight / bitmap.getHeight();
        // Example: a 200x800 bitmap in a 400x400 view gives scales 2 and 0.5. The whole-image fit
        // uses 0.5 and shifts 150 px right. Fill-width uses 2 and shifts 600 px up, so the image
        // stays centred.
        float scale = fillWidth ? widthScale : Math.min(widthScale, heightScale);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - bitmap.getWidth() * scale) / 2f,
                (viewHeight - bitmap.getHeight() * scale) / 2f);
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        // Base first, then the user's matrix, so zoom and pan act in view pixels on the fitted
        // image.
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only uniform scales and translations are applied, so the x scale is the zoom, with 1
        // meaning the fitted size.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Moves the image so it covers the view where it is big enough and is centred where it is
     * smaller. Returns the correction {dx, dy}; with dryRun the correction is only computed.
     */
    public float[] center(boolean horizontal, boolean vertical, boolean dryRun) {
        float[] delta = new float[2];
        // With no bitmap the correction is {0, 0}.
        if (bitmap == null) {
            return delta;
        }
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        getImageViewMatrix().mapRect(rect);
        if (vertical) {
            delta[1] = correction(rect.top, rect.bottom, getHeight());
        }
        if (horizontal) {
            delta[0] = correction(rect.left, rect.right, getWidth());
        }
        if (!dryRun) {
            postTranslate(delta[0], delta[1]);
        }
        return delta;
    }

    /**
     * A smaller image is centred; a larger one is pulled so no gap shows at either edge. E.g.
     * 100..300 in a 600 view gives 200 - 100 = 100, moving it to 200..400.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size < viewSize) {
            return (viewSize - size) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    /**
     * The move is in view pixels and adds to earlier pans and zooms.
     */
    public void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }

    /**
     * Zooms about the view centre and returns the scale actually applied.
     */
    public float zoomTo(float scale) {
        return zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms about the point (centerX, centerY) and returns the scale actually applied.
     */
    public float zoomTo(float scale, float centerX, float centerY) {
        // The zoom is held to 1..3 of the fitted size, so zooming out stops at the fit.
        scale = Math.max(1f, Math.min(scale, MAX_ZOOM));
        // The user matrix is scaled by the ratio to the current zoom, e.g. by 1.25 when going from
        // 2 to 2.5.
        float deltaScale = scale / getScale();
        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        // Scaling about a point can uncover the edges, so the image is re-centred after every
        // zoom.
        center(true, true, false);
        return scale;
    }

    public void zoomIn() {
        // Each step multiplies by 1.25, giving 1, 1.25, 1.5625 and so on, up to 3.
        zoomTo(getScale() * ZOOM_STEP);
    }

    public void zoomOut() {
        zoomTo(getScale() / ZOOM_STEP);
    }

    /**
     * Removes the image and resets zoom and pan.
     */
    public void clear() {
        // The bitmap is dropped without being recycled.
        bitmap = null;
        super.setImageBitmap(null);
        baseMatrix.reset();
        suppMatrix.reset();
        setImageMatrix(getImageViewMatrix());
    }
}
