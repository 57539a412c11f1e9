package app.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * AsyncTaskLoader that keeps its last result and hands it back when loading starts again, so a
 * restarted screen does not load (or run the operation) a second time.
 */
public abstract class CachedAsyncLoader<D> extends AsyncTaskLoader<D> {

    private D result;

    public CachedAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        // A result that arrives after a reset is dropped.
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }
        // A change reported while stopped (onContentChanged) also loads again.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        result = null;
    }
}
