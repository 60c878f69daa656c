/*
 * Applies the current event's font color to the action bar and picks the theme resource for the
 * app. getApplicationStyle combines the app type from EventsManager, whether table banner ads are
 * enabled, and whether the font color calls for a light or dark variant. The styleable helpers
 * read resource ids from the active theme's attributes.
 */
package com.meldavo.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;

import com.meldavo.R;
import com.meldavo.eventsmanager.CurrentEventConfigurationProvider;
import com.meldavo.eventsmanager.EventsManager;

/**
 * Class that manages the styles and themes for the application.
 */
public class StylesAndThemesUtils {
    /**
     * The context must be an ActionBarActivity, or the cast throws ClassCastException. SRC_ATOP
     * keeps the arrow's shape and alpha while painting it in the event font color.
     */
    public static void configureHomeAsUpIconInActionBar(Context context) {
        Drawable upArrow = new BitmapDrawable(context.getResources(), Utils.getDecodedBitmapFromResources(context, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        upArrow.setColorFilter(CurrentEventConfigurationProvider.getEventFontColor(), PorterDuff.Mode.SRC_ATOP);
        ((ActionBarActivity) context).getSupportActionBar().setHomeAsUpIndicator(upArrow);
    }

    /**
     * Gets the application style based on the font color of the currently loaded guide.
     */
    public static int getApplicationStyle() {
        String appType = "";
        String backgroundColor = "#000000";
        // Unification is returned when the app type is neither "Default" nor a KM app, or when
        // anything in the try block throws, such as a null app type.
        int presentedAppStyle = R.style.Unification;

        try {
            appType = EventsManager.getInstance().getAppType();
            int eventFontColor = CurrentEventConfigurationProvider.getEventFontColor();

            if (Integer.toHexString(eventFontColor).length() > 0) {
                // toHexString of an ARGB int such as 0xFF336699 is "ff336699"; dropping the first
                // two characters removes the alpha and gives "#336699".
                backgroundColor = '#' + Integer.toHexString(eventFontColor).substring(2);
                // A matching foreground of DKGRAY or BLACK selects a Light style below, any other
                // value a Dark one; the Ads variants apply when table banner ads are enabled.
                int combination_adapted_color = Utils.getMatchingForegroundColorForBackgroundColor(backgroundColor);

                if (appType.equalsIgnoreCase("Default")) {
                    if (CurrentEventConfigurationProvider.isTableBannerAdsEnabled()) {
                        switch (combination_adapted_color) {
                            case Color.DKGRAY:
                            case Color.BLACK:
                                presentedAppStyle = R.style.DefaultAdsLight;
                                break;
                            default:
                                presentedAppStyle = R.style.DefaultAdsDark;
                                break;
                        }
                    } else {
                        switch (combination_adapted_color) {
                            case Color.DKGRAY:
                            case Color.BLACK:
                                presentedAppStyle = R.style.DefaultLight;
                                break;
                            default:
                                presentedAppStyle = R.style.DefaultDark;
                                break;
                        }
                    }
                } else if (EventsManager.getInstance().isKMApp()) {
                    if (CurrentEventConfigurationProvider.isTableBannerAdsEnabled()) {
                        switch (combination_adapted_color) {
                            case Color.DKGRAY:
                            case Color.BLACK:
                                presentedAppStyle = R.style.KMAdsLight;
                                break;
                            default:
                                presentedAppStyle = R.style.KMAdsDark;
                                break;
                        }
                    } else {
                        switch (combination_adapted_color) {
                            case Color.DKGRAY:
                            case Color.BLACK:
                                presentedAppStyle = R.style.KMLight;
                                break;
                            default:
                                presentedAppStyle = R.style.KMDark;
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return presentedAppStyle;
    }

    public static int getAppListResourceId(Context context, int resource) {
        return getStyleableResourceId(context, R.styleable.MEGAppList, resource);
    }

    public static int getStyleableResourceId(Context context, int[] styleableArray, int resource) {
        TypedArray a = context.getTheme().obtainStyledAttributes(styleableArray);
        // resource is an index into styleableArray (an R.styleable attribute index), not a
        // resource id, and 0 is returned when the theme leaves that attribute unset. recycle
        // returns the TypedArray to the framework pool, so it must come after the read.
        int resourceId = a.getResourceId(resource, 0);
        a.recycle();

        return resourceId;
    }
}
