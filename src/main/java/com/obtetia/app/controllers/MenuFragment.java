/*
 * Controls the menu screen. It inflates the menu layout, passes button presses from the view on to
 * the host activity, and keeps the view's reputation and swap-ins state in step with the
 * application's User. The host activity must implement MenuListener, which is checked once in
 * onAttach. onViewCreated registers the fragment as an Observer of the User and runs one GLOBAL
 * update by hand, so the view starts filled. onDestroyView removes the observer again, so later
 * User notifications stop calling update once the view is torn down.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.MenuViewInterface;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.MenuListener;
import com.obtetia.app.contracts.views.MenuViewListener;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;

import java.util.Observable;
import java.util.Observer;

public class MenuFragment extends TrackedSupportFragment implements ScreenFeaturesDemander, MenuViewListener, Observer {

    private MenuViewInterface view;
    private MenuListener menuListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A failed cast is rethrown with a message naming the host activity, so a wrongly
            // wired activity fails as soon as it attaches.
            menuListener = (MenuListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement MenuListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Lifecycle", "MenuFragment: onCreateView");

        // The root element of menu_fragment must implement MenuViewInterface. The same object is
        // returned as the fragment's View below.
        view = (MenuViewInterface) inflater.inflate(R.layout.menu_fragment, container, false);
        view.setListener(this);

        return (View) view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();

        User user = obtetiaApplication.getUserData().getUser();

        user.addObserver(this);

        // Calling update directly fills the view with the current values, without waiting for the
        // User to send a notification.
        update(user, User.UpdateType.GLOBAL);
    }

    @Override
    public void onDestroyView() {
        ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
        User user = obtetiaApplication.getUserData().getUser();
        // Unregisters from the User the application returns, so update no longer reaches the view
        // after it has been destroyed.
        user.deleteObserver(this);

        super.onDestroyView();
    }

    public void onOpenBrowse() {
        // Every menu action passes false to the host. What that flag means is defined by
        // MenuListener.
        menuListener.browseButtonActionOnMenu(false);
    }

    public void onOpenSwapins() {
        menuListener.swapinsButtonActionOnMenu(false);
    }

    public void onOpenActivity() {
        menuListener.activityButtonActionOnMenu(false);
    }

    public void onOpenMyItems() {
        menuListener.myItemsButtonActionOnMenu(false);
    }

    public void onOpenSettings() {
        menuListener.settingsButtonActionOnMenu(false);
    }

    /**
     * Only GLOBAL updates change the view. Other UpdateType values, and arguments that are not an
     * UpdateType, are ignored.
     */
    public void update(Observable o, Object arg) {
        if (arg instanceof User.UpdateType) {
            User user = (User) o;
            User.UpdateType updateType = (User.UpdateType) arg;

            switch (updateType) {
                case GLOBAL:
                    view.setReputation(user.getReputation(), user.getReputationConfidence());
                    // The swap-ins flag is true when the user has at least one swap-in. For
                    // example, a size of 0 gives false and a size of 2 gives true.
                    view.setHasSwapins(user.getSwapins().size() > 0);
                    view.update();
                    break;
            }
        }
    }

    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        return new ScreenFeaturesSettings(true, false, true, true);
    }
}
