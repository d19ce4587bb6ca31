/*
 * Fixed set of item categories, one held by each Item; as an enum it serializes by constant name,
 * so renaming a constant breaks saved data.
 */
package com.obtetia.app.models.entities;

import java.io.Serializable;

public enum Category implements Serializable {

    CHILDREN, PATIO_GARDEN, FURNITURE_DECORATION,
    KITCHEN_APPLIANCES, TECHNOLOGY_DEVICES, MUSICAL_INSTRUMENTS,
    GAMES_LEISURE, EXERCISE_OUTDOORS, COLLECTIBLES,
    ARTS_CRAFTS, VEHICLES, OTHERS, SERVICES, CLOTHING_ACCESSORIES,
    BOOKS, MEDIA, BEAUTY_JEWELLERY, TOOLS, HOMEMADE_HOMEGROWN;

}
