/*
 * Checked exception that AdFactoryMaker.createFactory throws when asked for an identifier it does
 * not handle.
 */
package com.obtetia.app.ads.factories;

public class AdFactoryInstantiationException extends Exception {
    public AdFactoryInstantiationException(String detailMessage) {
        super(detailMessage);
    }

    public AdFactoryInstantiationException(String detailMessage, Throwable t) {
        super(detailMessage, t);
    }
}
