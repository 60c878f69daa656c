/*
 * Feeds small RSS and Atom documents through NewsRSSParser, driven by a namespace-aware SAX
 * reader, and checks the NewsRSSItem list it fills. It also checks NewsRSSUtils.pubDateToMillis.
 * The tests pin how enclosures, channel-level elements, untitled items, XHTML content and Atom
 * links map onto items. Dates must be read in the zone the text states, not the device's.
 */
package com.meldavo.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedRulesTest {

    /**
     * The parser adds to the list given to its constructor as SAX events arrive, so the list is
     * complete when parse returns. Namespace awareness is off by default in SAXParserFactory, and
     * the Atom and media feeds depend on it.
     */
    private static ArrayList<NewsRSSItem> parse(String feed) throws Exception {
        ArrayList<NewsRSSItem> items = new ArrayList<>();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(new NewsRSSParser(items));
        reader.parse(new InputSource(new StringReader(feed)));
        return items;
    }

    @Test
    public void rssEnclosuresBecomeEnclosuresAndMissingAttributesDoNotStopTheFeed() throws Exception {
        // Item A's enclosure has no length and item B's has no type; both items must still be
        // read.
        ArrayList<NewsRSSItem> items = parse("<rss><channel><item><title>A</title><guid>a</guid>"
                + "<enclosure url=\"http://h/a.pdf\" type=\"application/pdf\"/></item>"
                + "<item><title>B</title><guid>b</guid><enclosure url=\"http://h/b.bin\" length=\"12\"/></item></channel></rss>");
        assertEquals(2, items.size());
        Enclosure a = items.get(0).getEnclosures().get(0);
        assertEquals("http://h/a.pdf", a.getUrl());
        assertEquals("application/pdf", a.getType());
        // The missing length gives size 0.
        assertEquals(0, a.getSize());
        // The first enclosure's url is also copied to the item's enclosing url.
        assertEquals("http://h/a.pdf", items.get(0).getEnclosing_url());
        assertEquals(12, items.get(1).getEnclosures().get(0).getSize());
    }

    @Test
    public void rssChannelImagesAndUntitledItemsDoNotStopTheFeed() throws Exception {
        // The thumbnail sits on the channel, not on an item, so neither item may take it as its
        // image. The first item has no title and must keep a null title, while the next item is
        // still read normally.
        ArrayList<NewsRSSItem> items = parse("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title>"
                + "<media:thumbnail url=\"http://h/logo.png\"/>"
                + "<item><guid>a</guid><description>Doors open at 9</description></item>"
                + "<item><title>B</title><guid>b</guid></item></channel></rss>");
        assertEquals(2, items.size());
        assertNull(items.get(0).getTitle());
        assertNull(items.get(0).getImage_url());
        assertEquals("B", items.get(1).getTitle());
    }

    @Test
    public void atomXhtmlContentKeepsItsText() throws Exception {
        // The div and p inside content are child elements, not text. The description must be their
        // text alone, without the markup.
        ArrayList<NewsRSSItem> items = parse("<feed xmlns=\"http://www.w3.org/2005/Atom\"><entry><id>urn:x/1</id><title>A</title>"
                + "<content type=\"xhtml\"><div xmlns=\"http://www.w3.org/1999/xhtml\"><p>Doors open at 9</p></div></content>"
                + "</entry></feed>");
        assertEquals("Doors open at 9", items.get(0).getDescription());
        assertEquals("A", items.get(0).getTitle());
    }

    @Test
    public void atomEntriesTakeTheirAlternateLinkAndEnclosures() throws Exception {
        // The feed-level link comes before any entry and must not end up on one. Entry 1's guid is
        // the trailing 1 of urn:x/1. Its updated time 2030-05-14T08:00:00Z gives the same millis
        // as the date test below. Entry 2's link has no rel and still becomes its link.
        ArrayList<NewsRSSItem> items = parse("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Feed</title>"
                + "<link href=\"http://h/feed\"/><entry><id>urn:x/1</id><title>A</title><updated>2030-05-14T08:00:00Z</updated>"
                + "<link rel=\"alternate\" href=\"http://h/1.html\"/><link rel=\"enclosure\" href=\"http://h/1.pdf\"/></entry>"
                + "<entry><id>urn:x/2</id><title>B</title><link href=\"http://h/2.html\"/></entry></feed>");
        assertEquals(2, items.size());
        assertEquals("1", items.get(0).getGuid());
        assertEquals("http://h/1.html", items.get(0).getLink());
        assertEquals("http://h/1.pdf", items.get(0).getEnclosures().get(0).getUrl());
        assertEquals(1904976000000L, items.get(0).getPubDate());
        assertEquals("http://h/2.html", items.get(1).getLink());
    }

    @Test
    public void publicationDatesAreReadInTheirOwnZone() {
        // The default zone becomes New York and is put back in finally, so a failing assertion
        // cannot leak it into other tests. A parser that used the device zone would then be off by
        // hours.
        TimeZone device = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals(1904976000000L, NewsRSSUtils.pubDateToMillis("Mon, 14 May 2030 08:00:00 GMT"));
            // 10:00 at +0200 is 08:00 GMT, the same instant as the line above.
            assertEquals(1904976000000L, NewsRSSUtils.pubDateToMillis("Mon, 14 May 2030 10:00:00 +0200"));
            // The ISO form must be accepted with surrounding spaces.
            assertEquals(1904976000000L, NewsRSSUtils.pubDateToMillis(" 2030-05-14T08:00:00Z "));
            // Text that cannot be read as a date gives 0.
            assertEquals(0, NewsRSSUtils.pubDateToMillis("next Monday"));
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
