package com.meldavo.database;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

/**
 * Loader of a cursor from the app's own databases. Subclasses say how the cursor is queried and
 * under which key their observer is registered; a change notified under that key, e.g. by
 * UserDatabaseHelper.notifyObserversOnUIThread, loads the cursor again while the loader is
 * started. Delivering and closing the cursors is CursorLoader's.
 */
public abstract class MEGCursorLoader extends CursorLoader {

    /**
     * On a change this loads again while the loader is started; otherwise the change is kept for
     * the next start.
     */
    private final ContentObserver observer = new ForceLoadContentObserver();

    /**
     * onStartLoading can run many times; the flag keeps the observer from being registered twice.
     */
    private boolean observerRegistered;

    public MEGCursorLoader(Context context) {
        super(context);
    }

    protected abstract void registerObserver(ContentObserver observer);

    protected abstract void unregisterObserver(ContentObserver observer);

    /**
     * Runs on a background thread.
     */
    public abstract Cursor loadCursor();

    @Override
    public Cursor loadInBackground() {
        // A null cursor is passed on as it is.
        Cursor c = loadCursor();
        if (c != null) {
            // Fills the cursor window here rather than on the main thread.
            c.getCount();
        }
        return c;
    }

    @Override
    protected void onStartLoading() {
        if (!observerRegistered) {
            registerObserver(observer);
            observerRegistered = true;
        }
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        // Reset first, then the observer is removed, so later changes no longer trigger loads.
        super.onReset();
        if (observerRegistered) {
            unregisterObserver(observer);
            observerRegistered = false;
        }
    }
}
