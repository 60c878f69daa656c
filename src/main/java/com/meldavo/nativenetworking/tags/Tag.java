/*
 * Holds a tag's title and display styling: black background, white text and size 14 unless the
 * four-argument constructor sets them. Tags order by title using the app's current locale, so
 * sorting a list of them gives a locale-aware alphabetical order.
 */
package com.meldavo.nativenetworking.tags;

import android.graphics.Color;

import com.meldavo.MultiEventsApplication;

import java.text.Collator;
import java.util.Locale;

/**
 * A class used to encapsulate a tag.
 */
public class Tag implements Comparable<Tag> {

    private String title;

    private int backgroundColor;

    private int textColor;

    private int textSize;

    public Tag(String title) {
        this.title = title;

        this.backgroundColor = Color.BLACK;
        this.textColor = Color.WHITE;
        this.textSize = 14;
    }

    public Tag(String title, int backgroundColor, int textColor, int textSize) {
        this.title = title;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.textSize  = textSize;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    @Override
    public int compareTo(Tag another) {
        // The locale is read from the application's configuration on every comparison, so the
        // order follows the current language setting.
        Locale currentLocale = MultiEventsApplication.getAppContext().getResources().getConfiguration().locale;

        Collator collator = Collator.getInstance(currentLocale);
        // At SECONDARY strength case is ignored but accents are not: "tag" and "Tag" compare as 0,
        // while "e" and "é" differ.
        collator.setStrength(Collator.SECONDARY);
        return collator.compare(getTitle(), another.getTitle());
    }
}
