/*
 * Sorts events by end time, latest first, comparing the Long values with compareTo; equal end
 * times compare as 0.
 */
package com.meldavo.eventsmanager;

import java.util.Comparator;

class PastEventsComparator implements Comparator<Event> {
    @Override
    public int compare(Event o1, Event o2) {
        Long endmillis1 = o1.getEndDateMillis();
        Long endmillis2 = o2.getEndDateMillis();
        // Latest end date first
        return endmillis2.compareTo(endmillis1);
    }
}
