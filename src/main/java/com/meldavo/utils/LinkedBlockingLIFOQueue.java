package com.meldavo.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * An unbounded blocking queue that hands out the newest element first, so the latest image
 * requests run before older ones.
 */
public class LinkedBlockingLIFOQueue<E> extends LinkedBlockingDeque<E> {

    /**
     * take and poll read from the head, so inserting at the head makes the newest element come out
     * first.
     */
    @Override
    public boolean offer(E e) {
        return offerFirst(e);
    }

    @Override
    public boolean add(E e) {
        addFirst(e);
        return true;
    }

    @Override
    public void put(E e) throws InterruptedException {
        putFirst(e);
    }
}
