package stubserver;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the stand-in for the app's server (see StubServer): the state it keeps in memory (users,
 * tokens, items and their images, flags, clues, given-opportunity links, negotiations) and the
 * rules that compute every answer from it. All methods lock the store.
 */
public class Store {

    public static final String BASE_URL = "https://app.service.example/";
    /** Other people's items closer than this are the user's opportunities. */
    public static final double NEAR_KM = 50.0;

    /** Dates as GensonGetRequest and AuthorizationTokenDAO read them (no zone: the device's). */
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    /** The date of the clue upload reply, in UTC, as ObtetiaActivity.uploadClues reads it. */
    private static final DateTimeFormatter CLUES_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'H:mm:ss.SSS");

    public static class User {
        public long id;
        public String email;
        /** Null for an account made through a social network only. */
        public String password;
        public String facebookId;
        public String googleId;
        public double latitude;
        public double longitude;
        public String phoneNumber = "";
        public String dateOfBirth = "";
        public String gender;
        public double flow;
        public double reputation = 3.0;
        public int ratingsCount;
        public boolean verified;
        public boolean erased;
        public boolean emailSwapinsNotification = true;
        public boolean emailActivityNotification = true;
        public boolean emailNewsNotification = true;
        public String language = "en";
        public int confirmationEmailsSent;
        public int passwordEmailsSent;
        /** Where the next opportunities of this user start. */
        public int opportunitiesCursor;

        public double reputationConfidence() {
            return ratingsCount / (ratingsCount + 5.0);
        }
    }

    public static class Image {
        public long id;
        public String contentType;
        public byte[] data;

        public String url() {
            return BASE_URL + "images/" + id;
        }
    }

    public static class Item {
        public long id;
        public long ownerId;
        public String title;
        public String description = "";
        public List<String> tags = new ArrayList<>();
        public String category;
        public String language = "en";
        /** Pairs of regular image and thumbnail; the first pair is the main image. */
        public List<Image[]> images = new ArrayList<>();
        public boolean moderated;
        public boolean removed;
    }

    public static class Flag {
        public long userId;
        public long itemId;
        public LocalDateTime date;
    }

    public static class Clue {
        public long userId;
        public String installationId;
        /** "seeItemDetailsClue" or "viewOpportunityClue". */
        public String type;
        public long itemId;
        public long timeTakenMillis;
        public long millis;
    }

    public static class GivenLink {
        public String id;
        public long giverId;
        public long itemId;

        public String url() {
            return BASE_URL + "gop/" + id;
        }
    }

    public static class Proposal {
        public long id;
        public long fromUserId;
        /** Items of the user who made the proposal. */
        public List<Long> fromItemIds = new ArrayList<>();
        /** Items asked of the other party. */
        public List<Long> toItemIds = new ArrayList<>();
        public LocalDateTime date;
    }

    public static class Negotiation {
        public long id;
        public long initiatorId;
        public long counterpartId;
        public List<Proposal> proposals = new ArrayList<>();
        /** Null while open, else REFUSED, ACCEPTED or CANCELLED. */
        public String upShot;
        public LocalDateTime upShotDate;
        /** Rate (NEGATIVE, NEUTRAL, POSITIVE) each party gave to the other, by rater id. */
        public Map<Long, String> ratings = new HashMap<>();

        public long otherParty(long userId) {
            return userId == initiatorId ? counterpartId : initiatorId;
        }

        public boolean involves(long userId) {
            return userId == initiatorId || userId == counterpartId;
        }

        public Proposal lastProposal() {
            return proposals.get(proposals.size() - 1);
        }
    }

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, Item> items = new LinkedHashMap<>();
    private final Map<Long, Image> images = new HashMap<>();
    private final List<Flag> flags = new ArrayList<>();
    private final List<Clue> clues = new ArrayList<>();
    private final Map<String, GivenLink> givenLinks = new LinkedHashMap<>();
    private final Map<Long, Negotiation> negotiations = new LinkedHashMap<>();
    private int minimumVersion = 1;
    private long nextId = 1;

    /*
     * READ ACCESS (copies, for tests)
     */

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email) && !user.erased) {
                return user;
            }
        }
        return null;
    }

    public synchronized List<Item> items() {
        return new ArrayList<>(items.values());
    }

    public synchronized Item item(long id) {
        return items.get(id);
    }

    /** The items a user has now (removed ones left out). */
    public synchronized List<Item> itemsOf(long userId) {
        List<Item> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.ownerId == userId && !item.removed) {
                list.add(item);
            }
        }
        return list;
    }

    public synchronized List<Negotiation> negotiations() {
        return new ArrayList<>(negotiations.values());
    }

    public synchronized List<Flag> flags() {
        return new ArrayList<>(flags);
    }

    public synchronized List<Clue> clues() {
        return new ArrayList<>(clues);
    }

    public synchronized List<GivenLink> givenLinks() {
        return new ArrayList<>(givenLinks.values());
    }

    public synchronized Image image(long id) {
        return images.get(id);
    }

    public synchronized int getMinimumVersion() {
        return minimumVersion;
    }

    public synchronized void setMinimumVersion(int minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    /** The user a token belongs to, or null. */
    public synchronized User userOfToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        User user = id == null ? null : users.get(id);
        return user == null || user.erased ? null : user;
    }

    /** A new token for the user, as sign in gives (for tests that skip signing in). */
    public synchronized String issueToken(long userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    /*
     * CHANGES USED BY THE SEED AND THE API
     */

    public synchronized User addUser(String email, String password, double latitude, double longitude) {
        User user = new User();
        user.id = nextId++;
        user.email = email;
        user.password = password;
        user.latitude = latitude;
        user.longitude = longitude;
        users.put(user.id, user);
        return user;
    }

    public synchronized Image addImage(String contentType, byte[] data) {
        Image image = new Image();
        image.id = nextId++;
        image.contentType = contentType;
        image.data = data;
        images.put(image.id, image);
        return image;
    }

    public synchronized Item addItem(long ownerId, String title, String description, List<String> tags, String category,
                                     String language, List<Image[]> itemImages) {
        Item item = new Item();
        item.id = nextId++;
        item.ownerId = ownerId;
        item.title = title;
        item.description = description == null ? "" : description;
        item.tags = tags;
        item.category = category;
        item.language = language;
        item.images = itemImages;
        items.put(item.id, item);
        return item;
    }

    public synchronized Negotiation openNegotiation(long initiatorId, long counterpartId, List<Long> initiatorItemIds,
                                                    List<Long> counterpartItemIds) {
        Negotiation negotiation = new Negotiation();
        negotiation.id = nextId++;
        negotiation.initiatorId = initiatorId;
        negotiation.counterpartId = counterpartId;
        negotiations.put(negotiation.id, negotiation);
        addProposal(negotiation, initiatorId, initiatorItemIds, counterpartItemIds);
        return negotiation;
    }

    public synchronized Proposal addProposal(Negotiation negotiation, long fromUserId, List<Long> fromItemIds, List<Long> toItemIds) {
        Proposal proposal = new Proposal();
        proposal.id = nextId++;
        proposal.fromUserId = fromUserId;
        proposal.fromItemIds = new ArrayList<>(fromItemIds);
        proposal.toItemIds = new ArrayList<>(toItemIds);
        proposal.date = LocalDateTime.now();
        negotiation.proposals.add(proposal);
        return proposal;
    }

    public synchronized void conclude(Negotiation negotiation, String upShot) {
        negotiation.upShot = upShot;
        negotiation.upShotDate = LocalDateTime.now();
    }

    /** Records the rate and moves the rated user's reputation (1 to 5 stars) towards it. */
    public synchronized void rate(Negotiation negotiation, long raterId, String rate) {
        negotiation.ratings.put(raterId, rate);
        User rated = users.get(negotiation.otherParty(raterId));
        double stars = "POSITIVE".equals(rate) ? 5.0 : "NEUTRAL".equals(rate) ? 3.0 : 1.0;
        rated.reputation = (rated.reputation * rated.ratingsCount + stars) / (rated.ratingsCount + 1);
        rated.ratingsCount++;
    }

    /*
     * THE API'S RULES
     */

    /** Sign in: a token for a known email and its password, else null (refused). */
    public synchronized Map<String, Object> signIn(String email, String password) {
        User user = userByEmail(email);
        if (user == null || user.password == null || !user.password.equals(password)) {
            return null;
        }
        return tokenJson(user);
    }

    /** Sign in through a social network: a token for the account with that network id, else null. */
    public synchronized Map<String, Object> signInBySocialNetwork(String socialNetworkId, String type) {
        User user = userBySocialNetwork(socialNetworkId, type);
        return user == null ? null : tokenJson(user);
    }

    /** Sign up: refused (null) when the email is taken. */
    public synchronized Map<String, Object> signUp(String email, String password, double latitude, double longitude) {
        if (email == null || userByEmail(email) != null) {
            return null;
        }
        return tokenJson(addUser(email, password, latitude, longitude));
    }

    /**
     * Sign up through a social network: refused (null) when that network id has an account; an
     * email that has one gets the network id added to it.
     */
    public synchronized Map<String, Object> signUpBySocialNetwork(String email, String socialNetworkId, String type,
                                                               double latitude, double longitude) {
        if (email == null || socialNetworkId == null || userBySocialNetwork(socialNetworkId, type) != null) {
            return null;
        }
        User user = userByEmail(email);
        if (user == null) {
            user = addUser(email, null, latitude, longitude);
            user.verified = true;
        }
        if ("FACEBOOK".equals(type)) {
            user.facebookId = socialNetworkId;
        } else {
            user.googleId = socialNetworkId;
        }
        return tokenJson(user);
    }

    /** True when the email has an account with a password to recover. */
    public synchronized boolean forgotPassword(String email) {
        User user = email == null ? null : userByEmail(email);
        if (user == null || user.password == null) {
            return false;
        }
        user.passwordEmailsSent++;
        return true;
    }

    public synchronized boolean resendConfirmation(User user) {
        if (user.verified) {
            return false;
        }
        user.confirmationEmailsSent++;
        return true;
    }

    /** Updates the fields present; "flow" is an amount added to the stored flow. */
    public synchronized void updateUser(User user, Map<String, Object> fields) {
        if (fields.containsKey("flow")) {
            user.flow += ((Number) fields.get("flow")).doubleValue();
        }
        if (fields.containsKey("phoneNumber")) {
            user.phoneNumber = orEmpty(fields.get("phoneNumber"));
        }
        if (fields.containsKey("dateOfBirth")) {
            user.dateOfBirth = orEmpty(fields.get("dateOfBirth"));
        }
        if (fields.containsKey("gender")) {
            user.gender = (String) fields.get("gender");
        }
        if (fields.containsKey("latitude") && fields.containsKey("longitude")) {
            user.latitude = ((Number) fields.get("latitude")).doubleValue();
            user.longitude = ((Number) fields.get("longitude")).doubleValue();
        }
    }

    public synchronized void updatePreferences(User user, Map<String, Object> fields) {
        if (fields.containsKey("language")) {
            user.language = (String) fields.get("language");
        }
        if (fields.containsKey("emailActivityNotification")) {
            user.emailActivityNotification = (Boolean) fields.get("emailActivityNotification");
        }
        if (fields.containsKey("emailNewsNotification")) {
            user.emailNewsNotification = (Boolean) fields.get("emailNewsNotification");
        }
        if (fields.containsKey("emailSwapinsNotification")) {
            user.emailSwapinsNotification = (Boolean) fields.get("emailSwapinsNotification");
        }
    }

    /** Refused (false) for a wrong old password. */
    public synchronized boolean changePassword(User user, String oldPassword, String newPassword) {
        if (user.password == null || !user.password.equals(oldPassword) || newPassword == null) {
            return false;
        }
        user.password = newPassword;
        return true;
    }

    /** Erases the account when the password is right; its items go and its tokens stop working. */
    public synchronized boolean removeAccount(User user, String password) {
        if (user.password == null || !user.password.equals(password)) {
            return false;
        }
        user.erased = true;
        for (Item item : itemsOf(user.id)) {
            item.removed = true;
        }
        return true;
    }

    public synchronized boolean removeItem(User user, long itemId) {
        Item item = items.get(itemId);
        if (item == null || item.ownerId != user.id || item.removed) {
            return false;
        }
        item.removed = true;
        return true;
    }

    /** Flags someone else's item once. */
    public synchronized boolean flagItem(User user, long itemId) {
        Item item = items.get(itemId);
        if (item == null || item.removed || item.ownerId == user.id || isFlagged(user.id, itemId)) {
            return false;
        }
        Flag flag = new Flag();
        flag.userId = user.id;
        flag.itemId = itemId;
        flag.date = LocalDateTime.now();
        flags.add(flag);
        return true;
    }

    public synchronized boolean isFlagged(long userId, long itemId) {
        for (Flag flag : flags) {
            if (flag.userId == userId && flag.itemId == itemId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Up to count opportunities: items of other people near the user that it flagged not and is
     * not negotiating yet (the farther ones when none is near), nearest first, going on from where
     * the last call stopped. The user's side shows its items in turn (none when it has no items).
     */
    public synchronized List<Object> opportunities(final User user, int count) {
        List<Item> candidates = new ArrayList<>();
        List<Item> far = new ArrayList<>();
        for (Item item : items.values()) {
            User owner = users.get(item.ownerId);
            if (item.removed || owner.erased || owner.id == user.id || isFlagged(user.id, item.id)
                    || inOpenNegotiation(user.id, item.id)) {
                continue;
            }
            if (distanceKm(user.latitude, user.longitude, owner.latitude, owner.longitude) <= NEAR_KM) {
                candidates.add(item);
            } else {
                far.add(item);
            }
        }
        if (candidates.isEmpty()) {
            candidates = far;
        }
        Collections.sort(candidates, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                User ownerA = users.get(a.ownerId);
                User ownerB = users.get(b.ownerId);
                return Double.compare(distanceKm(user.latitude, user.longitude, ownerA.latitude, ownerA.longitude),
                        distanceKm(user.latitude, user.longitude, ownerB.latitude, ownerB.longitude));
            }
        });
        List<Item> own = itemsOf(user.id);
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < Math.min(count, candidates.size()); i++) {
            int position = user.opportunitiesCursor++;
            Item other = candidates.get(position % candidates.size());
            Item viewerItem = own.isEmpty() ? null : own.get(position % own.size());
            result.add(opportunityJson(user, viewerItem, other));
        }
        return result;
    }

    /** A link that gives the opportunity of an item (someone else's, as browse shows) to others; null when the item is gone. */
    public synchronized GivenLink giveOpportunity(User user, long itemId) {
        Item item = items.get(itemId);
        if (item == null || item.removed) {
            return null;
        }
        GivenLink link = new GivenLink();
        link.id = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        link.giverId = user.id;
        link.itemId = itemId;
        givenLinks.put(link.id, link);
        return link;
    }

    /** The opportunity a link gives to its viewer; null when unknown, gone or its own. */
    public synchronized Map<String, Object> givenOpportunity(User viewer, String linkId) {
        GivenLink link = givenLinks.get(linkId);
        if (link == null || link.giverId == viewer.id) {
            return null;
        }
        Item item = items.get(link.itemId);
        if (item.removed || users.get(item.ownerId).erased) {
            return null;
        }
        List<Item> own = itemsOf(viewer.id);
        return opportunityJson(viewer, own.isEmpty() ? null : own.get(0), item);
    }

    /**
     * Opens a negotiation: the user offers its item for the other's. Refused when an item is not
     * where it should be or the two already negotiate over the other item.
     */
    public synchronized Negotiation acceptOpportunity(User user, long userItemId, long otherItemId) {
        Item userItem = items.get(userItemId);
        Item otherItem = items.get(otherItemId);
        if (userItem == null || otherItem == null || userItem.removed || otherItem.removed
                || userItem.ownerId != user.id || otherItem.ownerId == user.id
                || users.get(otherItem.ownerId).erased || inOpenNegotiation(user.id, otherItemId)) {
            return null;
        }
        return openNegotiation(user.id, otherItem.ownerId, Collections.singletonList(userItemId),
                Collections.singletonList(otherItemId));
    }

    /** Open negotiations whose last proposal came from the other party, as the user's proposals. */
    public synchronized List<Object> swapins(User user) {
        List<Object> result = new ArrayList<>();
        for (Negotiation negotiation : negotiations.values()) {
            if (negotiation.involves(user.id) && negotiation.upShot == null
                    && negotiation.lastProposal().fromUserId != user.id) {
                result.add(proposalJson(user, negotiation, negotiation.lastProposal()));
            }
        }
        return result;
    }

    /** Accepts or refuses the other party's last proposal of an open negotiation. */
    public synchronized boolean decide(User user, long negotiationId, boolean accept) {
        Negotiation negotiation = waitingFor(user, negotiationId);
        if (negotiation == null) {
            return false;
        }
        conclude(negotiation, accept ? "ACCEPTED" : "REFUSED");
        return true;
    }

    /** A counter proposal to the other party's last proposal. */
    public synchronized boolean negotiate(User user, long negotiationId, List<Long> userItemIds, List<Long> otherPartyItemIds) {
        Negotiation negotiation = waitingFor(user, negotiationId);
        if (negotiation == null || userItemIds.isEmpty() && otherPartyItemIds.isEmpty()) {
            return false;
        }
        long otherId = negotiation.otherParty(user.id);
        for (Long id : userItemIds) {
            Item item = items.get(id);
            if (item == null || item.removed || item.ownerId != user.id) {
                return false;
            }
        }
        for (Long id : otherPartyItemIds) {
            Item item = items.get(id);
            if (item == null || item.removed || item.ownerId != otherId) {
                return false;
            }
        }
        addProposal(negotiation, user.id, userItemIds, otherPartyItemIds);
        return true;
    }

    /** Rates the other party of a deal the user made, once. */
    public synchronized boolean rateNegotiation(User user, long negotiationId, String rate) {
        Negotiation negotiation = negotiations.get(negotiationId);
        if (negotiation == null || !negotiation.involves(user.id) || !"ACCEPTED".equals(negotiation.upShot)
                || negotiation.ratings.containsKey(user.id)
                || !("POSITIVE".equals(rate) || "NEUTRAL".equals(rate) || "NEGATIVE".equals(rate))) {
            return false;
        }
        rate(negotiation, user.id, rate);
        return true;
    }

    /** Keeps the clues (as ClueDAO writes them) and gives the time up to which they are taken in. */
    @SuppressWarnings("unchecked")
    public synchronized String addClues(User user, String installationId, List<Object> clueList) {
        for (Object element : clueList) {
            Map<String, Object> map = (Map<String, Object>) element;
            Clue clue = new Clue();
            clue.userId = user.id;
            clue.installationId = installationId;
            clue.type = (String) map.get("@class");
            Object itemId = map.containsKey("itemId") ? map.get("itemId") : map.get("otherPartyItemId");
            clue.itemId = itemId == null ? 0 : ((Number) itemId).longValue();
            clue.timeTakenMillis = map.containsKey("timeTakenMillis") ? ((Number) map.get("timeTakenMillis")).longValue() : 0;
            Object dateTime = map.get("dateTime");
            if (dateTime instanceof Map && ((Map<String, Object>) dateTime).get("millis") instanceof Number) {
                clue.millis = ((Number) ((Map<String, Object>) dateTime).get("millis")).longValue();
            }
            clues.add(clue);
        }
        return LocalDateTime.now(ZoneOffset.UTC).format(CLUES_DATE);
    }

    public synchronized List<Object> negotiationsJson(User user) {
        List<Object> result = new ArrayList<>();
        for (Negotiation negotiation : negotiations.values()) {
            if (!negotiation.involves(user.id)) {
                continue;
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("negotiationId", negotiation.id);
            json.put("userRateToOtherParty", negotiation.ratings.get(user.id));
            json.put("otherParty", otherPartyJson(negotiation, user.id));
            List<Object> proposals = new ArrayList<>();
            for (Proposal proposal : negotiation.proposals) {
                proposals.add(proposalJson(user, negotiation, proposal));
            }
            json.put("proposals", proposals);
            if (negotiation.upShot != null) {
                Map<String, Object> upShot = new LinkedHashMap<>();
                upShot.put("upShotState", negotiation.upShot);
                upShot.put("creationDate", negotiation.upShotDate.format(APP_DATE));
                json.put("upShot", upShot);
            } else {
                json.put("upShot", null);
            }
            result.add(json);
        }
        return result;
    }

    /*
     * JSON SHAPES (those of the app's models)
     */

    /** The user as UserJSONBuilder reads it (location at the top level) and Genson too ("location"). */
    public synchronized Map<String, Object> userJson(User user, long viewerId) {
        Map<String, Object> json = publicUserJson(user, viewerId, itemsOf(user.id));
        Map<String, Object> preferences = new LinkedHashMap<>();
        preferences.put("emailSwapinsNotification", user.emailSwapinsNotification);
        preferences.put("emailActivityNotification", user.emailActivityNotification);
        preferences.put("emailNewsNotification", user.emailNewsNotification);
        preferences.put("language", user.language);
        json.put("userPreferences", preferences);
        return json;
    }

    private Map<String, Object> publicUserJson(User user, long viewerId, List<Item> shownItems) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("userId", user.id);
        json.put("email", user.email);
        json.put("phoneNumber", user.phoneNumber);
        json.put("flow", user.flow);
        json.put("reputation", user.reputation);
        json.put("reputationConfidence", user.reputationConfidence());
        json.put("dateOfBirth", user.dateOfBirth);
        // UserJSONBuilder needs one of the Gender constants.
        json.put("gender", user.gender == null ? "OTHER" : user.gender);
        json.put("latitude", user.latitude);
        json.put("longitude", user.longitude);
        json.put("location", gpsJson(user.latitude, user.longitude));
        List<Object> itemList = new ArrayList<>();
        for (Item item : shownItems) {
            itemList.add(itemJson(item, viewerId));
        }
        json.put("items", itemList);
        json.put("verified", user.verified);
        return json;
    }

    /** The item as the app's Item; "flagged" tells whether the viewer flagged it. */
    public synchronized Map<String, Object> itemJson(Item item, long viewerId) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("itemId", item.id);
        json.put("title", item.title);
        json.put("tags", item.tags);
        json.put("description", item.description);
        json.put("category", item.category);
        List<Object> imageList = new ArrayList<>();
        for (Image[] pair : item.images) {
            imageList.add(imageJson(pair));
        }
        json.put("mainImage", item.images.isEmpty() ? null : imageList.get(0));
        // The others after the main image, as ItemDetailsFragment shows the main image and then these.
        json.put("images", imageList.isEmpty() ? imageList : imageList.subList(1, imageList.size()));
        json.put("flagged", isFlagged(viewerId, item.id));
        json.put("moderated", item.moderated);
        return json;
    }

    public synchronized List<Object> itemsJson(long userId, long viewerId) {
        List<Object> list = new ArrayList<>();
        for (Item item : itemsOf(userId)) {
            list.add(itemJson(item, viewerId));
        }
        return list;
    }

    private static Map<String, Object> imageJson(Image[] pair) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("regularImagePath", pair[0].url());
        json.put("thumbnailPath", (pair[1] != null ? pair[1] : pair[0]).url());
        return json;
    }

    private static Map<String, Object> gpsJson(double latitude, double longitude) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        return json;
    }

    private Map<String, Object> opportunityJson(User viewer, Item viewerItem, Item otherItem) {
        User owner = users.get(otherItem.ownerId);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("viewerItem", viewerItem == null ? null : itemJson(viewerItem, viewer.id));
        json.put("otherPartyItem", itemJson(otherItem, viewer.id));
        json.put("otherPartyLocation", gpsJson(owner.latitude, owner.longitude));
        json.put("otherPartyReputation", owner.reputation);
        json.put("otherPartyReputationConfidence", owner.reputationConfidence());
        return json;
    }

    /** The other party, with the items it puts in the negotiation's last proposal. */
    private Map<String, Object> otherPartyJson(Negotiation negotiation, long viewerId) {
        long otherId = negotiation.otherParty(viewerId);
        Proposal last = negotiation.lastProposal();
        List<Item> shown = new ArrayList<>();
        for (Long id : last.fromUserId == otherId ? last.fromItemIds : last.toItemIds) {
            shown.add(items.get(id));
        }
        return publicUserJson(users.get(otherId), viewerId, shown);
    }

    /** A proposal as the viewer sees it (its items first, direction relative to it). */
    private Map<String, Object> proposalJson(User viewer, Negotiation negotiation, Proposal proposal) {
        boolean fromViewer = proposal.fromUserId == viewer.id;
        List<Object> userItems = new ArrayList<>();
        for (Long id : fromViewer ? proposal.fromItemIds : proposal.toItemIds) {
            userItems.add(itemJson(items.get(id), viewer.id));
        }
        List<Object> otherItems = new ArrayList<>();
        for (Long id : fromViewer ? proposal.toItemIds : proposal.fromItemIds) {
            otherItems.add(itemJson(items.get(id), viewer.id));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("proposalId", proposal.id);
        json.put("negotiationId", negotiation.id);
        json.put("userItems", userItems);
        json.put("otherPartyItems", otherItems);
        json.put("otherParty", otherPartyJson(negotiation, viewer.id));
        json.put("date", proposal.date.format(APP_DATE));
        json.put("direction", fromViewer ? "USER_TO_OTHERPARTY" : "OTHERPARTY_TO_USER");
        return json;
    }

    private Map<String, Object> tokenJson(User user) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("userId", user.id);
        json.put("authToken", issueToken(user.id));
        json.put("refreshToken", UUID.randomUUID().toString());
        json.put("expiresIn", LocalDateTime.now(ZoneId.systemDefault()).plusDays(30).format(APP_DATE));
        return json;
    }

    /*
     * HELPERS
     */

    private User userBySocialNetwork(String socialNetworkId, String type) {
        for (User user : users.values()) {
            String id = "FACEBOOK".equals(type) ? user.facebookId : user.googleId;
            if (!user.erased && id != null && id.equals(socialNetworkId)) {
                return user;
            }
        }
        return null;
    }

    /** The open negotiation of the user's waiting for its answer, or null. */
    private Negotiation waitingFor(User user, long negotiationId) {
        Negotiation negotiation = negotiations.get(negotiationId);
        if (negotiation == null || !negotiation.involves(user.id) || negotiation.upShot != null
                || negotiation.lastProposal().fromUserId == user.id) {
            return null;
        }
        return negotiation;
    }

    private boolean inOpenNegotiation(long userId, long itemId) {
        for (Negotiation negotiation : negotiations.values()) {
            if (negotiation.involves(userId) && negotiation.upShot == null) {
                Proposal last = negotiation.lastProposal();
                if (last.fromItemIds.contains(itemId) || last.toItemIds.contains(itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String orEmpty(Object value) {
        return value == null ? "" : value.toString();
    }

    public static double distanceKm(double latitude1, double longitude1, double latitude2, double longitude2) {
        double dLatitude = Math.toRadians(latitude2 - latitude1);
        double dLongitude = Math.toRadians(longitude2 - longitude1);
        double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2)
                + Math.cos(Math.toRadians(latitude1)) * Math.cos(Math.toRadians(latitude2))
                * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
