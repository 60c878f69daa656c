/*
 * Immutable holder for a Crouton duration, built through Builder and defaulting to 3000 ms when
 * setDuration is not called; Crouton reads the duration field directly through package access.
 */
package com.meldavo.notifications;

/**
 * How long a Crouton stays, in milliseconds.
 */
public class Configuration {

    final int duration;

    private Configuration(Builder builder) {
        duration = builder.duration;
    }

    public static class Builder {
        private int duration = 3000;

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
