/*
 * Holds a position as latitude and longitude in degrees. It must be Serializable because
 * UserRegistration, which is itself Serializable, holds a GPS. Genson fills it through the empty
 * constructor and the setters. Two positions are equal only when both coordinates have the same
 * double value.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;

/**
 * A position given by its latitude and longitude, in degrees.
 */
public class GPS implements Serializable {
    static final long serialVersionUID = 545805L;

    /**
     * The latitude in degrees.
     */
    private double latitude;

    /**
     * The longitude in degrees.
     */
    private double longitude;

    /**
     * Empty constructor, used by Genson.
     */
    public GPS() {
    }

    public GPS(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }
    public double getLongitude() {
        return longitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GPS gps = (GPS) o;

        // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit patterns hashCode uses.
        return Double.compare(gps.latitude, latitude) == 0 && Double.compare(gps.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(latitude);
        // XOR of the high and low 32 bits folds each 64-bit pattern into one int.
        int result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }
}
