/*
 * Holds per-user state: the User, a list of clues, onboarding flags, a temporary flow counter and
 * when the user was last reminded about negotiating. It extends SuperObservable and implements
 * Serializable, so every field, including the clue list, is part of the serialized form. Clues
 * accumulate through addClue and are pruned by filterCluesByDate, which also records the item ids
 * of the removed clues, or by excludeCluesFromClues. The negotiate reminder is gated by
 * mustUserBeToldHeCanNegotiate and advanced by userHasBeenToldHeCanNegotiate.
 */
package com.obtetia.app.models.application;

import com.obtetia.app.daos.ClueDAO;
import com.obtetia.app.models.entities.Clue;
import com.obtetia.app.models.entities.ClueTimestampable;
import com.obtetia.app.models.entities.SeeItemDetailsClue;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.models.entities.ViewOpportunityClue;
import com.obtetia.app.utils.Misc;
import com.obtetia.app.utils.SuperObservable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class UserData extends SuperObservable implements Serializable {

    private boolean hasSpecifiedLanguageToWriteTags = false;

    private boolean alreadyAddedItemDemoMode;
    private boolean alreadyAddedDoubleItemDemoMode;

    private User user = new User();

    private String fileName = null;

    private float temporaryDeltaFlow = 0;

    /**
     * getClues returns this list itself, so callers see and change the same instance;
     * filterCluesByDate locks on whichever list is held here at the time it runs.
     */
    private List<Clue> clues = new ArrayList<>();

    /**
     * Item ids gathered from the clues dropped by the last filterCluesByDate call; the TreeSet
     * keeps them sorted and free of duplicates.
     */
    private Set<Long> itemsAssimilatedInLastClueBatch = new TreeSet<>();

    private boolean probablyLearnedSwap;
    private boolean probablyLearnedNoDeal;
    private boolean probablyLearnedSendProposal;
    private boolean probablyLearnedItsADeal;

    private boolean firstOpportunityPopped;

    /**
     * Starts ten years in the past so the first reminder check is not held back by the 12-hour
     * wait.
     */
    private DateTime lastTimeUserKnewHeCanNegotiate;
    private int youCanNegotiateMessageTimesShown;

    private boolean alreadyDefinedDistanceUnit;

    /**
     * Fixed serialization version; changing it makes previously serialized UserData objects fail
     * to load.
     */
    final static long serialVersionUID = 214052015L;

    public UserData() {
        hasSpecifiedLanguageToWriteTags = false;
        probablyLearnedSwap = false;
        probablyLearnedNoDeal = false;
        probablyLearnedSendProposal = false;
        probablyLearnedItsADeal = false;
        firstOpportunityPopped = false;
        lastTimeUserKnewHeCanNegotiate = new DateTime(DateTimeZone.UTC).minusYears(10);
        youCanNegotiateMessageTimesShown = 0;
        alreadyDefinedDistanceUnit = false;
    }

    public boolean isHasSpecifiedLanguageToWriteTags() {
        return hasSpecifiedLanguageToWriteTags;
    }

    public void setHasSpecifiedLanguageToWriteTags(boolean hasSpecifiedLanguageToWriteTags) {
        this.hasSpecifiedLanguageToWriteTags = hasSpecifiedLanguageToWriteTags;
    }

    /**
     * True while fewer than three reminders have been shown and at least 12 hours have passed
     * since the last registration. Example: after two reminders, the last at 08:00 UTC, this is
     * false at 19:00 and true from just after 20:00; after a third reminder it stays false.
     */
    public boolean mustUserBeToldHeCanNegotiate() {
        return this.youCanNegotiateMessageTimesShown < 3 && this.lastTimeUserKnewHeCanNegotiate.plusHours(12).isBeforeNow();
    }

    public void registerThatUserKnowsHeCanNegotiate() {
        this.lastTimeUserKnewHeCanNegotiate = new DateTime(DateTimeZone.UTC);
    }

    /**
     * Counts one shown reminder and restarts the 12-hour wait; registerThatUserKnowsHeCanNegotiate
     * alone restarts the wait without using up one of the three reminders.
     */
    public void userHasBeenToldHeCanNegotiate() {
        this.youCanNegotiateMessageTimesShown++;
        registerThatUserKnowsHeCanNegotiate();
    }

    /**
     * True only once all four probablyLearned flags are set.
     */
    public boolean learningIsComplete() {
        return probablyLearnedSwap && probablyLearnedNoDeal && probablyLearnedSendProposal && probablyLearnedItsADeal;
    }

    public boolean getFirstOpportunityPopped() {
        return firstOpportunityPopped;
    }

    public void setFirstOpportunityPopped(boolean firstOpportunityPopped) {
        this.firstOpportunityPopped = firstOpportunityPopped;
    }

    public boolean getProbablyLearnedSwap() {
        return probablyLearnedSwap;
    }

    public void setProbablyLearnedSwap(boolean probablyLearnedSwap) {
        this.probablyLearnedSwap = probablyLearnedSwap;
    }

    public boolean getProbablyLearnedNoDeal() {
        return probablyLearnedNoDeal;
    }

    public void setProbablyLearnedNoDeal(boolean probablyLearnedNoDeal) {
        this.probablyLearnedNoDeal = probablyLearnedNoDeal;
    }

    public boolean getProbablyLearnedSendProposal() {
        return probablyLearnedSendProposal;
    }

    public void setProbablyLearnedSendProposal(boolean probablyLearnedSendProposal) {
        this.probablyLearnedSendProposal = probablyLearnedSendProposal;
    }

    public boolean getProbablyLearnedItsADeal() {
        return probablyLearnedItsADeal;
    }

    public void setProbablyLearnedItsADeal(boolean probablyLearnedItsADeal) {
        this.probablyLearnedItsADeal = probablyLearnedItsADeal;
    }

    public boolean hasAlreadyAddedItemDemoMode() {
        return alreadyAddedItemDemoMode;
    }

    public void setAlreadyAddedItemDemoMode(boolean alreadyAddedItemDemoMode) {
        this.alreadyAddedItemDemoMode = alreadyAddedItemDemoMode;
    }

    public boolean hasAlreadyAddedDoubleItemDemoMode() {
        return alreadyAddedDoubleItemDemoMode;
    }

    public void setAlreadyAddedDoubleItemDemoMode(boolean alreadyAddedDoubleItemDemoMode) {
        this.alreadyAddedDoubleItemDemoMode = alreadyAddedDoubleItemDemoMode;
    }

    public void addClue(Clue clue) {
        this.clues.add(clue);
    }

    public User getUser() {
        return user;
    }

    public String getFileName() {
        return fileName;
    }

    public List<Clue> getClues() {
        return clues;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public float getTemporaryDeltaFlow() {
        return temporaryDeltaFlow;
    }

    /**
     * Adds exactly 1, while decrementTemporaryDeltaFlow subtracts any amount: three increments
     * then a decrement by 2.5 leave 0.5, and nothing stops the value from going negative.
     */
    public void incrementOpportunityFlow() {
        temporaryDeltaFlow++;
    }

    public void decrementTemporaryDeltaFlow(float temporaryDeltaFlow) {
        this.temporaryDeltaFlow -= temporaryDeltaFlow;
    }

    public void setTemporaryDeltaFlow(float temporaryDeltaFlow) {
        this.temporaryDeltaFlow = temporaryDeltaFlow;
    }

    /**
     * True for any user id of 0 or more; an id of -1 or lower counts as not logged on.
     */
    public boolean isUserAlreadyLogon() {
        return user.getUserId() > -1;
    }

    public boolean hasAlreadyDefinedDistanceUnit() {
        return alreadyDefinedDistanceUnit;
    }

    public void setAlreadyDefinedDistanceUnit(boolean alreadyDefinedDistanceUnit) {
        this.alreadyDefinedDistanceUnit = alreadyDefinedDistanceUnit;
    }

    public void setClues(List<Clue> clues) {
        this.clues = clues;
    }

    public Set<Long> getItemsAssimilatedInLastClueBatch() {
        return itemsAssimilatedInLastClueBatch;
    }

    public void setItemsAssimilatedInLastClueBatch(Set<Long> itemsAssimilatedInLastClueBatch) {
        this.itemsAssimilatedInLastClueBatch = itemsAssimilatedInLastClueBatch;
    }

    /**
     * Removes every timestamped clue dated before the given moment, after that moment is converted
     * with Misc.convertDateFromUTC; clues that are not ClueTimestampable are always kept. The
     * assimilated-id set is replaced by a new one, so a set fetched earlier keeps its old
     * contents.
     */
    public void filterCluesByDate(DateTime date) {
        synchronized (this.clues) {
            Iterator<Clue> iterator = this.clues.iterator();
            this.itemsAssimilatedInLastClueBatch = new TreeSet<>();
            while (iterator.hasNext()) {
                Clue clue = iterator.next();
                if (clue instanceof ClueTimestampable) {
                    DateTime dateConverted = new DateTime(Misc.convertDateFromUTC(date.toDate()));
                    if (((ClueTimestampable) clue).getDateTime().isBefore(dateConverted)) {
                        // SeeItemDetailsClue contributes its item id and ViewOpportunityClue the
                        // other party's item id; other timestamped clues are removed without
                        // adding an id.
                        if (clue instanceof SeeItemDetailsClue) {
                            itemsAssimilatedInLastClueBatch.add(((SeeItemDetailsClue) clue).getItemId());
                        } else if (clue instanceof ViewOpportunityClue) {
                            itemsAssimilatedInLastClueBatch.add(((ViewOpportunityClue) clue).getOtherPartyItemId());
                        }
                        // Removing through the iterator is what lets the list shrink mid-loop
                        // without a ConcurrentModificationException.
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Removes each clue for which ClueDAO.containsClue reports a match in cluesToExclude; an empty
     * exclusion list removes nothing. Unlike filterCluesByDate, it neither locks the list nor
     * touches the assimilated-id set.
     */
    public void excludeCluesFromClues(List<Clue> cluesToExclude) {
        Iterator<Clue> iterator = this.clues.iterator();
        while (iterator.hasNext()) {
            Clue clue = iterator.next();
            if (ClueDAO.containsClue(cluesToExclude, clue)) {
                iterator.remove();
            }
        }
    }

    public enum UpdateType {
        GLOBAL,
        CLUES,
        FLOW, CLUES_FILTERED;
    }

}
