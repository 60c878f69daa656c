// Stands in for the Android support library (android.support.v4.app.LoaderManager), built on the framework.
package android.support.v4.app;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.util.SparseArray;

/**
 * Keeps a fragment's loaders by id, starts and stops them with the fragment and hands their
 * results to the callbacks on the main thread.
 */
public class LoaderManager {

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private final SparseArray<LoaderInfo> loaders = new SparseArray<LoaderInfo>();
    // Loaders replaced by restartLoader keep their data here until the new loader delivers.
    private final SparseArray<LoaderInfo> inactiveLoaders = new SparseArray<LoaderInfo>();
    private boolean started;

    LoaderManager(boolean started) {
        this.started = started;
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        // Nothing stops a call made from inside onCreateLoader, which the support library rejects
        // with IllegalStateException.
        LoaderInfo info = loaders.get(id);
        if (info == null) {
            info = createAndInstallLoader(id, args, (LoaderCallbacks<Object>) (LoaderCallbacks<?>) callback);
        } else {
            info.callbacks = (LoaderCallbacks<Object>) (LoaderCallbacks<?>) callback;
            if (info.haveData && started) {
                info.callOnLoadFinished(info.data);
            }
        }
        return (Loader<D>) info.loader;
    }

    @SuppressWarnings("unchecked")
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callback) {
        LoaderInfo info = loaders.get(id);
        if (info != null) {
            LoaderInfo inactive = inactiveLoaders.get(id);
            if (inactive != null && !info.haveData) {
                // The older loader still holds the data on screen; the current one has none yet.
                loaders.remove(id);
                info.destroy();
            } else {
                if (inactive != null) {
                    inactive.destroy();
                }
                info.deliveredData = false;
                if (info.loader != null) {
                    info.loader.cancelLoad();
                    info.loader.abandon();
                }
                inactiveLoaders.put(id, info);
            }
        }
        return (Loader<D>) createAndInstallLoader(id, args,
                (LoaderCallbacks<Object>) (LoaderCallbacks<?>) callback).loader;
    }

    public void destroyLoader(int id) {
        LoaderInfo info = loaders.get(id);
        if (info != null) {
            loaders.remove(id);
            info.destroy();
        }
        info = inactiveLoaders.get(id);
        if (info != null) {
            inactiveLoaders.remove(id);
            info.destroy();
        }
    }

    private LoaderInfo createAndInstallLoader(int id, Bundle args, LoaderCallbacks<Object> callback) {
        LoaderInfo info = new LoaderInfo(id, callback, callback.onCreateLoader(id, args));
        loaders.put(id, info);
        if (started) {
            info.start();
        }
        return info;
    }

    void doStart() {
        started = true;
        for (int i = 0; i < loaders.size(); i++) {
            loaders.valueAt(i).start();
        }
    }

    void doStop() {
        for (int i = 0; i < loaders.size(); i++) {
            loaders.valueAt(i).stop();
        }
        started = false;
    }

    void doDestroy() {
        for (int i = loaders.size() - 1; i >= 0; i--) {
            loaders.valueAt(i).destroy();
        }
        loaders.clear();
        for (int i = inactiveLoaders.size() - 1; i >= 0; i--) {
            inactiveLoaders.valueAt(i).destroy();
        }
        inactiveLoaders.clear();
    }

    private final class LoaderInfo implements Loader.OnLoadCompleteListener<Object> {
        final int id;
        LoaderCallbacks<Object> callbacks;
        final Loader<Object> loader;
        Object data;
        boolean haveData;
        boolean deliveredData;
        boolean infoStarted;
        boolean listening;
        boolean destroyed;

        LoaderInfo(int id, LoaderCallbacks<Object> callbacks, Loader<Object> loader) {
            this.id = id;
            this.callbacks = callbacks;
            this.loader = loader;
        }

        void start() {
            if (infoStarted || loader == null) {
                return;
            }
            infoStarted = true;
            if (!listening) {
                loader.registerListener(id, this);
                listening = true;
            }
            loader.startLoading();
        }

        void stop() {
            infoStarted = false;
            if (loader != null) {
                loader.stopLoading();
            }
        }

        void destroy() {
            destroyed = true;
            boolean needReset = deliveredData;
            deliveredData = false;
            if (callbacks != null && loader != null && haveData && needReset) {
                callbacks.onLoaderReset(loader);
            }
            callbacks = null;
            data = null;
            haveData = false;
            if (loader != null) {
                if (listening) {
                    listening = false;
                    loader.unregisterListener(this);
                }
                loader.reset();
            }
        }

        @Override
        public void onLoadComplete(Loader<Object> completed, Object result) {
            if (destroyed || loaders.get(id) != this) {
                return;
            }
            if (data != result || !haveData) {
                data = result;
                haveData = true;
                if (infoStarted) {
                    callOnLoadFinished(result);
                }
            }
            LoaderInfo inactive = inactiveLoaders.get(id);
            if (inactive != null && inactive != this) {
                inactiveLoaders.remove(id);
                inactive.destroy();
            }
        }

        void callOnLoadFinished(Object result) {
            if (callbacks != null) {
                callbacks.onLoadFinished(loader, result);
                deliveredData = true;
            }
        }
    }
}
