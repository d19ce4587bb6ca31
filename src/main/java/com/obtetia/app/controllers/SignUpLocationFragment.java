/*
 * A screen fragment that inflates a location view and becomes that view's listener. When the view
 * reports coordinates, it writes them into the application's in-progress user registration and
 * then tells the host activity. As an Observer, a GLOBAL update from a UserRegistration pushes
 * that registration's location back into the view. The host activity must implement
 * SignUpLocationListener, and the reference to it is dropped on detach.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.controllers.SignUpLocationViewInterface;
import com.obtetia.app.contracts.views.SignUpLocationListener;
import com.obtetia.app.contracts.views.SignUpLocationViewListener;
import com.obtetia.app.models.application.UserRegistration;
import com.obtetia.app.utils.ScreenFeaturesSettings;

import java.util.Observable;
import java.util.Observer;

/**
 * Responsibilities:
 * - Ask user to set location
 * 
 */
public class SignUpLocationFragment extends Fragment implements SignUpLocationViewListener, Observer, ScreenFeaturesDemander {
	
	public static final String TAG="SignUpLocationFragment";
	//view variables
	private SignUpLocationViewInterface view;
	
	//listener
	private SignUpLocationListener signUpLocationListener;
	
    @Override
    public void onAttach(Activity activity) {
    	
    	super.onAttach(activity);
    	
        try {
        	
        	// The cast fails at attach time when the host activity does not implement the
        	// listener, rather than later during a callback.
        	signUpLocationListener = (SignUpLocationListener)activity;
        
        } catch (ClassCastException e) {
        
        	throw new ClassCastException(activity.toString()+" must implement LocationSignUpInterface");
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    
    	super.onActivityCreated(savedInstanceState);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//initialize view
		view = (SignUpLocationViewInterface)inflater.inflate(R.layout.signuplocation_fragment, container, false);
		// Registering this fragment means the view's location callbacks arrive in onLocation
		// below.
		view.setListener(this);
		
		// The layout's root view must implement SignUpLocationViewInterface and also be a View,
		// because it is cast both ways.
		return (View)view;
	}
	
	
    @Override
    public void onDetach() {
        
    	super.onDetach();
    	// Dropping the reference stops the fragment from holding on to the activity after detach.
    	signUpLocationListener = null;
    }
    
    @Override
    public void onLocation(double latitude, double longitude) {
    	
    	// The registration is shared application-wide, and the location is stored there before the
    	// activity is told that the button was clicked.
    	UserRegistration userRegistration = ObtetiaApplication.getInstance().getApplicationData().getUserInRegistration();
    	userRegistration.setLocation(latitude, longitude);
    	signUpLocationListener.setLocationButtonClickedOnSignUp();
    }
    
    @Override
    public void update(Observable observable, Object object) {
    
    	// Notifications whose argument is not an UpdateType are ignored.
    	if (object instanceof UserRegistration.UpdateType) {
    		
    		// This cast assumes that any observable sending an UpdateType is a UserRegistration.
    		UserRegistration userRegistration = (UserRegistration)observable;
    		UserRegistration.UpdateType updateType = (UserRegistration.UpdateType)object;
    		
    		switch (updateType){
    		
    		case GLOBAL:
    			
    			// Only a GLOBAL update refreshes the view; every other type falls through to the
    			// default case and is ignored.
    			view.setLocation(userRegistration.getLocation());
    			view.update();
    			
    			break;
    			
    		default:
    			
    			break;
    		}
    	}
    }

	@Override
	public ScreenFeaturesSettings getDemandedScreenFeatures() {

		return new ScreenFeaturesSettings(true, false, false, false);
	}
}
