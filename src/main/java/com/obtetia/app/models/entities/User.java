package com.obtetia.app.models.entities;

import com.obtetia.app.utils.SuperObservable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * A model for a user of ObteTia.
 */
public class User extends SuperObservable implements Serializable {
    /**
     * Changing this value makes previously serialized User objects unreadable.
     */
    static final long serialVersionUID = 545805L;

    /**
     * The user's ID.
     */
    private long userId;

    /**
     * The user's e-mail address.
     */
    private String email;

    /**
     * The user's store of flow.
     */
    private Double flow;

    /**
     * The user's items.
     */
    private List<Item> items;

    /**
     * The incoming proposals for the user. These make for swappins.
     */
    private List<Proposal> swapins;

    /**
     * The negotiations the user is involved in.
     */
    private List<Negotiation> negotiations;

    /**
     * The user's preferences.
     */
    private UserPreferences userPreferences;

    /**
     * The user's phone number.
     */
    private String phoneNumber;

    /**
     * A number to asses the reliability of the user.
     */
    private double reputation;

    /**
     * A number to asses the reliability of the user's reputation.
     */
    private double reputationConfidence;

    /**
     * The user's date of birth.
     */
    private String dateOfBirth;

    /**
     * The user's gender.
     */
    private Gender gender;

    /**
     * The user's position.
     */
    private GPS location;

    /**
     * The user has erased its account.
     */
    private boolean erased;

    /**
     * The user has verified its email.
     */
    private boolean verified;

    /**
     * Default constructor.
     */
    public User() {
        // Phone, date of birth, gender and location stay null. Every list starts empty and
        // non-null.
        userId = 0;
        email = "";
        flow = 0.0;
        items = new ArrayList<>();
        swapins = new ArrayList<>();
        negotiations = new ArrayList<>();
        userPreferences = new UserPreferences();
        erased = false;
    }

    /**
     * Constructor with the user's details.
     * @param userId the user's ID.
     * @param email the user's email.
     * @param phoneNumber the user's phone number.
     * @param flow the user's flow.
     * @param reputation the user's reputation.
     * @param reputationConfidence the user reputation's confidence.
     * @param dateOfBirth the user's date of birth.
     * @param gender the user's gender.
     * @param location the user's location.
     * @param items the user's items.
     * @param verified true if the user's email is verified.
     * @param language the user's language preference.
     */
    public User(long userId, String email, String phoneNumber, Float flow, float reputation, float reputationConfidence, String dateOfBirth, Gender gender, GPS location,
                List<Item> items, boolean verified, Locale language) {
        this.userId = userId;
        this.email = email;
        this.phoneNumber = phoneNumber;
        // A null Float stays null, so getFlow can return null. Widening keeps the float's exact
        // value: 0.1f becomes 0.10000000149011612.
        this.flow = flow == null ? null: flow.doubleValue();
        this.reputation = reputation;
        this.reputationConfidence = reputationConfidence;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
        this.location = location;
        // Items are stored as passed, not copied.
        this.items = items;
        this.swapins = new ArrayList<>();
        this.negotiations = new ArrayList<>();
        this.verified = verified;
        this.erased = false;
        this.userPreferences = new UserPreferences();
        if (language != null) this.userPreferences.defineLanguageByLocale(language);
    }

    /**
     * Constructor used to build clone.
     * @param user the user to clone.
     */
    public User(User user) {
        // userPreferences is still null at this point, so setByUser takes the source's preferences
        // object itself.
        setByUser(user);
    }

    /**
     * Set the current user from another user.
     * @param user the user to clone.
     */
    public void setByUser(User user) {
        // Scalar fields are copied directly. swapins and negotiations are the source's own lists,
        // so changes to them are seen by both users.
        this.userId = user.getUserId();
        this.email = user.getEmail();
        this.phoneNumber = user.getPhoneNumber();
        this.flow = user.getFlow();
        this.dateOfBirth = user.getDateOfBirth();
        this.gender = user.getGender();
        this.location = user.getLocation();
        // A fresh list, filled below with clones, so editing items here never changes the source's
        // items.
        this.items = new ArrayList<>();
        this.verified = user.isVerified();
        this.reputation = user.getReputation();
        this.reputationConfidence = user.getReputationConfidence();
        this.erased = user.isErased();
        this.swapins = user.getSwapins();
        this.negotiations = user.getNegotiations();

        // With existing preferences, only the email notification flags and the language come from
        // the source. Push flags and distance unit are kept.
        if (this.userPreferences == null) {
            this.userPreferences = user.getUserPreferences();
        } else {
            this.userPreferences.retainSynchronizedPreferences(user.getUserPreferences());
        }

        // All items are clones.
        for (Item item : user.getItems()) {
            this.items.add(item.clone());
        }
    }

    /**
     * Set the user's rate to the other party of a specific negotiation.
     * @param negotiationId the negotiation for which we give our rate.
     * @param rate the rate given.
     */
    public void rateNegotiation(long negotiationId, ReputationType rate) {
        // Rates only the first negotiation whose ID matches. An unknown ID changes nothing.
        boolean found = false;
        for (int i = 0; i < negotiations.size() && !found; i++) {
            Negotiation negotiation = negotiations.get(i);
            if (negotiationId == negotiation.getNegotiationId()) {
                negotiation.setUserRateToOtherParty(rate);
                found = true;
            }
        }
    }

    /**
     * Remove the swapin from the list of swapins the user might have.
     * @param proposal the swapin to remove.
     */
    public void removeSwapin(Proposal proposal) {
        // Matches by Proposal.equals, meaning negotiation ID plus proposal ID. Only the first
        // match is removed, and no match is a no-op.
        Iterator<Proposal> iterator = swapins.iterator();
        boolean found = false;
        while (iterator.hasNext() && !found) {
            Proposal p = iterator.next();
            if (p.equals(proposal)) {
                iterator.remove();
                found = true;
            }
        }
    }

    /**
     * Add a swapin to the user's swapins.
     * @param proposal the swapin to add.
     */
    public void addSwapin(Proposal proposal) {
        // There is no duplicate check, so the same proposal can be added twice.
        swapins.add(proposal);
    }

    /*
     * GETTERS
     */

    public long getUserId() {
        return userId;
    }
    public String getEmail() {
        return email;
    }
    public String getPhoneNumber() {
        return phoneNumber;
    }
    public Double getFlow() {
        return flow;
    }
    public double getReputation() {
        return reputation;
    }
    public double getReputationConfidence() {
        return reputationConfidence;
    }
    public String getDateOfBirth() {
        return dateOfBirth;
    }
    public Gender getGender() {
        return gender;
    }
    public GPS getLocation() {
        return location;
    }
    public List<Item> getItems() {
        return items;
    }
    public List<Proposal> getSwapins() {
        return swapins;
    }
    public List<Negotiation> getNegotiations() {
        return negotiations;
    }
    public String getLanguage() {
        // When the preferences hold no language, the device default is filled in and returned.
        // userPreferences must be non-null.
        return userPreferences.getLanguage();
    }
    public boolean isErased() {
        return erased;
    }
    public UserPreferences getUserPreferences() {
        return userPreferences;
    }

    public boolean isVerified() {
        return verified;
    }

    /*
     * SETTERS
     */

    public void setUserId(long userId) {
        this.userId = userId;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        // Setters that call orderUpdate tag the change with an UpdateType. setEmail, setFlow,
        // setItems and the other plain setters make no such call.
        orderUpdate(UpdateType.PHONE);
    }
    public void setFlow(Double flow) {
        this.flow = flow;
    }
    public void setReputation(double reputation) {
        this.reputation = reputation;
    }
    public void setReputationConfidence(double reputationConfidence) {
        this.reputationConfidence = reputationConfidence;
    }
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
        orderUpdate(UpdateType.DATEOFBIRTH);
    }
    public void setGender(Gender gender) {
        this.gender = gender;
        orderUpdate(UpdateType.GENDER);
    }
    public void setLocation(GPS location) {
        this.location = location;
        orderUpdate(UpdateType.LOCATION);
    }
    public void addItem(Item item) {
        items.add(item);
    }
    public void setItems(List<Item> items) {
        this.items = items;
    }
    public void setSwapins(List<Proposal> swapins) {
        this.swapins = swapins;
    }
    public void setNegotiations(List<Negotiation> negotiations) {
        // Always builds a new list. The Negotiation objects passed in are changed in place, not
        // copied.
        this.negotiations = new ArrayList<>();
        for (Negotiation negotiation : negotiations) {
            // In an open negotiation whose last proposal came from the other party, that proposal
            // is taken off. It is held as a swapin, not as negotiation history.
            if (!negotiation.isConcluded() && negotiation.getLastProposal() != null &&
                    negotiation.getLastProposal().getDirection().equals(Proposal.ProposalDirection.OTHERPARTY_TO_USER)) {
                negotiation.removeLastProposal(); // Removes the last swapin.
            }
            // An open negotiation holding only one incoming proposal ends up empty here and is
            // dropped.
            if (negotiation.getProposals().size() > 0) { // We only add the negotiation if it has at least one proposal (which might not be a swapin).
                this.negotiations.add(negotiation);
            }
        }
    }
    public void setVerified(boolean verified) {
        this.verified = verified;
        // Verification is signalled under the EMAIL update type. There is no separate type for it.
        orderUpdate(UpdateType.EMAIL);
    }
    public void setUserPreferences(UserPreferences userPreferences) {
        this.userPreferences = userPreferences;
    }
    public void setErased(boolean erased) {
        this.erased = erased;
    }
    public void setSwapinsPushNotifications(boolean swapinsPushNotifications) {
        // Each preference setter writes into userPreferences, which must be non-null.
        this.userPreferences.setSwapinsPushNotifications(swapinsPushNotifications);
        orderUpdate(UpdateType.PUSH_SWAPINS_NOTIFICATIONS);
    }
    public void setActivityPushNotifications(boolean activityPushNotifications) {
        this.userPreferences.setActivityPushNotifications(activityPushNotifications);
        orderUpdate(UpdateType.PUSH_ACTIVITY_NOTIFICATIONS);
    }
    public void setNewsPushNotifications(boolean newsPushNotifications) {
        this.userPreferences.setNewsPushNotifications(newsPushNotifications);
        orderUpdate(UpdateType.PUSH_NEWS_NOTIFICATIONS);
    }
    public void setSwapinsEmailNotifications(boolean swapinsEmailNotifications) {
        this.userPreferences.setEmailSwapinsNotification(swapinsEmailNotifications);
        orderUpdate(UpdateType.EMAIL_SWAPINS_NOTIFICATIONS);
    }
    public void setActivityEmailNotifications(boolean activityEmailNotifications) {
        this.userPreferences.setEmailActivityNotification(activityEmailNotifications);
        orderUpdate(UpdateType.EMAIL_ACTIVITY_NOTIFICATIONS);
    }
    public void setNewsEmailNotifications(boolean newsEmailNotifications) {
        this.userPreferences.setEmailNewsNotification(newsEmailNotifications);
        orderUpdate(UpdateType.EMAIL_NEWS_NOTIFICATIONS);
    }
    public void setLanguage(String language) {
        this.userPreferences.setLanguage(language);
        orderUpdate(UpdateType.LANGUAGE);
    }
    public void setDistanceUnit(DistanceUnit distanceUnit) {
        this.userPreferences.setDistanceUnit(distanceUnit);
        orderUpdate(UpdateType.DISTANCEUNIT);
    }

    /*
     * HASHCODE & EQUALS
     */

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;

        // Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself. Reputation,
        // swapins, negotiations, preferences and the erased/verified flags are not compared.
        if (flow != null ? !flow.equals(user.getFlow()) : user.getFlow() != null) return false;
        if (userId != user.getUserId()) return false;
        if (dateOfBirth != null ? !dateOfBirth.equals(user.getDateOfBirth()) : user.getDateOfBirth() != null) return false;
        if (!email.equals(user.getEmail())) return false;
        if (gender != user.getGender()) return false;
        if (location != null ? !location.equals(user.getLocation()) : user.getLocation() != null) return false;
        if (!Item.isEqualItemList(items, user.getItems())) return false;
        return !(phoneNumber != null ? !phoneNumber.equals(user.getPhoneNumber()) : user.getPhoneNumber() != null);

    }
    @Override
    public int hashCode() {
        return (int) (userId ^ (userId >>> 32));
    }
    @Override
    public User clone() {
        // Goes through setByUser, so items are cloned but swapins and negotiations are shared.
        return new User(this);
    }

    /**
     * Identifiers to tell which parameter has been updated for the update() of the observers registered for notification.
     */
    public enum UpdateType {
        GLOBAL, FLOW, EMAIL, PHONE, LOCATION, DATEOFBIRTH, GENDER, LANGUAGE, PUSH_SWAPINS_NOTIFICATIONS, PUSH_ACTIVITY_NOTIFICATIONS, PUSH_NEWS_NOTIFICATIONS,
        EMAIL_SWAPINS_NOTIFICATIONS, EMAIL_ACTIVITY_NOTIFICATIONS, EMAIL_NEWS_NOTIFICATIONS, PASSWORD, NEGOTIATIONS, DISTANCEUNIT
    }
}
