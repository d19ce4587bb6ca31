/*
 * Builds an in-memory set of sample negotiations between the user and a single counterparty. Two
 * item pools, one for the user and one for the other party, are created during static
 * initialization and then read by index while three negotiations are assembled: an accepted one
 * with three alternating proposals, a refused one with one proposal, and a pending one with no
 * upshot. getNegotiations hands out the resulting list.
 */
package com.obtetia.app.testpackage;

import com.obtetia.app.models.entities.Category;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Image;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Negotiation;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.ReputationType;
import com.obtetia.app.models.entities.UpShot;
import com.obtetia.app.models.entities.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

public class FakeActivityStub {
    /**
     * Static fields initialize in textual order, so both item pools must stay declared above
     * negotiations; if moved below it, createNegotiations would read null pools and throw
     * NullPointerException.
     */
    private static List<Item> userItemsPool = createUserItems();
    private static List<Item> otherItemsPool = createOthersItems();
    private static List<Negotiation> negotiations = createNegotiations();

    private static List<Negotiation> createNegotiations() {
        // One User instance is shared by every proposal and negotiation built below, so a change
        // to it shows up in all of them.
        User otherParty = new User();
        otherParty.setUserId(100L);
        otherParty.setReputation(3.5);
        otherParty.setReputationConfidence(0.5);

        otherParty.setEmail("other@mail.example");
        otherParty.setPhoneNumber("(+000) 555 555 555");
        otherParty.setLocation(new GPS(-8.339361, 41.669106));


        List<Negotiation> negotiations = new ArrayList<>();
        List<Proposal> negotiationProposals;
        Proposal proposal;

        // 1st negotiation - SUCCESSFUL

        negotiationProposals = new ArrayList<>();

        // Double-brace initialization makes an anonymous ArrayList subclass per list; in this
        // static method it captures no enclosing instance, and each proposal gets its own fresh
        // list even when contents repeat.
        List<Item> itemsFromUser = new ArrayList<Item>() {{
            add(userItemsPool.get(0));
        }};
        List<Item> itemsFromOtherParty = new ArrayList<Item>() {{
            add(otherItemsPool.get(0));
        }};
        // The first argument runs 1 to 5 across all proposals here, and the second equals the id
        // later passed to the Negotiation the proposal ends up in, 0 in this case. The month
        // literal 03 is octal in Java and equals 3; a leading-zero 08 or 09 would not compile.
        proposal = new Proposal(1L, 0L, itemsFromUser, itemsFromOtherParty, otherParty,
                new DateTime(2015, 03, 23, 14, 15).toDate(), Proposal.ProposalDirection.USER_TO_OTHERPARTY);
        negotiationProposals.add(proposal);

        itemsFromUser = new ArrayList<Item>() {{
            add(userItemsPool.get(0));
            add(userItemsPool.get(1));
        }};
        itemsFromOtherParty = new ArrayList<Item>() {{
            add(otherItemsPool.get(0));
        }};
        // The counter-offer adds user item 1 to the bundle and reverses the direction, so the
        // three proposals go user, other party, user.
        proposal = new Proposal(2L, 0L, itemsFromUser, itemsFromOtherParty, otherParty,
                new DateTime(2015, 03, 23, 19, 23).toDate(), Proposal.ProposalDirection.OTHERPARTY_TO_USER);
        negotiationProposals.add(proposal);

        itemsFromUser = new ArrayList<Item>() {{
            add(userItemsPool.get(1));
        }};
        itemsFromOtherParty = new ArrayList<Item>() {{
            add(otherItemsPool.get(0));
        }};
        proposal = new Proposal(3L, 0L, itemsFromUser, itemsFromOtherParty, otherParty,
                new DateTime(2015, 03, 24, 9, 36).toDate(), Proposal.ProposalDirection.USER_TO_OTHERPARTY);
        negotiationProposals.add(proposal);

        // The accepted upshot carries the same timestamp as the last proposal, 9:36 on the 24th,
        // and this is the only negotiation given a reputation value.
        Negotiation negotiation = new Negotiation(0L, ReputationType.POSITIVE, otherParty, negotiationProposals,
                new UpShot(UpShot.UpshotState.ACCEPTED, new DateTime(2015, 03, 24, 9, 36).toDate()));
        negotiations.add(negotiation);

        // 2nd negotiation - REFUSED

        negotiationProposals = new ArrayList<>();

        itemsFromUser = new ArrayList<Item>() {{
            add(userItemsPool.get(3));
        }};
        itemsFromOtherParty = new ArrayList<Item>() {{
            add(otherItemsPool.get(1));
        }};
        // User pool index 3 is one of the items borrowed from FakeOpportunitiesStub, so that stub
        // must supply at least four items.
        proposal = new Proposal(4L, 1L, itemsFromUser, itemsFromOtherParty, otherParty,
                new DateTime(2015, 03, 24, 7, 58).toDate(), Proposal.ProposalDirection.OTHERPARTY_TO_USER);
        negotiationProposals.add(proposal);

        // Refused with a null reputation; the upshot time equals the single proposal's time.
        negotiation = new Negotiation(1L, null, otherParty, negotiationProposals,
                new UpShot(UpShot.UpshotState.REFUSED, new DateTime(2015, 03, 24, 7, 58).toDate()));
        negotiations.add(negotiation);

        // 3rd negotiation - PENDING PROPOSAL
        negotiationProposals = new ArrayList<>();

        itemsFromUser = new ArrayList<Item>() {{
            add(userItemsPool.get(2));
        }};
        itemsFromOtherParty = new ArrayList<Item>() {{
            add(otherItemsPool.get(2));
        }};
        proposal = new Proposal(5L, 2L, itemsFromUser, itemsFromOtherParty, otherParty,
                new DateTime(2015, 03, 27, 13, 47).toDate(), Proposal.ProposalDirection.USER_TO_OTHERPARTY);
        negotiationProposals.add(proposal);

        // "Pending proposal" is a state where negotiations doesn't have the reputation upshot yet
        negotiation = new Negotiation(2L, null, otherParty, negotiationProposals, null);
        negotiations.add(negotiation);

        return negotiations;
    }

    private static List<Item> createUserItems() {
        List<Item> userItems = new ArrayList<>();
        // Only indices 2 and 3 of this list are read, so it must hold at least four items or get
        // throws IndexOutOfBoundsException while the class loads.
        List<Item> actualUserItems = FakeOpportunitiesStub.createUserItems(true);

        List<String> itemTags = Arrays.asList("Book", "leather", "case");
        Image itemImage = new Image("http://i01.i.aliimg.com/photo/v0/60042470667_5/Soft_Feel_PU_Book_Style_Leather_Case.jpg_250x250.jpg",
                "http://i01.i.aliimg.com/photo/v0/60042470667_5/Soft_Feel_PU_Book_Style_Leather_Case.jpg_250x250.jpg");
        // Ids 0 and 1 match positions in this pool; the two borrowed items at positions 2 and 3
        // keep whatever ids they already carry.
        userItems.add(new Item(0L, "Book style leather case", itemTags, Category.BOOKS, itemImage, new ArrayList()));

        itemTags = Arrays.asList("Wall", "clock", "wood", "vintage");
        itemImage = new Image("http://2.bp.blogspot.com/-fSo7PXo0VFk/VFU2NsyCmbI/AAAAAAAANpA/8_Uj5D7e4Sc/s1600/Ballard%2Bclock.jpg",
                "http://2.bp.blogspot.com/-fSo7PXo0VFk/VFU2NsyCmbI/AAAAAAAANpA/8_Uj5D7e4Sc/s1600/Ballard%2Bclock.jpg");
        userItems.add(new Item(1L, "Wall clock wood", itemTags, Category.FURNITURE_DECORATION, itemImage, new ArrayList()));


        userItems.add(actualUserItems.get(2));
        userItems.add(actualUserItems.get(3));

        return userItems;
    }

    private static List<Item> createOthersItems() {
        List<Item> othersItems = new ArrayList<>();

        List<String> itemTags = Arrays.asList("PSP", "3000", "blue", "16gb", "slim-lite");
        Image itemImage = new Image("https://c2.staticflickr.com/4/3476/3852075067_e5a9b1de13.jpg",
                "https://c2.staticflickr.com/4/3476/3852075067_e5a9b1de13.jpg");
        // Ids 0 to 2 equal each item's index here and overlap the user pool's ids, so an id alone
        // does not tell which pool an item came from.
        othersItems.add(new Item(0L, "Sony PSP 3000", itemTags, Category.TECHNOLOGY_DEVICES, itemImage, new ArrayList()));

        itemTags = Arrays.asList("light", "bulb", "antique", "old");
        itemImage = new Image("http://41.media.tumblr.com/tumblr_m5rsd2QuQJ1qa6cp6o1_250.jpg",
                "http://41.media.tumblr.com/tumblr_m5rsd2QuQJ1qa6cp6o1_250.jpg");
        othersItems.add(new Item(1L, "Antique Light Bulb", itemTags, Category.COLLECTIBLES, itemImage, new ArrayList()));

        itemTags = Arrays.asList("Apple", "bonsai", "2years");
        itemImage = new Image("https://s-media-cache-ak0.pinimg.com/736x/09/17/96/0917969b0c70e215020f41df99a29fd5.jpg",
                "https://s-media-cache-ak0.pinimg.com/736x/09/17/96/0917969b0c70e215020f41df99a29fd5.jpg");
        othersItems.add(new Item(2L, "Apple bonsai 2years old", itemTags, Category.PATIO_GARDEN, itemImage, new ArrayList()));

        return othersItems;
    }

    /**
     * Returns the shared static list itself, not a copy, so a caller that adds or removes entries
     * changes what every later caller sees.
     */
    public static List<Negotiation> getNegotiations() {
        return negotiations;
    }
}
