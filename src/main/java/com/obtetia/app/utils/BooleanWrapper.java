package com.obtetia.app.utils;

/**
 * For situations requiring a reference Boolean.
 */
public class BooleanWrapper {
    /**
     * A public field lets a callback change the flag in place, which a captured final local
     * cannot.
     */
    public boolean v;

    public BooleanWrapper(boolean v){
        this.v = v;
    }
}
