/*
 * Builds fixed item lists in memory and hands them out as opportunities after a random delay of up
 * to about 4.5 seconds. Two demo flags in the application's user data decide how many user-side
 * items exist. They also decide whether an opportunity pairs the other item with a user item or
 * with a no-items message. The class keeps shared static state: a cached user-item list, the list
 * of other users' items, one Random, and a counter that walks the other list in turn across calls.
 * Static initialisation must come after the application instance exists.
 */
package com.obtetia.app.testpackage;

import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.models.entities.Category;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Image;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.Opportunity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/*
 * Generates stub data in place of service calls.
 */
public class FakeOpportunitiesStub {
    /**
     * Cached user items, refreshed by each fetchOpportunities call and read by
     * fetchGivenOpportunity; getUserItems builds a fresh list instead of touching this one.
     */
    private static List<Item> userItems; // items from the user.
    /**
     * Built once and read by fetchOpportunities, fetchGivenOpportunity and getOthersItems.
     * getOthersItems hands out this same list, so a caller's changes to it show up here.
     */
    private static List<Item> othersItems; // items from others
    /**
     * Shared source for the sleep lengths, the random user-item pick and the one-in-five null
     * result.
     */
    private static Random randomGenerator;
    /**
     * Position in othersItems that carries over between fetchOpportunities calls; it is taken
     * modulo the list size, so it wraps instead of running past the end.
     */
    private static int nthOtherItem;

    // Initialization elements
    static {
        // Runs createUserItems(false), which reads the demo flags through
        // ObtetiaApplication.getInstance(), so this class cannot be initialised before the
        // application instance and its user data exist.
        userItems = createUserItems(false);
        othersItems = createOthersItems();
        randomGenerator = new Random();
        nthOtherItem = 0;
    }

    /**
     * Generates a list of items fit to put in a swap.
     *
     * @return The list.
     */
    public static List<Item> createUserItems(boolean forceGenerate) {
        List<Item> userItems = new ArrayList<>();

        // The result follows the flags at call time. Neither flag gives an empty list, and the
        // item flag (or forceGenerate) gives three items. The double-item flag on top gives four.
        // forceGenerate bypasses only this first check; the fourth item still needs the
        // double-item flag.
        if (forceGenerate || ObtetiaApplication.getInstance().getUserData().hasAlreadyAddedItemDemoMode()) {
            // item 1
            List<String> itemTags = Arrays.asList("bracelet", "men", "silver", "marine");

            Image itemImage = new Image("https://files.demo.example/bracelet.jpg",
                    "https://files.demo.example/bracelet.jpg");

            // Each item receives its own new empty list as the last constructor argument, so no
            // two items share that list.
            userItems.add(new Item(1L, "Leather bracelet", itemTags, Category.CLOTHING_ACCESSORIES, itemImage
                    , new ArrayList()));

            // item 2
            itemTags = Arrays.asList("cellestial", "surf", "board", "surfboard", "water");

            itemImage = new Image("https://farm3.staticflickr.com/2041/2282396315_b98037788e_o.jpg",
                    "https://farm3.staticflickr.com/2041/2282396315_b98037788e_o.jpg");

            userItems.add(new Item(1000L, "Surfboard", itemTags, Category.EXERCISE_OUTDOORS, itemImage
                    , new ArrayList()));

            // item 3
            itemTags = Arrays.asList("radio", "vintage", "working");
            itemImage = new Image("http://s30.postimg.org/e0v9afomp/radio.png",
                    "http://s30.postimg.org/e0v9afomp/radio.png");

            userItems.add(new Item(1001L, "Vintage Radio", itemTags, Category.COLLECTIBLES, itemImage
                    , new ArrayList()));

            // if the user has already added two items then generate
            if (ObtetiaApplication.getInstance().getUserData().hasAlreadyAddedDoubleItemDemoMode()) {
                // item 4
                itemTags = Arrays.asList("watch", "gant", "blue");
                itemImage = new Image("https://files.demo.example/gantwatch.jpg",
                        "https://files.demo.example/gantwatch.jpg");

                // Appended last, so this item sits at index 3, the position FakeSwapinsStub reads
                // from its pool.
                userItems.add(new Item(1001L, "Gant watch", itemTags, Category.CLOTHING_ACCESSORIES, itemImage
                        , new ArrayList()));
            }
        }

        return userItems;
    }

    /**
     * Creates items fit to put in swaps by other users.
     *
     * @return list of items.
     */
    public static List<Item> createOthersItems() {
        // Adds 21 items in a fixed order. Callers pick entries by position: index 10 in
        // fetchGivenOpportunity and indexes 12 to 17 in FakeSwapinsStub. Inserting or reordering
        // entries here changes what those calls get.
        List<Item> othersItems = new ArrayList<>();

        List<String> itemTags;
        Image itemImage;

        // item 1
        itemTags = Arrays.asList("game-of-thrones", "got", "diary", "book");

        itemImage = new Image("https://pbs.twimg.com/media/BunHybMCEAAtx0N.jpg",
                "https://pbs.twimg.com/media/BunHybMCEAAtx0N.jpg");

        othersItems.add(new Item(3L, "GOT themed diary", itemTags, Category.BOOKS, itemImage,
                new ArrayList()));

        // item 2
        itemTags = Arrays.asList("diabolo", "diabolos", "collection", "toy");

        itemImage = new Image("http://zafirapromo.com.br/promocional/wp-content/uploads/2012/09/diabolo-1.jpg",
                "http://zafirapromo.com.br/promocional/wp-content/uploads/2012/09/diabolo-1.jpg");

        othersItems.add(new Item(4L, "Diabolos collection", itemTags, Category.GAMES_LEISURE, itemImage,
                new ArrayList()));

        // item 3
        itemTags = Arrays.asList("guitar", "blue", "street", "electric");

        // The URL is split over two literals joined with +, which yields the same single string
        // passed as the second argument.
        itemImage = new Image("http://www.ashlann" +
                ".com/wp-content/gallery/westone-rainbow-1/westone-81rainbow_v1-4.jpg",
                "http://www.ashlann.com/wp-content/gallery/westone-rainbow-1/westone-81rainbow_v1-4.jpg");

        othersItems.add(new Item(5L, "Super guitar", itemTags, Category.MUSICAL_INSTRUMENTS, itemImage,
                new ArrayList()));

        // item 4
        itemTags = Arrays.asList("headphones", "music", "ipod", "song");

        itemImage = new Image("http://i.i.cbsi" +
                ".com/cnwk.1d/i/tim/2013/03/25/Noontec_Zoro_HD_35425890_06.jpg",
                "http://i.i.cbsi.com/cnwk.1d/i/tim/2013/03/25/Noontec_Zoro_HD_35425890_06.jpg");

        othersItems.add(new Item(6L, "Headphones", itemTags, Category.TECHNOLOGY_DEVICES, itemImage,
                new ArrayList()));

        // item 5
        itemTags = Arrays.asList("trivial", "pursuit", "trivial-pursuit", "genus", "genus-edition");

        itemImage = new Image("https://blog-one.example/2013/09/wpid-photo-16-sep-2013-2018.jpg",
                "https://blog-one.example/2013/09/wpid-photo-16-sep-2013-2018.jpg");

        othersItems.add(new Item(7L, "Trivial Pursuit", itemTags, Category.GAMES_LEISURE, itemImage,
                new ArrayList()));

        // item 6
        itemTags = Arrays.asList("bonsai", "plants", "earth", "garden", "green");

        itemImage = new Image("http://earthwares" +
                ".org/wordpress/wp-content/uploads/2014/12/20140502Bonsai_4447_16x20_.jpg",
                "http://earthwares.org/wordpress/wp-content/uploads/2014/12/20140502Bonsai_4447_16x20_.jpg");

        othersItems.add(new Item(8L, "Bonsai in vase", itemTags, Category.PATIO_GARDEN, itemImage,
                new ArrayList()));

        // item 7
        itemTags = Arrays.asList("pentax", "camera", "digital", "digital-camera", "slr", "vintage");

        itemImage = new Image("http://40.media.tumblr" +
                ".com/tumblr_ljhaqx9gJl1qbobhoo1_1280.jpg",
                "http://40.media.tumblr.com/tumblr_ljhaqx9gJl1qbobhoo1_1280.jpg");

        othersItems.add(new Item(9L, "Pentax Vintage Camera", itemTags, Category.TECHNOLOGY_DEVICES, itemImage,
                new ArrayList()));

        // item 8
        itemTags = Arrays.asList("tricycle", "kids", "red", "toys");

        itemImage = new Image("http://cdn.mactrast" +
                ".com/wp-content/uploads/2012/10/Leaves-Trike.jpg",
                "http://cdn.mactrast.com/wp-content/uploads/2012/10/Leaves-Trike.jpg");

        othersItems.add(new Item(11L, "Tricycle Hasno", itemTags, Category.CHILDREN, itemImage,
                new ArrayList()));

        // item 9
        itemTags = Arrays.asList("bicycle", "city", "cool", "vintage");

        itemImage = new Image("https://img1.etsystatic" +
                ".com/000/0/5304180/il_fullxfull.264404631.jpg",
                "https://img1.etsystatic.com/000/0/5304180/il_fullxfull.264404631.jpg");

        othersItems.add(new Item(12L, "Collection Bicycle", itemTags, Category.EXERCISE_OUTDOORS, itemImage,
                new ArrayList()));

        // item 10
        itemTags = Arrays.asList("skate", "board", "skateboard", "sculpture", "street", "art");

        itemImage = new Image("http://www.skatearts" +
                ".com/wp-content/uploads/2014/08/skateboard-ATAT-1024x1024.jpg",
                "http://www.skatearts.com/wp-content/uploads/2014/08/skateboard-ATAT-1024x1024.jpg");

        othersItems.add(new Item(13L, "Broken Sk8 sculpture", itemTags, Category.ARTS_CRAFTS, itemImage,
                new ArrayList()));

        // item 11
        itemTags = Arrays.asList("tent", "tree", "seep", "hipster");

        itemImage = new Image("https://blog-two.example/2013/04/hanging-tent-sleeping.jpg",
                "https://blog-two.example/2013/04/hanging-tent-sleeping.jpg");

        othersItems.add(new Item(14L, "Tree tent ", itemTags, Category.EXERCISE_OUTDOORS, itemImage,
                new ArrayList()));

        // item 12
        itemTags = Arrays.asList("parachute", "tickets", "sky", "fall");

        itemImage = new Image("http://www.listofimages" +
                ".com/wallpapers/2012/08/skydiving-parachuting-hybrid-formation-sports-1024x1024.jpg",
                "http://www.listofimages.com/wallpapers/2012/08/skydiving-parachuting-hybrid-formation-sports-1024x1024.jpg");

        othersItems.add(new Item(15L, "Parachuting Tickets", itemTags, Category.EXERCISE_OUTDOORS, itemImage,
                new ArrayList()));

        // item 13
        itemTags = Arrays.asList("blue", "broken", "car", "motor", "morris", "mini");

        itemImage = new Image("http://24.media.tumblr" +
                ".com/e908c76196a21ad526bde9ec6ce31d91/tumblr_mwf4olfGK81rpz0sqo1_1280.jpg",
                "http://24.media.tumblr.com/e908c76196a21ad526bde9ec6ce31d91/tumblr_mwf4olfGK81rpz0sqo1_1280.jpg");

        othersItems.add(new Item(16L, "1969 Morris mini", itemTags, Category.VEHICLES, itemImage,
                new ArrayList()));

        // item 14
        itemTags = Arrays.asList("sunglasses", "glasses", "sun", "beach", "summer", "holidays");

        // Both arguments are built from the same split literal, so they compare equal.
        itemImage = new Image("http://4.bp" +
                ".blogspot.com/-naXOSLip6kU/UQERVAwK_WI/AAAAAAAAGxk/ccomNKFViTY/s1600/Sunglasses+On+The+Beach+Reflection+Scenery.jpg",
                "http://4.bp" +
                        ".blogspot.com/-naXOSLip6kU/UQERVAwK_WI/AAAAAAAAGxk/ccomNKFViTY/s1600/Sunglasses+On+The+Beach+Reflection+Scenery.jpg");

        othersItems.add(new Item(17L, "Sunglasses", itemTags, Category.CLOTHING_ACCESSORIES, itemImage,
                new ArrayList()));

        // item 15
        itemTags = Arrays.asList("watch", "visitor", "brown");

        itemImage = new Image("http://www.wristwatchreview" +
                ".com/wp-content/uploads/2014/11/Visitor-Watch-Co-Calligraph-Duneshore-06.jpg",
                "http://www.wristwatchreview" +
                        ".com/wp-content/uploads/2014/11/Visitor-Watch-Co-Calligraph-Duneshore-06.jpg");

        othersItems.add(new Item(18L, "Visitor watch", itemTags, Category.CLOTHING_ACCESSORIES, itemImage,
                new ArrayList()));

        // item 16
        itemTags = Arrays.asList("football", "boots", "shoes");

        itemImage = new Image("http://swagsyndicate.com/wp-content/uploads/2014/06/puma-evospeed-football-boot-a-bathing-ape-colette-kith-alife-4.jpg?2d8010",
                "http://swagsyndicate.com/wp-content/uploads/2014/06/puma-evospeed-football-boot-a-bathing-ape-colette-kith-alife-4.jpg?2d8010");

        othersItems.add(new Item(19L, "Football boots", itemTags, Category.EXERCISE_OUTDOORS, itemImage,
                new ArrayList()));

        // item 17
        itemTags = Arrays.asList("micro", "gyro", "quadcopter", "electronics");

        itemImage = new Image("https://c1.staticflickr.com/9/8292/7757347200_727bbe79af_b.jpg",
                "https://c1.staticflickr.com/9/8292/7757347200_727bbe79af_b.jpg");

        othersItems.add(new Item(22L, "Micro Gyro Quadcopter", itemTags, Category.GAMES_LEISURE, itemImage,
                new ArrayList()));

        // item 18
        itemTags = Arrays.asList("light", "bulb", "antique", "old");

        itemImage = new Image("http://www.elightbulbs.com/catpics/ferrowatt/19072alg.jpg",
                "http://www.elightbulbs.com/catpics/ferrowatt/19072alg.jpg");

        othersItems.add(new Item(23L, "Antique Light Bulb", itemTags, Category.COLLECTIBLES, itemImage,
                new ArrayList()));

        // item 19
        itemTags = Arrays.asList("math", "tutor", "lessons", "learn");

        itemImage = new Image("http://i.ebayimg" +
                ".com/00/s/MTAyNFgxMDI0/z/37wAAOSw-jhUKYjo/$_86.JPG",
                "http://i.ebayimg.com/00/s/MTAyNFgxMDI0/z/37wAAOSw-jhUKYjo/$_86.JPG");

        othersItems.add(new Item(24L, "Math Tutoring", itemTags, Category.SERVICES, itemImage,
                new ArrayList()));

        // item 20
        itemTags = Arrays.asList("fireflies", "jar", "insects", "animals", "light");

        itemImage = new Image("http://www.curatormagazine" +
                ".com/wp-content/uploads/2014/08/mason-jars-and-fireflies.jpeg",
                "http://www.curatormagazine.com/wp-content/uploads/2014/08/mason-jars-and-fireflies.jpeg");

        othersItems.add(new Item(25L, "Fireflies Jar", itemTags, Category.OTHERS, itemImage,
                new ArrayList()));

        // item 21
        itemTags = Arrays.asList("camera", "vintage", "black");

        itemImage = new Image("http://s22.postimg.org/3xwhgwcf5/camera.png",
                "http://s22.postimg.org/3xwhgwcf5/camera.png");

        othersItems.add(new Item(26L, "Olympus Camera", itemTags, Category.TECHNOLOGY_DEVICES, itemImage,
                new ArrayList()));

        return othersItems;
    }

    /**
     * Returns n opportunities, taking other users' items in turn from where the previous call
     * stopped. With 21 items, two earlier calls with n = 15 leave the counter at 30, so the next
     * call starts at index 30 % 21 = 9. An n of zero or less gives an empty list, but the call
     * still sleeps.
     */
    public static List<Opportunity> fetchOpportunities(int n) {
        List<Opportunity> list = new ArrayList<>();

        // Refreshes the shared cache, so a later fetchGivenOpportunity sees user items that match
        // the current flags.
        userItems = createUserItems(false);

        for (int i = 0; i < n; i++) {
            // retrieve one item from here
            Item otherItem = othersItems.get(nthOtherItem % othersItems.size());
            // Each opportunity wraps a new Item made through the copy constructor rather than the
            // shared list element itself.
            Item otherItemCopy = new Item(otherItem);

            // When this flag is set, userItems was just rebuilt with at least three entries, so
            // nextInt gets a positive bound. The pick is random, so one call can pair the same
            // user item more than once.
            if (ObtetiaApplication.getInstance().getUserData().hasAlreadyAddedItemDemoMode()) {
                Item userItem = userItems.get(randomGenerator.nextInt(userItems.size()));

                list.add(new Opportunity(
                                otherItemCopy,
                                userItem,
                                new GPS(-8.339361, 41.669106),
                                3.5,
                                0.5,
                                // mocked values
                                false,
                                true,
                                true,
                                false)
                );
            } else {
                // Without user items, the user side of the opportunity is a NO_ITEMS_USER_SIDE
                // message instead of an item.
                list.add(new Opportunity(
                                otherItemCopy,
                                new Message("", Message.MessageType.NO_ITEMS_USER_SIDE),
                                new GPS(-8.339361, 41.669106),
                                3.5,
                                0.5,
                                // mocked values
                                true,
                                true,
                                false,
                                false)
                );
            }

            // Advancing once per opportunity lets the next call continue the rotation where this
            // one ended.
            nthOtherItem++;
        }

        try {
            // Blocks the calling thread for 0 to 4499 ms after the list is built, so call it from
            // a thread that may wait.
            Thread.sleep(randomGenerator.nextInt(4500));
        } catch (InterruptedException e) {
            // On interruption the trace is printed and the full list is still returned.
            e.printStackTrace();
        }

        return list;
    }

    public static List<Item> getUserItems() {
        // Builds a new list from the current flags on each call and leaves the cached userItems
        // unchanged.
        return createUserItems(false);
    }

    public static List<Item> getOthersItems() {
        // Returns the shared list itself, not a copy.
        return othersItems;
    }

    /**
     * The id is not consulted. After a delay of up to 4499 ms, this returns either null or an
     * opportunity built around the eleventh other item (index 10).
     */
    public static Opportunity fetchGivenOpportunity(String id) {
        try {
            Thread.sleep(randomGenerator.nextInt(4500));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // simulate opportunity not found.
        if (randomGenerator.nextInt(5) == 0) return null;
        else if (userItems.isEmpty()) return new Opportunity(
                othersItems.get(10),
                new Message("", Message.MessageType.NO_ITEMS_USER_SIDE),
                new GPS(-8.339361, 41.669106),
                3.5,
                0.5,
                true,
                true,
                false,
                false
        );
        else return new Opportunity(
                othersItems.get(10),
                userItems.get(0),
                new GPS(-8.339361, 41.669106),
                3.5,
                0.5,
                false,
                false,
                true,
                false
        );
    }
}
