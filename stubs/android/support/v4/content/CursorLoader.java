// Stands in for the Android support library (android.support.v4.content.CursorLoader), built on the framework.
package android.support.v4.content;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Queries the ContentResolver in the background and reloads when the cursor's content changes.
 */
public class CursorLoader extends AsyncTaskLoader<Cursor> {

    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Uri uri;
    private String[] projection;
    private String selection;
    private String sortOrder;
    private Cursor cursor;

    public CursorLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        // Selection arguments are always null and no cancellation signal is passed, unlike the
        // support library, which forwards selectionArgs and can cancel a running query.
        Cursor result = getContext().getContentResolver().query(uri, projection, selection, null, sortOrder);
        if (result != null) {
            // Fills the cursor window here, off the main thread.
            result.getCount();
            result.registerContentObserver(observer);
        }
        return result;
    }

    @Override
    public void deliverResult(Cursor result) {
        if (isReset()) {
            if (result != null) {
                result.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
        if (old != null && old != result && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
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
    public void onCanceled(Cursor result) {
        if (result != null && !result.isClosed()) {
            result.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }
}
