package com.meldavo.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.widget.EditText;

import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;

/**
 * Colours and tinted drawables derived from the current event's colours. The foreground colour
 * for a background is Utils.getMatchingForegroundColorForBackgroundColor.
 */
public class ColorUtils {

    /**
     * Header alpha by step is 255, 215, 175, 135, 95, then 80 from the sixth header on.
     */
    private static final int GROUP_ALPHA_STEP = 40;
    private static final int GROUP_ALPHA_MIN = 80;

    /**
     * alpha is 0..1, e.g. 0.5f gives alpha 128.
     */
    public static int getColorWithAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Scales red, green and blue by factor and keeps the alpha.
     */
    public static int darkerColor(int color, float factor) {
        // The cast truncates, e.g. a factor of 0.8f turns red 200 into 160.
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor),
                (int) (Color.green(color) * factor), (int) (Color.blue(color) * factor));
    }

    public static Drawable combinationColorImage(Context context, int drawableRes) {
        return combinationColorImage(context.getResources().getDrawable(drawableRes));
    }

    /**
     * Tints the icon with the event font colour, the colour drawn over the primary colour bars.
     */
    public static Drawable combinationColorImage(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Without mutate() the filter would also reach other drawables loaded from the same
        // resource, since they share one constant state.
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_ATOP);
        return tinted;
    }

    /**
     * Shaded section headers get lighter down the list: 255 for the first header after the
     * headerless ones, 40 less for each further header, never below 80.
     */
    public static int getGroupBackgroundAlpha(int position, int headerlessGroups) {
        // Positions before the first shaded header count as step 0, so they also get 255.
        int step = Math.max(position - headerlessGroups, 0);
        return Math.max(255 - step * GROUP_ALPHA_STEP, GROUP_ALPHA_MIN);
    }

    public static int getDetailViewGroupBackgroundAlpha(int position, int headerlessGroups) {
        return getGroupBackgroundAlpha(position, headerlessGroups);
    }

    /**
     * The event primary colour at the given alpha (0..255) over white.
     */
    public static LayerDrawable getGroupBackground(int alpha) {
        return layeredPrimaryColor(Color.WHITE, alpha);
    }

    /**
     * The event primary colour at the given alpha (0..255) over the event background colour.
     */
    public static LayerDrawable getDetailViewGroupBackground(int alpha) {
        return layeredPrimaryColor(CurrentEventConfigurationProvider.getEventBackgroundColor(), alpha);
    }

    private static LayerDrawable layeredPrimaryColor(int baseColor, int alpha) {
        int primaryColor = CurrentEventConfigurationProvider.getEventPrimaryColor();
        // Layer order matters: the opaque base is drawn first and the translucent primary colour
        // over it.
        return new LayerDrawable(new Drawable[] {new ColorDrawable(baseColor),
                new ColorDrawable(getColorWithAlpha(primaryColor, alpha / 255f))});
    }

    /**
     * The text cursor takes the colour; platforms before Android 10 keep their cursor.
     */
    public static void setCursorDrawableColor(EditText editText, int color) {
        // setTextCursorDrawable exists only from API 29, Android 10.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            // The cursor is 2 dp wide and as tall as the text size in pixels.
            cursor.setSize(Utils.dpToPx(2, editText.getContext()), (int) editText.getTextSize());
            editText.setTextCursorDrawable(cursor);
        }
    }
}
