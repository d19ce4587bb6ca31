/*
 * Hosts the app menu drawer: it inflates the drawer layout, treats its root as an
 * AppMenuNavigationViewInterface and registers itself as that view's listener. Button callbacks
 * from the view are forwarded to the host activity, which must implement MenuListener. It also
 * observes the current User, redrawing the drawer's email, item count and swap-in indicator on
 * GLOBAL updates. addObservers should run after onCreateView, because update writes to the view,
 * and onDestroyView removes the registration.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.analytics.TrackedSupportFragment;
import com.obtetia.app.contracts.controllers.AppMenuNavigationViewInterface;
import com.obtetia.app.contracts.views.AppMenuNavigationViewListener;
import com.obtetia.app.contracts.views.MenuListener;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Misc;

import java.util.Observable;
import java.util.Observer;

/**
 *          Fragment containing the menu buttons.
 */
public class AppMenuNavigationDrawerFragment extends TrackedSupportFragment implements AppMenuNavigationViewListener, Observer {

	private AppMenuNavigationViewInterface view;
	private MenuListener menuListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        try {
        	// Rethrowing with the activity's name makes a host that lacks MenuListener fail at
        	// attach time rather than on the first button tap.
        	this.menuListener = (MenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MenuListener");
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// The layout's root must implement AppMenuNavigationViewInterface or this cast throws;
		// attachToRoot is false because the fragment manager adds the returned view itself.
		this.view = (AppMenuNavigationViewInterface) inflater.inflate(R.layout.appmenu_navigationdrawer, container, false);
		this.view.setListener(this);
		return (View) this.view;
	}
	
	public void onViewCreated(View viewWeCreated,Bundle savedInstanceState) {
		super.onViewCreated(viewWeCreated, savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		User user = ObtetiaApplication.getInstance().getUserData().getUser();
		// Unregistering before the view is torn down stops later User notifications from writing
		// to a destroyed view.
		user.deleteObserver(this);				
		super.onDestroyView();
	}
	
	// AppMenuNavigationViewListener
	
	public void onOpenBrowse(){
		// Each menu callback forwards to the matching MenuListener method with true; what the flag
		// means is up to the listener.
		this.menuListener.browseButtonActionOnMenu(true);
	}
	
	public void onOpenSwapins(){
		this.menuListener.swapinsButtonActionOnMenu(true);
	}
	
	public void onOpenActivity(){
		this.menuListener.activityButtonActionOnMenu(true);
	}
	
	public void onOpenMyItems(){
		this.menuListener.myItemsButtonActionOnMenu(true);
	}
	
	public void onOpenSettings(){
		this.menuListener.settingsButtonActionOnMenu(true);
	}
	
	public void onOpenMenu(){
		this.menuListener.menuButtonActionOnMenu(true);
	}
	
	public void onShare(){
		EventTracker.track(EventTracker.Category.SHARE, "Share app", "From app menu");
		Misc.shareApp(getActivity(), this.getResources());
	}
	
	
	// Observer
	
	@Override
	public void update(Observable observable, Object data) {
		// Notifications whose argument is not an UpdateType are ignored, and the observable is
		// assumed to be a User.
		if (data instanceof User.UpdateType){
			User user = (User) observable;
			User.UpdateType updateType = (User.UpdateType) data;
			switch(updateType){
				case GLOBAL:
					this.view.setEmail(user.getEmail());
					this.view.setNumberOfItems(user.getItems().size());
					// True when the user has at least one swap-in, so an empty list gives false.
					this.view.setHasSwapIns(user.getSwapins().size() > 0);
					this.view.update();
					break;
				default:
					break;
			}
		}
	}
	
	public void addObservers(){
		User user = ObtetiaApplication.getInstance().getUserData().getUser();
		user.addObserver(this);		
		// The immediate GLOBAL update fills the drawer with current user data without waiting for
		// the next change notification.
		this.update(user, User.UpdateType.GLOBAL);
	}
}
