package com.meldavo.database;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loader of a cursor from the app's own databases. Subclasses say how the cursor is queried and
 * under which key their observer is registered; a change notified under that key, e.g. by
 * UserDatabaseHelper.notifyObserversOnUIThread, loads the cursor again while the loader is
 * started. A replaced cursor is closed once the new one is delivered.
 */
public abstract class MEGCursorLoader extends AsyncTaskLoader<Cursor> {

    private final ContentObserver observer = new ForceLoadContentObserver();

    private Cursor cursor;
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
        Cursor c = loadCursor();
        if (c != null) {
            // Fills the cursor window here rather than on the main thread.
            c.getCount();
        }
        return c;
    }

    @Override
    public void deliverResult(Cursor c) {
        if (isReset()) {
            if (c != null) {
                c.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = c;
        if (isStarted()) {
            super.deliverResult(c);
        }
        if (old != null && old != c && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (!observerRegistered) {
            registerObserver(observer);
            observerRegistered = true;
        }
        if (cursor != null) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (observerRegistered) {
            unregisterObserver(observer);
            observerRegistered = false;
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
