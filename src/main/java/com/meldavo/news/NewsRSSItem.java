/*
 * Holds one parsed feed entry, filled by NewsRSSParser through the setters and read back when the
 * entry is written to the database. The setters normalise input as it arrives: text is stripped of
 * surrounding whitespace, the guid passes through Utils.splitAndGetLast with "/", and the date
 * text becomes epoch milliseconds.
 */
package com.meldavo.news;

import android.text.Html;

import com.meldavo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewsRSSItem {

    private String title;
    private String description;
    private String guid;
    private String link;
    /**
     * Epoch milliseconds; 0 when no date was set or the text matched neither format
     * pubDateToMillis accepts.
     */
    private long pubDate;
    private String enclosing_url;
    private String image_url;
    private String summary;

    /**
     * Never null, so callers can loop over it for an entry without enclosures; getEnclosures
     * returns this same list.
     */
    private List<Enclosure> enclosures = new ArrayList<>();

    public String getTitle() {
        // Html.fromHtml runs on every call, so entities and tags are resolved in the returned text
        // while the stored value keeps them.
        return title == null ? null : Html.fromHtml(title).toString();
    }

    public String getDescription() {
        return description;
    }

    public String getGuid() {
        return guid;
    }

    public String getLink() {
        return link;
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getEnclosing_url() {
        return enclosing_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getSummary() {
        return summary;
    }

    public List<Enclosure> getEnclosures() {
        return enclosures;
    }

    public void setTitle(String title) {
        this.title = StringUtils.strip(title);
    }

    public void setDescription(String description) {
        this.description = StringUtils.strip(description);
    }

    public void setGuid(String guid) {
        this.guid = Utils.splitAndGetLast(guid, "/");
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = NewsRSSUtils.pubDateToMillis(pubDate);
    }

    public void setEnclosing_url(String enclosing_url) {
        this.enclosing_url = enclosing_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setSummary(String summary) {
        this.summary = StringUtils.strip(summary);
    }

    public void addEnclosure(Enclosure enclosure) {
        this.enclosures.add(enclosure);
    }

}
