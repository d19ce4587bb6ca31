/*
 * Builds three fixed incoming proposals once, when the class loads, from items made by
 * FakeOpportunitiesStub. getSwapins returns that same list on every call. All three come from one
 * other user in the OTHERPARTY_TO_USER direction. Their dates fall ten seconds before, at and five
 * seconds after load time.
 */
package com.obtetia.app.testpackage;

import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Proposal;
import com.obtetia.app.models.entities.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FakeSwapinsStub {
    private static List<Item> userItemsPool;
    private static List<Item> otherItemsPool;
    private static List<Proposal> swapins;

    static {
        // Loading this class runs FakeOpportunitiesStub's static initialiser, which needs the
        // application instance. createUserItems(true) skips the first demo flag, but index 3
        // exists only when the double-item flag is also set. Without that flag the pool has three
        // items and get(3) throws.
        userItemsPool = FakeOpportunitiesStub.createUserItems(true);
        // A separate list from FakeOpportunitiesStub's own, built by the same method, so the
        // indexes below match its order: 16 is the seventeenth entry.
        otherItemsPool = FakeOpportunitiesStub.createOthersItems();
        swapins = createSwapins();
    }

    private static List<Proposal> createSwapins() {
        // another party
        User otherParty = new User();
        otherParty.setUserId(100L);
        otherParty.setReputation(3.5);
        otherParty.setReputationConfidence(0.5);
        otherParty.setEmail("other@mail.example");
        otherParty.setPhoneNumber("(+351) 900 000 000");
        otherParty.setLocation(new GPS(-8.339361,41.669106));

        // tradereq 1
        List<Item> itemsFromUser = new ArrayList<>();
        itemsFromUser.add(userItemsPool.get(3));
        List<Item> itemsFromOtherParty = new ArrayList<>();
        itemsFromOtherParty.add(otherItemsPool.get(16));

        // Offsets of -10000, 0 and +5000 ms give the three proposals distinct, increasing
        // timestamps.
        Date date = new Date(System.currentTimeMillis() - 10000);

        Proposal p1 = new Proposal(
                0,
                0,
                itemsFromUser,
                itemsFromOtherParty,
                otherParty,
                date,
                Proposal.ProposalDirection.OTHERPARTY_TO_USER);

        // tradereq 2
        itemsFromUser = new ArrayList<>();
        itemsFromUser.add(userItemsPool.get(2));
        itemsFromUser.add(userItemsPool.get(1));
        // Added from index 2 down to 0, so this proposal lists the user items in reverse of their
        // creation order.
        itemsFromUser.add(userItemsPool.get(0));

        itemsFromOtherParty = new ArrayList<>();
        itemsFromOtherParty.add(otherItemsPool.get(13));
        itemsFromOtherParty.add(otherItemsPool.get(15));
        itemsFromOtherParty.add(otherItemsPool.get(12));

        date = new Date(System.currentTimeMillis());

        Proposal p2 = new Proposal(
                1,
                1,
                itemsFromUser,
                itemsFromOtherParty,
                otherParty,
                date,
                Proposal.ProposalDirection.OTHERPARTY_TO_USER);

        // tradereq 3
        itemsFromUser = new ArrayList<>();
        itemsFromUser.add(userItemsPool.get(2));

        itemsFromOtherParty = new ArrayList<>();
        itemsFromOtherParty.add(otherItemsPool.get(17));

        date = new Date(System.currentTimeMillis() + 5000);

        Proposal p3 = new Proposal(
                2,
                2,
                itemsFromUser,
                itemsFromOtherParty,
                otherParty,
                date,
                Proposal.ProposalDirection.OTHERPARTY_TO_USER);

        List<Proposal> proposalsList = new ArrayList<>();
        proposalsList.add(p1);
        proposalsList.add(p2);
        proposalsList.add(p3);

        return proposalsList;
    }

    public static List<Proposal> getSwapins() {
        // Returns the shared list itself, so a caller's changes persist for later callers.
        return swapins;
    }
}
