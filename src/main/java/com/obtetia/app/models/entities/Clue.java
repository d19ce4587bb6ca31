/*
 * Marker interface with no methods for everything UserData stores as a clue.
 */
package com.obtetia.app.models.entities;

public interface Clue {
}
