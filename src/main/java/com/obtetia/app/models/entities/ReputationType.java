package com.obtetia.app.models.entities;

/**
 * A rating of a swap: a bad deal is NEGATIVE, no deal NEUTRAL and a good deal POSITIVE.
 */
public enum ReputationType {
    NEGATIVE, NEUTRAL, POSITIVE
}
