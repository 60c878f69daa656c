/*
 * Sorts events by end time, earliest first, the reverse of PastEventsComparator; equal end times
 * compare as 0.
 */
package com.meldavo.eventsmanager;

import java.util.Comparator;

class UpcomingEventsComparator implements Comparator<Event> {
    @Override
    public int compare(Event o1, Event o2) {
        Long endmillis1 = o1.getEndDateMillis();
        Long endmillis2 = o2.getEndDateMillis();
        // Earliest end date first
        return endmillis1.compareTo(endmillis2);
    }
}
