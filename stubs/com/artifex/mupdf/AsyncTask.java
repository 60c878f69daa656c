// Stand-in for the AsyncTask copy bundled with the MuPDF viewer library: same API as
// android.os.AsyncTask (background work, result delivered on the main thread), delegating to it.
package com.artifex.mupdf;

public abstract class AsyncTask<Params, Progress, Result> {

    private final android.os.AsyncTask<Params, Progress, Result> task = new android.os.AsyncTask<Params, Progress, Result>() {
        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        task.execute(params);
        return this;
    }

    /**
     * Nothing here can cancel the task, so this stays false, unlike the cancellable AsyncTask API.
     */
    public final boolean isCancelled() {
        return task.isCancelled();
    }
}
