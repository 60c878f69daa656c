package com.meldavo.news;

/**
 * A file attached to a news item: its url, MIME type and length in bytes.
 */
public class Enclosure {

    private final String url;
    private final String type;
    /**
     * This is an int, so lengths above Integer.MAX_VALUE bytes cannot be held.
     */
    private final int size;

    public Enclosure(String url, String type, int size) {
        this.url = url;
        this.type = type;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getSize() {
        return size;
    }
}
