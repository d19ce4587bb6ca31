/*
 * Serializable container for app-wide session state: first-launch and password-change flags with a
 * request code, the registration in progress, the unfinished item draft, swap and browsing state,
 * and flags for user fetching and clue assimilation. The constructor creates fresh registration,
 * item-draft and browsing objects, while the swap state is created on first access. The getters
 * for swap, browsing and item-draft state rebuild a null field, so they return a non-null object
 * even after a setter stored null.
 */
package com.obtetia.app.models.application;

import java.io.Serializable;

public class ApplicationData implements Serializable {
    static final long serialVersionUID = 545805L;

    /**
     * Starts true in the constructor and changes only through setFirstTimeInApp.
     */
    private boolean firstTimeInApp;
    private boolean requestChangePassword;
    private UserRegistration userInRegistration;
    private AddItemForm unfinishedItemToAdd;
    /**
     * Left null by the constructor; getSwapinsState creates it on the first call.
     */
    private SwapinsState swapinsState;
    private BrowseOpportunitiesState browseOpportunitiesState;
    /**
     * Null until setRequestCodeChangePassword is called, since the constructor does not set it.
     */
    private String requestCodeChangePassword;
    private boolean fetchingUser;
    private boolean assimilatingClues;

    public ApplicationData() {
        this.firstTimeInApp = true;
        this.requestChangePassword = false;
        this.userInRegistration = new UserRegistration();
        this.unfinishedItemToAdd = new AddItemForm();
        this.browseOpportunitiesState = new BrowseOpportunitiesState();
        this.fetchingUser = false;
        this.assimilatingClues = false;
    }

    /**
     * Unlike the lazy getters below, this returns null if setUserInRegistration stored null.
     */
    public UserRegistration getUserInRegistration() {
        return userInRegistration;
    }

    public boolean isFirstTimeInApp() {
        return firstTimeInApp;
    }

    public boolean isRequestChangePassword() {
        return requestChangePassword;
    }

    public SwapinsState getSwapinsState() {
        if (this.swapinsState == null)
            this.swapinsState = new SwapinsState();

        return swapinsState;
    }

    public BrowseOpportunitiesState getBrowseOpportunitiesState() {
        if (this.browseOpportunitiesState == null)
            this.browseOpportunitiesState = new BrowseOpportunitiesState();

        return this.browseOpportunitiesState;
    }

    /**
     * A fresh AddItemForm replaces a null draft, so callers can check isEmpty on the result
     * without a null test.
     */
    public AddItemForm getUnfinishedItemToAdd() {
        if (this.unfinishedItemToAdd == null)
            this.unfinishedItemToAdd = new AddItemForm();
        return unfinishedItemToAdd;
    }

    public String getRequestCodeChangePassword() {
        return requestCodeChangePassword;
    }

    public boolean isFetchingUser() {
        return fetchingUser;
    }

    public boolean isAssimilatingClues() {
        return assimilatingClues;
    }

    public void setFirstTimeInApp(boolean firstTimeInApp) {
        this.firstTimeInApp = firstTimeInApp;
    }

    public void setUserInRegistration(UserRegistration userInRegistration) {
        this.userInRegistration = userInRegistration;
    }

    public void setUnfinishedItemToAdd(AddItemForm unfinishedItemToAdd) {
        this.unfinishedItemToAdd = unfinishedItemToAdd;
    }

    public void setRequestChangePassword(boolean requestChangePassword) {
        this.requestChangePassword = requestChangePassword;
    }

    public void setRequestCodeChangePassword(String requestCodeChangePassword) {
        this.requestCodeChangePassword = requestCodeChangePassword;
    }

    public void setFetchingUser(boolean fetchingUser) {
        this.fetchingUser = fetchingUser;
    }

    public void setAssimilatingClues(boolean assimilatingClues) {
        this.assimilatingClues = assimilatingClues;
    }
}
