package com.meldavo.licenses;

/**
 * One entry of the bundled licences list.
 */
public class LicenseItem {

    private final String title;
    private final String copyright;
    private final String text;

    /**
     * Keeps the three strings as given; nothing is checked.
     */
    public LicenseItem(String title, String copyright, String text) {
        this.title = title;
        this.copyright = copyright;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getText() {
        return text;
    }
}
