/*
 * Static checks that throw an AssertionError with a short message when a condition fails and
 * return normally otherwise. They are ordinary throw statements, so unlike the Java assert keyword
 * they run whatever the JVM's assertion setting is.
 */
package com.obtetia.app.utils;

import java.util.Collection;

/**
 * Debugging aids to be used as assertions in code. Each check throws an
 * AssertionError when it fails.
 */
public class Assertions {
    /**
     * The caller's text becomes the AssertionError message unchanged.
     */
    public static void certify(boolean condition, String errorMessage){
        if(!condition){
            throw new AssertionError(errorMessage);
        }
    }

    /**
     * Delegates to the varargs check with one element, so a null argument is reported as object
     * no. 0.
     */
    public static void notNull(Object object){
        allNotNull(object);
    }
    /**
     * Reports the zero-based position of the first null argument and stops there; e.g.
     * allNotNull(a, null, null) fails naming object no. 1.
     */
    public static void allNotNull(Object... objects){
        int i = 0;
        for(Object object : objects){
            if(object == null){
                throw new AssertionError("Object no. " + i + " must not be null here.");
            }
            i++;
        }
    }

    public static void notEmpty(Collection collection){
        if(collection.isEmpty()){
            throw new AssertionError("Collection cannot be empty here.");
        }
    }

    /**
     * Both bounds are inclusive: between(5, 1, 5) passes, between(6, 1, 5) fails.
     */
    public static void between(int number, int start, int end){
        if(number < start || number > end){
            throw new AssertionError("Number must be bigger be between " + start + " and " + end +"here.");
        }
    }
    /**
     * Written as a negated in-range test, so a NaN number also fails, because every comparison
     * with NaN is false.
     */
    public static void between(float number, float start, float end){
        if(!(number >= start && number <= end)){
            throw new AssertionError("Number must be bigger be between " + start + " and " + end +"here.");
        }
    }
    public static void between(double number, double start, double end){
        if(!(number >= start && number <= end)){
            throw new AssertionError("Number must be bigger be between " + start + " and " + end +"here.");
        }
    }
    /**
     * Fails when index is at or above size; e.g. index 3 with size 3 fails, index 2 passes.
     */
    public static void validIndex(int index, int size){
        if(index >= size){
            throw new AssertionError("Invalid index " + index + " here for the size " + size);
        }
    }
    public static void notZero(int number){
        if(number == 0){
            throw new AssertionError("Number must not be zero here.");
        }
    }

    /**
     * Uses isAssignableFrom on the runtime class, so instances of subclasses or implementers of
     * theClass pass, as with instanceof.
     */
    public static void instanceOfClass(Object object, Class theClass){
        if( !theClass.isAssignableFrom(object.getClass()) ){
            throw new AssertionError("Object here must be instance of " + theClass.toString() + ".");
        }
    }

    public static void containsObject(Collection collection, Object object){
        if( !collection.contains(object) ){
            throw new AssertionError("Collection here is missing required object.");
        }
    }
}
