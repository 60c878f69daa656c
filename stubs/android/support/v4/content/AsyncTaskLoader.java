// Stands in for the Android support library (android.support.v4.content.AsyncTaskLoader), built on the framework.
package android.support.v4.content;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A Loader that runs loadInBackground on the AsyncTask thread pool and delivers the result on the
 * main thread; a result that is no longer wanted goes to onCanceled instead.
 */
public abstract class AsyncTaskLoader<D> extends Loader<D> {

    private final class LoadTask extends AsyncTask<Void, Void, D> {
        @Override
        protected D doInBackground(Void... params) {
            return loadInBackground();
        }

        @Override
        protected void onPostExecute(D data) {
            dispatchOnLoadComplete(this, data);
        }

        @Override
        protected void onCancelled(D data) {
            dispatchOnCancelled(this, data);
        }
    }

    private LoadTask task;
    private LoadTask cancellingTask;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public abstract D loadInBackground();

    public void onCanceled(D data) {
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
        cancelLoad();
        task = new LoadTask();
        executePendingTask();
    }

    @Override
    protected boolean onCancelLoad() {
        if (task == null) {
            return false;
        }
        boolean cancelled = false;
        if (cancellingTask == null) {
            // Unlike the library, no cancelLoadInBackground hook is called after a successful
            // cancel.
            cancelled = task.cancel(false);
            if (cancelled) {
                cancellingTask = task;
            }
        }
        task = null;
        return cancelled;
    }

    // A new load waits until a cancelled one has finished, so two never run at once.
    private void executePendingTask() {
        if (cancellingTask == null && task != null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void dispatchOnCancelled(LoadTask finished, D data) {
        onCanceled(data);
        if (cancellingTask == finished) {
            cancellingTask = null;
            executePendingTask();
        }
    }

    private void dispatchOnLoadComplete(LoadTask finished, D data) {
        if (task != finished) {
            dispatchOnCancelled(finished, data);
        } else if (isAbandoned()) {
            task = null;
            onCanceled(data);
        } else {
            task = null;
            deliverResult(data);
        }
    }
}
