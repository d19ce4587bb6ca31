package com.obtetia.app.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * An AsyncTaskLoader that keeps its last result and delivers it again on a restart instead of
 * loading anew; it loads only once told its content changed (onContentChanged). Subclasses free a
 * result they no longer need in releaseResources.
 */
public abstract class HttpAsyncTaskLoader<D> extends AsyncTaskLoader<D> {
    private D data;

    public HttpAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D newData) {
        if (isReset()) {
            // No one asked for this result any more.
            releaseResources(newData);
            return;
        }

        D oldData = data;
        data = newData;

        if (isStarted()) {
            super.deliverResult(newData);
        }

        if (oldData != null && oldData != newData) {
            releaseResources(oldData);
        }
    }

    @Override
    protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }

        if (takeContentChanged()) {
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

        if (data != null) {
            releaseResources(data);
            data = null;
        }
    }

    @Override
    public void onCanceled(D canceledData) {
        super.onCanceled(canceledData);
        releaseResources(canceledData);
    }

    /**
     * Frees whatever the given result holds.
     */
    protected abstract void releaseResources(D data);
}
