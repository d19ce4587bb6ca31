package com.obtetia.app.loaders;

/**
 * Carries out of loadInBackground either the loaded value or the exception that stopped the load.
 */
public class LoaderResult<T> {
    private T result;
    private Exception exception;

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean hasException() {
        return exception != null;
    }
}
