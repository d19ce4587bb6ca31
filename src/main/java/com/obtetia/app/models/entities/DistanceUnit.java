/*
 * The two distance units, miles and kilometres.
 */
package com.obtetia.app.models.entities;

public enum DistanceUnit {

    MILES, KM;

}
