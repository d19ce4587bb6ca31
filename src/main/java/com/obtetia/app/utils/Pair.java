/*
 * Holds two values of independent types, and each of them can be replaced after construction
 * through its setter.
 */
package com.obtetia.app.utils;

import java.io.Serializable;

/**
 * A mutable pair of values.
 */
public class Pair<F, S> implements Serializable {
    /**
     * Serializing a pair succeeds only when both values it holds are themselves serializable.
     */
    static final long serialVersionUID = 545805L;

    private F first;
    private S second;

    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public void setSecond(S second) {
        this.second = second;
    }
}
