package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's server (see StubServer): fills a new Store from the seed file
 * (stubs/server/seed.json): its people, their items with placeholder pictures, the negotiations
 * between them, and the table of address ranges of the IP-to-country service.
 */
public class Seed {

    @SuppressWarnings("unchecked")
    public static Store load(Path seedFile, List<String[]> countryRanges) throws IOException {
        Map<String, Object> seed = Json.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        Store store = new Store();
        store.setMinimumVersion(((Number) seed.get("minimumVersion")).intValue());

        for (Object element : (List<Object>) seed.get("users")) {
            Map<String, Object> u = (Map<String, Object>) element;
            Store.User user = store.addUser((String) u.get("email"), (String) u.get("password"),
                    number(u, "latitude"), number(u, "longitude"));
            user.facebookId = (String) u.get("facebookId");
            user.googleId = (String) u.get("googleId");
            user.phoneNumber = text(u, "phoneNumber");
            user.dateOfBirth = text(u, "dateOfBirth");
            user.gender = (String) u.get("gender");
            user.reputation = number(u, "reputation");
            user.ratingsCount = (int) number(u, "ratingsCount");
            user.flow = number(u, "flow");
            user.verified = Boolean.TRUE.equals(u.get("verified"));
            user.language = text(u, "language");
            for (Object itemElement : (List<Object>) u.get("items")) {
                Map<String, Object> i = (Map<String, Object>) itemElement;
                String color = (String) i.get("color");
                List<Store.Image[]> pictures = new ArrayList<>();
                pictures.add(new Store.Image[]{
                        store.addImage("image/jpeg", Images.solidJpeg(color, 640, 480)),
                        store.addImage("image/jpeg", Images.solidJpeg(color, 160, 120))});
                List<String> tags = new ArrayList<>();
                for (Object tag : (List<Object>) i.get("tags")) {
                    tags.add((String) tag);
                }
                store.addItem(user.id, (String) i.get("title"), text(i, "description"), tags,
                        (String) i.get("category"), text(i, "language"), pictures);
            }
        }

        LocalDateTime when = LocalDateTime.now().minusHours(1);
        for (Object element : (List<Object>) seed.get("negotiations")) {
            Map<String, Object> n = (Map<String, Object>) element;
            Store.Negotiation negotiation = null;
            for (Object proposalElement : (List<Object>) n.get("proposals")) {
                Map<String, Object> p = (Map<String, Object>) proposalElement;
                Store.User from = store.userByEmail((String) p.get("from"));
                Store.User to = store.userByEmail((String) p.get("to"));
                List<Long> fromItems = itemIds(store, from, (List<Object>) p.get("fromItems"));
                List<Long> toItems = itemIds(store, to, (List<Object>) p.get("toItems"));
                if (negotiation == null) {
                    negotiation = store.openNegotiation(from.id, to.id, fromItems, toItems);
                } else {
                    store.addProposal(negotiation, from.id, fromItems, toItems);
                }
                // A minute between seeded steps, so the history has an order.
                negotiation.lastProposal().date = when = when.plusMinutes(1);
            }
            if (n.get("upShot") != null) {
                store.conclude(negotiation, (String) n.get("upShot"));
                negotiation.upShotDate = when = when.plusMinutes(1);
            }
            Map<String, Object> ratings = (Map<String, Object>) n.get("ratings");
            if (ratings != null) {
                for (Map.Entry<String, Object> rating : ratings.entrySet()) {
                    store.rate(negotiation, store.userByEmail(rating.getKey()).id, (String) rating.getValue());
                }
            }
        }

        countryRanges.clear();
        for (Object element : (List<Object>) seed.get("countries")) {
            Map<String, Object> c = (Map<String, Object>) element;
            countryRanges.add(new String[]{(String) c.get("range"), (String) c.get("countryCode")});
        }
        return store;
    }

    private static List<Long> itemIds(Store store, Store.User owner, List<Object> titles) {
        List<Long> ids = new ArrayList<>();
        for (Object title : titles) {
            for (Store.Item item : store.itemsOf(owner.id)) {
                if (item.title.equals(title)) {
                    ids.add(item.id);
                }
            }
        }
        return ids;
    }

    private static double number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? 0 : ((Number) value).doubleValue();
    }

    private static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? "" : value.toString();
    }
}
