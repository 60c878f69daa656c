/*
 * Holds one route instruction, pairing a text with a drawable icon; the values are filled in
 * through the setters and read back through the getters.
 */
package com.meldavo.map.navigation;

import android.graphics.drawable.Drawable;

public class NavigationStep {
    Drawable drawableIcon;
    String stepText;

    public void NavigationStep() {

    }

    public void setDrawableIcon(Drawable d) {
        this.drawableIcon = d;
    }

    public void setStepText(String stepText) {
        this.stepText = stepText;
    }

    public String getStepText() {
        return this.stepText;
    }

    /**
     * Returns null if no icon was ever set.
     */
    public Drawable getDrawableIcon() {
        return this.drawableIcon;
    }
}
