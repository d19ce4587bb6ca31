/*
 * Maps each Category value to two Android resource ids, a string for its label and a drawable for
 * its icon, through two parallel switch statements. Both switches list the same nineteen cases in
 * the same order, and both fall back to the OTHERS resources in their default branch. When a
 * constant is added to Category, each switch needs a matching case, or that category silently
 * shows the OTHERS label and icon.
 */
package com.obtetia.app.utils;

import com.obtetia.app.R;
import com.obtetia.app.models.entities.Category;

/**
 * Maps categories to their label string and icon drawable resources.
 */

public class CategoryHelper {

    /**
     * Returns an R.string id, not the text itself; the caller resolves it through a Context or
     * Resources. A null category throws NullPointerException at the switch rather than reaching
     * the default branch.
     */
    public static int getCategoryLabelId(Category category) {
        switch (category) {
            case CHILDREN:
                return R.string.children_category;
            case PATIO_GARDEN:
                return R.string.patioGarden_category;
            case FURNITURE_DECORATION:
                return R.string.furnitureDecoration_category;
            case KITCHEN_APPLIANCES:
                return R.string.kitchenAppliances_category;
            case TECHNOLOGY_DEVICES:
                return R.string.technologyDevices_category;
            case MUSICAL_INSTRUMENTS:
                return R.string.musicalInstruments_category;
            case GAMES_LEISURE:
                return R.string.gamesLeisure_category;
            case EXERCISE_OUTDOORS:
                return R.string.exerciseOutdoors_category;
            case COLLECTIBLES:
                return R.string.collectibles_category;
            case ARTS_CRAFTS:
                return R.string.artsCrafts_category;
            case VEHICLES:
                return R.string.vehicles_category;
            // OTHERS has its own case but gives the same id as the default branch, so explicit and
            // unmatched categories look identical on screen.
            case OTHERS:
                return R.string.others_category;
            case SERVICES:
                return R.string.services_category;
            case CLOTHING_ACCESSORIES:
                return R.string.clothingAccessories_category;
            case BOOKS:
                return R.string.books_category;
            case MEDIA:
                return R.string.media_category;
            case BEAUTY_JEWELLERY:
                return R.string.beautyJewellery_category;
            case TOOLS:
                return R.string.tools_category;
            case HOMEMADE_HOMEGROWN:
                return R.string.homemadeHomegrown_category;
            // Reached by any Category constant without a case above, keeping the return value a
            // valid string resource.
            default:
                return R.string.others_category;
        }
    }

    /**
     * Returns an R.drawable id for the category's icon; keep its cases aligned with
     * getCategoryLabelId so a category's label and icon always describe the same thing.
     */
    public static int getCategoryIconResource(Category category){
        switch (category){
            case CHILDREN:
                return R.drawable.children_category_icon;
            case PATIO_GARDEN:
                return R.drawable.patiogarden_category_icon;
            case FURNITURE_DECORATION:
                return R.drawable.furnituredecoration_category_icon;
            case KITCHEN_APPLIANCES:
                return R.drawable.kitchenappliances_category_icon;
            case TECHNOLOGY_DEVICES:
                return R.drawable.technologydevices_category_icon;
            case MUSICAL_INSTRUMENTS:
                return R.drawable.musicalinstruments_category_icon;
            case GAMES_LEISURE:
                return R.drawable.gamesleisure_category_icon;
            case EXERCISE_OUTDOORS:
                return R.drawable.exerciseoutdoors_category_icon;
            case COLLECTIBLES:
                return R.drawable.collectibles_category_icon;
            case ARTS_CRAFTS:
                return R.drawable.artscrafts_category_icon;
            case VEHICLES:
                return R.drawable.vehicles_category_icon;
            case OTHERS:
                return R.drawable.others_category_icon;
            case SERVICES:
                return R.drawable.services_category_icon;
            case CLOTHING_ACCESSORIES:
                return R.drawable.clothingaccessories_category_icon;
            case BOOKS:
                return R.drawable.books_category_icon;
            case MEDIA:
                return R.drawable.media_category_icon;
            case BEAUTY_JEWELLERY:
                return R.drawable.beautyjewellery_category_icon;
            case TOOLS:
                return R.drawable.tools_category_icon;
            case HOMEMADE_HOMEGROWN:
                return R.drawable.homemadehomegrown_category_icon;
            // Same fallback as the label lookup, so an unmatched category pairs the OTHERS label
            // with the OTHERS icon.
            default:
                return R.drawable.others_category_icon;
        }
    }
}
