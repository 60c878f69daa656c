package com.meldavo.utils;

import android.content.Context;

public class ActionBarUtils {

    /**
     * The platform's status bar height in pixels, 0 when the platform does not name one.
     */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the platform has no such dimension, hence the > 0 test.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
