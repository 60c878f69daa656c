// Stands in for the Android support library (android.support.v4.graphics.drawable.RoundedBitmapDrawable), built on the framework.
package android.support.v4.graphics.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.Gravity;

/** Draws a bitmap placed by gravity inside its bounds, clipped to a rectangle with rounded corners. */
public class RoundedBitmapDrawable extends android.graphics.drawable.Drawable {

    private final Bitmap bitmap;
    private final BitmapShader shader;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    private final Rect dstRect = new Rect();
    private final RectF dstRectF = new RectF();
    private final int bitmapWidth;
    private final int bitmapHeight;
    private int gravity = Gravity.FILL;
    private float cornerRadius;

    RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
        this.bitmap = bitmap;
        int density = res != null ? res.getDisplayMetrics().densityDpi : DisplayMetrics.DENSITY_DEFAULT;
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            bitmapWidth = bitmap.getScaledWidth(density);
            bitmapHeight = bitmap.getScaledHeight(density);
        } else {
            shader = null;
            bitmapWidth = -1;
            bitmapHeight = -1;
        }
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        Gravity.apply(gravity, bitmapWidth, bitmapHeight, getBounds(), dstRect, getLayoutDirection());
        dstRectF.set(dstRect);
        shaderMatrix.setScale(dstRectF.width() / bitmap.getWidth(), dstRectF.height() / bitmap.getHeight());
        shaderMatrix.postTranslate(dstRectF.left, dstRectF.top);
        shader.setLocalMatrix(shaderMatrix);
        canvas.drawRoundRect(dstRectF, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // This is always translucent, whereas the support library reports opaque for an opaque
        // bitmap at full alpha that fills its bounds without rounded corners.
        return PixelFormat.TRANSLUCENT;
    }
}
