package com.obtetia.app.settings;

import com.obtetia.app.R;
import com.obtetia.app.ads.factories.AdFactoryIdentifier;
import com.obtetia.app.models.entities.Category;
import com.obtetia.app.utils.CategoryHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings fixed in the app: the item categories with their names and icons, the languages with
 * title suggestions, the weights of the ad providers and of the tips shown in the menu.
 */
public class GlobalAppSettings {

    /**
     * The categories in the order the category chooser of the add-item screen shows them.
     */
    public static final List<Category> itemCategories = Collections.unmodifiableList(Arrays.asList(
            Category.CHILDREN, Category.PATIO_GARDEN, Category.FURNITURE_DECORATION, Category.KITCHEN_APPLIANCES,
            Category.TECHNOLOGY_DEVICES, Category.MUSICAL_INSTRUMENTS, Category.GAMES_LEISURE, Category.EXERCISE_OUTDOORS,
            Category.CLOTHING_ACCESSORIES, Category.COLLECTIBLES, Category.ARTS_CRAFTS, Category.VEHICLES, Category.OTHERS,
            Category.SERVICES, Category.BOOKS, Category.MEDIA, Category.BEAUTY_JEWELLERY, Category.TOOLS,
            Category.HOMEMADE_HOMEGROWN));

    /**
     * The string resource of each category's name.
     */
    public static final Map<Category, Integer> itemCategoriesNames = new EnumMap<>(Category.class);

    /**
     * The drawable resource of each category's icon.
     */
    public static final Map<Category, Integer> itemCategoriesDrawables = new EnumMap<>(Category.class);

    static {
        for (Category category : Category.values()) {
            itemCategoriesNames.put(category, CategoryHelper.getCategoryLabelId(category));
            itemCategoriesDrawables.put(category, CategoryHelper.getCategoryIconResource(category));
        }
    }

    /**
     * The languages (ISO 639 codes) that have their own title suggestions; the others get the
     * English ones.
     */
    public static final List<String> suggestionsSupportedLanguages = Collections.unmodifiableList(Arrays.asList("en", "es", "pt"));

    /**
     * How often each ad provider is picked, relative to the others.
     */
    public static final Map<AdFactoryIdentifier, Integer> adProvidersWeights = new EnumMap<>(AdFactoryIdentifier.class);

    static {
        adProvidersWeights.put(AdFactoryIdentifier.BELBELIX, 1);
        adProvidersWeights.put(AdFactoryIdentifier.MOBFOX, 1);
    }

    /**
     * The tips of the menu's interaction panel (string resources) and how often each is shown,
     * relative to the others.
     */
    public static final Map<Integer, Double> interactionPanelTextsProbabilities = new HashMap<>();

    static {
        interactionPanelTextsProbabilities.put(R.string.browseTip_text_menu, 3.0);
        interactionPanelTextsProbabilities.put(R.string.addItemsTip_text_menu, 2.0);
        interactionPanelTextsProbabilities.put(R.string.swapinsTip_text_menu, 2.0);
        interactionPanelTextsProbabilities.put(R.string.rateSwapsTip_text_menu, 1.0);
        interactionPanelTextsProbabilities.put(R.string.shareTip_text_menu, 1.0);
    }
}
