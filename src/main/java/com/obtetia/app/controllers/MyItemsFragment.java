/*
 * Shows the signed-in user's items and passes add-item and item-click actions on to the host
 * activity. The fragment observes the application-wide User: it subscribes in onViewCreated,
 * unsubscribes in onDestroyView, and on each GLOBAL notification either shows a loading state or
 * pushes the user's items into the view. A refresh downloads the items through UserDAO, stores
 * them on that User and triggers a GLOBAL notification, so the new list reaches the screen through
 * update(). Adding an item needs a verified email, and the server copy of the user is checked
 * first when the cached copy is not verified.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.MyItemsViewInterface;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.MyItemsListener;
import com.obtetia.app.contracts.views.MyItemsViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.application.ApplicationData;
import com.obtetia.app.models.application.UserData;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Screen that let the user see his items, and add new one
 */
public class MyItemsFragment extends TrackedSupportFragment implements ScreenFeaturesDemander, MyItemsViewListener, Observer {

    public static String TAG = "MyItemsFragment";

    // Listener of parent activity
    private MyItemsListener myItemsListener;

    // The view
    private MyItemsViewInterface view;

    /**
     * Called once the fragment has been associated with its activity.
     * @param activity The activity to which the fragment has been associated.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast checks that the host activity implements MyItemsListener; the rethrown
            // exception names the offending activity so the failure is clear as soon as the
            // fragment is attached.
            myItemsListener = (MyItemsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MyItemsListener");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("Lifecycle", "MyItemsFragment: onCreateView");

        // Create view from layout and set listener
        view = (MyItemsViewInterface) inflater.inflate(R.layout.myitems_fragment, container, false);
        // Routes the view's callbacks (add, refresh, item click) back to this fragment, which then
        // forwards them or starts network calls.
        view.setListener(this);

        // The root of the myitems_fragment layout must be a View that also implements
        // MyItemsViewInterface, otherwise the cast before this line fails at inflation.
        return (View) view;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize view with user data
        User user = ObtetiaApplication.getInstance().getUserData().getUser();
        // Registering here pairs with deleteObserver in onDestroyView, so notifications only
        // arrive while a view exists to receive them.
        user.addObserver(this);
        // Calls update() directly so the current state is drawn at once, without waiting for the
        // next notification from the User.
        update(user, User.UpdateType.GLOBAL);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The User outlives this view, so without this call it would keep this fragment referenced
        // and keep calling update() on a destroyed view.
        ObtetiaApplication.getInstance().getUserData().getUser().deleteObserver(this);
        super.onDestroyView();
    }


    // MyItemsViewListener


    @Override
    public void onAddItem() {
        goToAddItemIfEmailIsConfirmed();
    }

    /**
     * Fetch data about user to check if his email is confirmed
     * If it is, go to add item screen
     * If it is not, display toaster
     */
    private void goToAddItemIfEmailIsConfirmed() {
        User user = ObtetiaApplication.getInstance().getUserData().getUser();

        // A network round trip happens only when the cached user is unverified; a verified user
        // goes straight to the add-item screen.
        if (!user.isVerified()) {

            // First, we get user data to see if he has verified email since he last connected
            long userId = user.getUserId();
            UserDAO userDAO = new UserDAO(getActivity());
            userDAO.find(userId,
                    new Response.Listener<User>() {
                        @Override
                        public void onResponse(User userFromServer) {
                            // Only the server copy decides this tap and the cached User is left as
                            // it is, so each tap by a still-unverified user sends a new request.
                            if (userFromServer.isVerified()) {
                                // User verified his email
                                myItemsListener.addItemButtonActionOnMyItems();
                            } else if (getActivity() != null) {
                                // Mail verification needed
                                Toast.makeText(getActivity(), getString(R.string.mailVerificationNeededToAddItem_toaster_text), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The response can arrive after the fragment has been detached; the
                            // null check skips the toast in that case.
                            if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_browseOpportunities), Toast.LENGTH_LONG).show();
                        }
                    }
            );
        } else {
            myItemsListener.addItemButtonActionOnMyItems();
        }
    }

    @Override
    public void removeItems(List<Item> items) {
    }


    @Override
    public void onRefreshList() {
        // A refresh does not touch the view directly. The list only changes when the download
        // succeeds and the User notifies this fragment.
        doGetMyItemsConnection();
    }

    @Override
    public void onItemClicked(Item i) {
        myItemsListener.onItemClicked(i);
    }




    // Observer


    @Override
    public void update(Observable observable, Object data) {
        // Notifications without a User.UpdateType payload are ignored, and any type other than
        // GLOBAL falls through the switch unhandled.
        if (data instanceof User.UpdateType) {
            User user = (User) observable;
            User.UpdateType updateType = (User.UpdateType) data;
            switch (updateType) {
                case GLOBAL:
                    UserData userData = ObtetiaApplication.getInstance().getUserData();
                    ApplicationData applicationData = ObtetiaApplication.getInstance().getApplicationData();

                    // Loading is shown only while the app is still fetching the user and no items
                    // are cached. For example, fetching with 0 items shows the loading state,
                    // while fetching with 3 cached items shows those 3 items.
                    if (applicationData.isFetchingUser() && userData.getUser().getItems().size() == 0) {
                        view.setLoadingItems(true);
                    } else {
                        view.setItems(user.getItems());
                    }

                    // Runs after both branches so the view redraws whichever state was just set.
                    view.update();
                    break;
            }
        }
    }







    /**
     * Fetches items of a user
     */
    private void doGetMyItemsConnection() {

        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();

        // Fetch items
        long userId = obtetiaApplication.getUserData().getUser().getUserId();
        UserDAO userDAO = new UserDAO(getActivity());
        userDAO.getItems(userId,
                new Response.Listener<List<Item>>() {
                    @Override
                    public void onResponse(List<Item> items) {

                        User user = ObtetiaApplication.getInstance().getUserData().getUser();

                        // Copies the response into a new list so the User keeps its own list,
                        // separate from the one the DAO handed over.
                        user.setItems(new ArrayList<Item>(items));

                        // GLOBAL is the only case update() handles, so this is how the downloaded
                        // list reaches the view of every observing screen.
                        user.orderUpdate(User.UpdateType.GLOBAL);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the loading state is cleared; the items already shown
                        // stay as they were.
                        view.setLoadingItems(false);
                    }
                }
        );
    }





    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        return new ScreenFeaturesSettings(false, true, false, false);
    }


}
