/*
 * Holds two platform flags, iOS and Android, set through setters, and keeps as owner the Config it
 * was made for.
 */
package com.cyrevik.androidsdk;

public class PlatformCriteria {
    private boolean ios;
    private boolean android;
    final Config owner;

    public PlatformCriteria(Config owner) {
        this.owner = owner;
    }

    public void setIos(boolean ios) {
        this.ios = ios;
    }

    public void setAndroid(boolean android) {
        this.android = android;
    }
}
