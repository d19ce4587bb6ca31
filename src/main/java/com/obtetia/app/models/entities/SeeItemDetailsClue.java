package com.obtetia.app.models.entities;

/**
 * A clue recording an item whose details the user opened.
 */
public class SeeItemDetailsClue extends ClueTimestampable {

    /**
     * The item whose details the user saw.
     */
    private long itemId;

    /**
     * Empty constructor.
     */
    public SeeItemDetailsClue() {
    }

    public SeeItemDetailsClue(long itemId) {
        this.itemId = itemId;
    }

    public long getItemId() {
        return itemId;
    }
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    /**
     * Two clues are equal when they are about the same item, whatever their time.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return itemId == ((SeeItemDetailsClue) o).itemId;
    }

    @Override
    public int hashCode() {
        return (int) (itemId ^ (itemId >>> 32));
    }
}
