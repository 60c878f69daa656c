package com.meldavo.utils;

import android.view.View;
import android.widget.ImageView;

import com.meldavo.database.DatabaseEntityHelper;
import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.eventsmanager.EventsManager;

public class CustomCursorAdapterUtils {

    /**
     * A list row without its image: the icon is hidden. KM person rows keep the icon layout, whose
     * circular mask stands in for the photo; other rows drop the layout.
     */
    public static void configureListIconHiddenState(ImageView icon, View iconLayout, DatabaseEntityAliases alias) {
        // Either view may be null when the row layout lacks it, and each is handled on its own.
        if (icon != null) {
            icon.setVisibility(View.GONE);
        }
        if (iconLayout != null) {
            boolean keepLayout = EventsManager.getInstance().isKMApp() && DatabaseEntityHelper.isPersonEntity(alias);
            iconLayout.setVisibility(keepLayout ? View.VISIBLE : View.GONE);
        }
    }
}
