/*
 * Turns an RSS or Atom document into NewsRSSItem objects appended to the list given to the
 * constructor. An element named "feed" switches all later events to the Atom handlers; otherwise
 * the RSS handlers run. Each item or entry start creates a NewsRSSItem and adds it to the list at
 * once. A known text element sets currentIndex to its position in xmlTags or atomTags, characters
 * collects its text into builder, and the end handler maps that index to a setter.
 */
package com.meldavo.news;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NewsRSSParser extends DefaultHandler {

    // temporary local object to parse the incoming data to
    private NewsRSSItem currentItem = null;
    // item array, which holds all parsed news rss items
    private ArrayList<NewsRSSItem> itemArray = null;

    /**
     * Selects which setter receives the collected text at the end tag; -1 means text is not
     * collected.
     */
    private int currentIndex = -1;
    // true if parsing is ongoing, valid news data parsing
    private boolean isParsing = false;
    /**
     * Set to null after a start tag that is not in the tag list, which is why characters checks
     * it.
     */
    private StringBuilder builder = new StringBuilder();

    // xml tags for RSS feed
    private final static String TAG_ITEM = "item";
    private static final String[] xmlTags = {"title", "description", "guid", "link", "pubDate"};
    // xml tags for atom feed
    private static final String FEED = "feed";
    private static final String[] atomTags = {"id", "title", "summary", "content", "link", "updated"};
    private static final String ATOM_TAG_ITEM = "entry";

    /**
     * Never reset, so an instance stays in Atom mode once it has seen a feed element.
     */
    private boolean isAtomFeed = false;

    public NewsRSSParser(ArrayList<NewsRSSItem> itemArray) {
        this.itemArray = itemArray;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        // SAX may split one text node over several calls, so chunks are appended, not assigned;
        // text outside an item is dropped.
        if (isParsing) {
            if (-1 != currentIndex) {
                if (null != builder) {
                    builder.append(ch, start, length);
                }
            }
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (qName.equals(FEED)) {
            isAtomFeed = true;
        } else {
            if (isAtomFeed) {
                atomStartElement(localName, attributes);
            } else {
                rssStartElement(localName, attributes);
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);
        if (isAtomFeed) {
            atomEndElement(localName);
        } else {
            rssEndElement(localName);
        }
    }

    private void rssStartElement(String localName, Attributes attributes) {
        // check if this is an RSS item based element
        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            // Added before its fields are read, so the list keeps the entry even if parsing stops
            // midway.
            currentItem = new NewsRSSItem();
            currentIndex = -1;
            isParsing = true;
            itemArray.add(currentItem);
        } else if (localName.equalsIgnoreCase("enclosure") && currentItem != null) {
            // check if the enclosed element is an image or a pdf
            String link = attributes.getValue("url");
            String type = attributes.getValue("type");
            // The enclosure is always recorded; its type also decides whether the url becomes the
            // image url, the enclosing url, or neither, and a later enclosure of the same kind
            // overwrites an earlier one.
            currentItem.addEnclosure(new Enclosure(link, type, length(attributes)));
            // get pictures out
            if (type != null && type.contains("image")) {
                currentItem.setImage_url(link);
            }
            if (type != null && type.contains("pdf")) {
                currentItem.setEnclosing_url(link);
            }
        } else if (localName.equalsIgnoreCase("thumbnail")) {
            // Overrides any image url set by an earlier image enclosure.
            String link = attributes.getValue("url");
            if (currentItem != null) {
                currentItem.setImage_url(link);
            }
        } else {
            // Any other start tag replaces currentIndex, so collection stops at the next element;
            // RSS end tags do not reset it.
            currentIndex = itemIndexFromString(localName, xmlTags);
            builder = null;
            if (-1 != currentIndex) {
                builder = new StringBuilder();
            }
        }
    }

    private void rssEndElement(String localName) {
        if (localName.equalsIgnoreCase(TAG_ITEM)) {
            // Channel-level title or link elements after the item still get an index but are
            // ignored because isParsing is false.
            isParsing = false;
        } else {
            if (currentIndex != -1 && isParsing) {
                switch (currentIndex) {
                    case 0:
                        currentItem.setTitle(builder.toString());
                        break;
                    case 1:
                        currentItem.setDescription(builder.toString());
                        break;
                    case 2:
                        currentItem.setGuid(builder.toString());
                        break;
                    case 3:
                        currentItem.setLink(builder.toString());
                        break;
                    case 4:
                        currentItem.setPubDate(builder.toString());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void atomStartElement(String localName, Attributes attributes) {
        switch (localName) {
            case ATOM_TAG_ITEM:
                currentItem = new NewsRSSItem();
                currentIndex = -1;
                isParsing = true;
                itemArray.add(currentItem);
                break;
            case "link":
                // Atom links carry their target in href; rel "enclosure" becomes an enclosure,
                // while a missing rel or "alternate" inside an entry becomes the item link, later
                // ones overwriting earlier.
                String relValue = attributes.getValue("rel");
                if (relValue!=null && relValue.equals("enclosure") && currentItem != null) {
                    String url = attributes.getValue("href");
                    String type = attributes.getValue("type");
                    int size = length(attributes);
                    currentItem.addEnclosure(new Enclosure(url, type, size));
                } else if (isParsing && (relValue == null || relValue.equals("alternate"))) {
                    currentItem.setLink(attributes.getValue("href"));
                }
                break;
            default:
                // Example: <content><p>a</p>b</content> keeps index 3 through the nested p, so
                // both "a" and "b" land in builder.
                if (currentIndex == 2 || currentIndex == 3) {
                    // markup nested inside summary or content keeps collecting its text
                    break;
                }
                currentIndex = itemIndexFromString(localName, atomTags);
                builder = null;
                if (-1 != currentIndex) {
                    builder = new StringBuilder();
                }
        }
    }

    private void atomEndElement(String localName) {
        if (localName.equals(ATOM_TAG_ITEM)) {
            isParsing = false;
        } else {
            // Also runs on nested end tags, so in that example </p> sets the description to "a"
            // before </content> sets it to "ab".
            if (currentIndex != -1 && isParsing) {
                switch (currentIndex) {
                    case 0:
                        currentItem.setGuid(builder.toString());
                        break;
                    case 1:
                        currentItem.setTitle(builder.toString());
                        break;
                    case 2:
                        currentItem.setSummary(builder.toString());
                        break;
                    case 3:
                        currentItem.setDescription(builder.toString());
                        break;
                    // Index 4 is link, read from attributes in atomStartElement, so it has no text
                    // case.
                    case 5:
                        currentItem.setPubDate(builder.toString());
                        break;
                    default:
                        break;
                }
            }
            // Only the end tag of the element that set currentIndex clears it, keeping collection
            // running through nested markup.
            if (currentIndex != -1 && localName.equalsIgnoreCase(atomTags[currentIndex])) {
                currentIndex = -1;
            }
        }

    }

    // an enclosure's length in bytes, 0 when missing or not a number
    private static int length(Attributes attributes) {
        try {
            // A value past the int range, such as "3000000000", also throws NumberFormatException
            // and yields 0.
            return Integer.parseInt(attributes.getValue("length"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // gets the index of a tag name in the given tag list (case insensitive),
    // or -1 if not found
    private int itemIndexFromString(String tagname, String[] tagNames) {
        int itemindex = -1;
        for (int nIndex = 0; nIndex < tagNames.length; nIndex++) {
            if (tagname.equalsIgnoreCase(tagNames[nIndex])) {
                itemindex = nIndex;
                break;
            }
        }
        return itemindex;
    }
}
