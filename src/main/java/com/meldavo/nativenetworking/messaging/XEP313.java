/*
 * Builds a message archive query IQ that asks the server for messages from a given start time
 * onward, with a result set management block capping the reply at 5000 items.
 */
package com.meldavo.nativenetworking.messaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.packet.IQ;

public class XEP313 extends IQ {

    private long start;

    protected XEP313(long start) {
        super("query", "urn:xmpp:mam:tmp");

        this.start = start;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder buf) {

        // Closes the query's opening tag before the children are appended; without it the child
        // elements would be written inside the tag.
        buf.rightAngleBracket();
        buf.openElement("start").append(timeToString(start)).closeElement("start");
        buf.halfOpenElement("set").attribute("xmlns", "http://jabber.org/protocol/rsm").rightAngleBracket();
            buf.openElement("max").append("5000").closeElement("max");
        buf.closeElement("set");

        return buf;
    }

    /**
     * Formats epoch milliseconds as a UTC timestamp; for example, 0 gives 1970-01-01T00:00:00Z.
     */
    private static String timeToString(long time) {
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormatGmt.format(new Date(time));
    }
}
