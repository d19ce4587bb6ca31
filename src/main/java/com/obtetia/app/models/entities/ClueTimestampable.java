/*
 * Base for clues that carry a time, defaulting to the UTC instant of construction;
 * UserData.filterCluesByDate prunes clues by it.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class ClueTimestampable implements Clue, Serializable  {
    private DateTime dateTime = new DateTime(DateTimeZone.UTC);

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }
}
