/*
 * Holds an immutable set of display values built through Style.Builder. Each setter stores one
 * value and returns the builder so calls can be chained, and build copies the current values into
 * a new Style whose package-private fields are read directly.
 */
package com.meldavo.notifications;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Looks of a Crouton: colours, content gravity, icon and height in pixels.
 */
public class Style {

    final int backgroundColor;
    final int textColor;
    final int gravity;
    final int imageResource;
    final int height;

    /**
     * Private, so a Style comes only from Builder.build; the ints are copied, so changing the
     * builder afterwards leaves built styles unchanged.
     */
    private Style(Builder builder) {
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        gravity = builder.gravity;
        imageResource = builder.imageResource;
        height = builder.height;
    }

    public static class Builder {
        private int backgroundColor = Color.DKGRAY;
        private int textColor = Color.WHITE;
        private int gravity = Gravity.CENTER;
        private int imageResource = 0;
        /**
         * WRAP_CONTENT is a negative layout constant rather than a pixel count, so a fixed height
         * must be set explicitly.
         */
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder setBackgroundColorValue(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setTextColorValue(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setImageResource(int imageResource) {
            this.imageResource = imageResource;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Style build() {
            return new Style(this);
        }
    }
}
