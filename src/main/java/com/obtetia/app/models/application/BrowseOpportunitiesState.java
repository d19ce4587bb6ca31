/*
 * Keeps the queue of opportunities to browse, the current and next ones, and a countdown, and
 * refills the queue from the server. fetchOpportunitiesIfNeeded starts an asynchronous UserDAO
 * request for 15 more when fewer than 5 are queued and none is in flight. The response appends the
 * new opportunities and calls the listener, while an error only clears the in-flight flag. The
 * filtering methods build a new queue and swap the field, locking on the old queue while they read
 * it. The validity checks read the signed-in user's items from the application singleton.
 */
package com.obtetia.app.models.application;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.daos.OpportunityJSONBuilder;
import com.obtetia.app.daos.OpportunityPlain;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Message;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.utils.Countdown;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BrowseOpportunitiesState implements Serializable {
    static final long serialVersionUID = 545805L;

    /**
     * Created lazily by getOpportunityCountdown.
     */
    private Countdown opportunityCountdown;

    private Queue<Opportunity> fetchedOpportunities;
    /**
     * Prevents overlapping requests. It is set before a request starts and cleared in both the
     * success and the error callback.
     */
    private boolean fetchingOpportunities;

    private Opportunity currentOpportunity;
    private Opportunity nextOpportunity;

    public BrowseOpportunitiesState() {
        this.fetchingOpportunities = false;
        this.fetchedOpportunities = new ConcurrentLinkedQueue<>();
    }


    public Countdown getOpportunityCountdown() {
        if (this.opportunityCountdown == null)
            this.opportunityCountdown = new Countdown();

        return this.opportunityCountdown;
    }

    public void fetchOpportunitiesIfNeeded(FetchedOpportunitiesListener fetchedOpportunitiesListener) {
        // Example: with 4 queued and no request running, 15 more are requested. With 5 queued, or
        // with a request still pending, nothing happens.
        if (this.fetchedOpportunities.size() < 5 && !this.fetchingOpportunities) {
            this.fetchingOpportunities = true;
            doFetchOpportunities(fetchedOpportunitiesListener, 15);
        }
    }

    /**
     * Puts the returned opportunities at the head of the queue, in their iteration order, followed
     * by the queued ones not already among them. The duplicate check uses Opportunity.equals.
     */
    public void returnToFetchedOpportunities(Collection<Opportunity> returnedOpportunities) {
        Queue<Opportunity> fetchedAndReturnedOpportunities = new ConcurrentLinkedQueue<>();
        for (Opportunity o : returnedOpportunities) {
            fetchedAndReturnedOpportunities.add(o);
        }

        // The lock is on the queue being replaced. After the field is reassigned, other
        // synchronized blocks lock the new queue object instead.
        synchronized (fetchedOpportunities) {
            for (Opportunity o : this.fetchedOpportunities) {
                if (!fetchedAndReturnedOpportunities.contains(o))
                    fetchedAndReturnedOpportunities.add(o);
            }

            this.fetchedOpportunities = fetchedAndReturnedOpportunities;
        }
    }

    /**
     * Keeps only the opportunities whose user side still matches the user's current items. The
     * result is a LinkedList that replaces the previous queue.
     */
    public void discardInvalidOpportunitiesForUserItems() {
        Queue<Opportunity> newFetchedOpportunities = new LinkedList<>();

        synchronized (newFetchedOpportunities) {
            synchronized (this.fetchedOpportunities) {
                for (Opportunity o : this.fetchedOpportunities) {
                    if (opportunityIsStillValidForUserItems(o))
                        newFetchedOpportunities.add(o);
                }
            }

            this.fetchedOpportunities = newFetchedOpportunities;
        }
    }

    /**
     * Keeps an opportunity unless its other side is an Item whose item id is in the set.
     */
    public void discardAllAlreadyAssimilatedOpportunities(Set<Long> alreadyAssimilatedItemIds) {
        Queue<Opportunity> newFetchedOpportunities = new LinkedList<>();

        synchronized (newFetchedOpportunities) {
            synchronized (this.fetchedOpportunities) {
                for (Opportunity o : this.fetchedOpportunities) {
                    // Example: with ids {7}, an opportunity whose other side is Item 7 is dropped,
                    // while one with Item 8 or with a non-Item other side is kept.
                    if (!(o.getOtherSideContent() instanceof Item) ||
                            !alreadyAssimilatedItemIds.contains(((Item) o.getOtherSideContent()).getItemId()))
                        newFetchedOpportunities.add(o);
                }
            }

            this.fetchedOpportunities = newFetchedOpportunities;
        }
    }

    /**
     * An Item on the user side stays valid only while the user still owns an equal Item. A
     * NO_ITEMS_USER_SIDE message stays valid only while the user has no items. Any other content
     * is kept.
     */
    private boolean opportunityIsStillValidForUserItems(Opportunity o) {
        boolean opportunityIsStillValid;

        if (o.getUserSideContent() instanceof Item) {
            opportunityIsStillValid =
                    ObtetiaApplication.getInstance().getUserData().getUser().getItems().contains(o.getUserSideContent());
        } else if (o.getUserSideContent() instanceof Message) {
            Message message = (Message) o.getUserSideContent();
            if (message.getMessageType().equals(Message.MessageType.NO_ITEMS_USER_SIDE))
                opportunityIsStillValid =
                        ObtetiaApplication.getInstance().getUserData().getUser().getItems().isEmpty();
            else
                opportunityIsStillValid = true;
        } else
            opportunityIsStillValid = true;

        return opportunityIsStillValid;
    }


    public Queue<Opportunity> getFetchedOpportunities() {
        return fetchedOpportunities;
    }

    public void setFetchedOpportunities(Queue<Opportunity> fetchedOpportunities) {
        this.fetchedOpportunities = fetchedOpportunities;
    }


    public Opportunity getCurrentOpportunity() {
        return currentOpportunity;
    }

    public void setCurrentOpportunity(Opportunity currentOpportunity) {
        this.currentOpportunity = currentOpportunity;
    }

    public Opportunity getNextOpportunity() {
        return nextOpportunity;
    }

    public void setNextOpportunity(Opportunity nextOpportunity) {
        this.nextOpportunity = nextOpportunity;
    }


    private void doFetchOpportunities(final FetchedOpportunitiesListener fetchedOpportunitiesListener,
                                      int opportunitiesCount) {
        // Reads the user at call time from the application singleton, so getUser must return a
        // user here or this line throws.
        long userId = ObtetiaApplication.getInstance().getUserData().getUser().getUserId();

        // The DAO needs a Context, which is why the listener interface exposes getContext.
        UserDAO userDAO =
                new UserDAO(fetchedOpportunitiesListener.getContext());
        userDAO.getOpportunities(userId, opportunitiesCount,
                new Response.Listener<List<OpportunityPlain>>() {
                    @Override
                    public void onResponse(List<OpportunityPlain> response) {
                        List<Opportunity> newOpportunities =
                                OpportunityJSONBuilder.getOpportunitiesFromOpportunitiesPlain(response);

                        // Adds while holding the lock of the current queue object, the same lock
                        // the filtering methods hold while they read it.
                        synchronized (fetchedOpportunities) {
                            for (Opportunity opportunity : newOpportunities) {
                                // An opportunity without user-side content is marked unswappable
                                // and given a NO_ITEMS_USER_SIDE message.
                                // opportunityIsStillValidForUserItems later keeps such an
                                // opportunity only while the user has no items.
                                if (opportunity.getUserSideContent() == null) {
                                    opportunity.setCanBeSwapped(false);
                                    opportunity.setUserSideContent(new Message("", Message.MessageType.NO_ITEMS_USER_SIDE));
                                }
                                fetchedOpportunities.add(opportunity);
                            }
                        }

                        // Cleared before notifying, so a listener that calls
                        // fetchOpportunitiesIfNeeded again can start a new request at once.
                        fetchingOpportunities = false;
                        // The listener receives only this batch, not the whole queue.
                        fetchedOpportunitiesListener.onFetchedOpportunities(newOpportunities);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is dropped. Clearing the flag lets the next
                        // fetchOpportunitiesIfNeeded call try again.
                        fetchingOpportunities = false;
                    }
                } );
    }

    /**
     * Implemented by the caller of fetchOpportunitiesIfNeeded to receive each new batch and to
     * supply the Context used for the request.
     */
    public interface FetchedOpportunitiesListener {
        void onFetchedOpportunities(List<Opportunity> opportunities);
        Context getContext();
    }
}
