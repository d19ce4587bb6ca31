package com.obtetia.app.models.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * An outcome with a state and a creation date.
 */
public class UpShot implements Serializable {

    /**
     * The upShot's state (refused, cancelled or accepted).
     */
    private UpshotState upShotState;

    /**
     * The upShot's creation date.
     */
    private Date creationDate;

    /**
     * Empty constructor.
     */
    public UpShot() {
    }

    /**
     * Both values are stored as given. The Date is not copied, so later changes to it by the
     * caller show here.
     */
    public UpShot(UpshotState upShotState, Date creationDate) {
        this.upShotState = upShotState;
        this.creationDate = creationDate;
    }

    /*
     * GETTERS
     */

    public UpshotState getUpShotState() {
        return upShotState;
    }
    public Date getCreationDate() {
        return creationDate;
    }

    /*
     * SETTERS
     */

    public void setUpShotState(UpshotState upShotState) {
        this.upShotState = upShotState;
    }
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Possible upShot states.
     */
    public enum UpshotState {
        /**
         * The declaration order differs from the field comment's wording. Ordinal values follow
         * this list.
         */
        REFUSED, ACCEPTED, CANCELLED
    }
}
