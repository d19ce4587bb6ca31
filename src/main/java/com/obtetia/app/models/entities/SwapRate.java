package com.obtetia.app.models.entities;

/**
 * A rating of a swap.
 */
public enum SwapRate {
    /**
     * Reordering these constants changes their ordinal values.
     */
    BAD_DEAL, NO_DEAL, GOOD_DEAL
}
