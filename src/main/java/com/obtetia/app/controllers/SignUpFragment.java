/*
 * Drives the email sign-up screen with the same shared-UserRegistration pattern. Email and
 * password edits from the view are stored in the registration object, the location is read from
 * it, and the view is refreshed through Observer updates while it exists. onSignUp validates the
 * stored values in a fixed order and, when all pass, creates the account through UserDAO.create; a
 * returned token goes to the host activity cast to SignUpListener. obtainLocationName turns the
 * stored GPS point into display text, and picking a location is handed to the host.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.analytics.TrackedFragment;
import com.obtetia.app.contracts.controllers.SignUpViewInterface;
import com.obtetia.app.contracts.views.SignUpListener;
import com.obtetia.app.contracts.views.SignUpViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.ValidatorHelper;
import com.obtetia.app.models.application.UserRegistration;
import com.obtetia.app.models.entities.AuthorizationToken;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.StringHandler;

import java.io.IOException;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SignUpFragment extends TrackedFragment implements SignUpViewListener, Observer {
	public static String TAG = "SignUpFragment";
	
	private SignUpViewInterface view;
	private SignUpListener signUpListener;
	
	/**
	 * Factory that attaches the bundle as fragment arguments, which the framework keeps when it
	 * recreates the fragment.
	 */
	public static SignUpFragment newInstance(Bundle argumentsBundle) {
		SignUpFragment fragment = new SignUpFragment();
		fragment.setArguments(argumentsBundle);
		
		return fragment;
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement SignUpListener, because the sign-up result,
			// location picking and terms clicks are sent to it.
			signUpListener = (SignUpListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SignUpInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("Lifecycle", "SignUpFragment: onCreateView");
		// The root element of signup_fragment must implement SignUpViewInterface, otherwise the
		// cast throws ClassCastException.
		view = (SignUpViewInterface) inflater.inflate(R.layout.signup_fragment,
				container, false);
		view.setListener(this);

		return (View) view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();	
		
		// Observers
		userInRegistration.addObserver(this);
		// An immediate GLOBAL update fills the new view from the registration's current values.
		update(userInRegistration, UserRegistration.UpdateType.GLOBAL);
	}
	
	@Override
	public void onDestroyView() {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		// Observers
		userInRegistration.deleteObserver(this);
		
		// The observer is removed before the view is destroyed, so update never touches a dead
		// view.
		super.onDestroyView();
	}
	
	@Override
	public void onSignUp() {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		String email = userInRegistration.getEmail();
		String password = userInRegistration.getPassword();
		GPS location = userInRegistration.getLocation();
		
		
		// Email and password must be non-null here, since isEmpty is called on them directly. Only
		// the first failing check shows a toast, and the request is sent only when all pass.
		if (email.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.emailEmpty_toaster_text_signUp), Toast.LENGTH_SHORT).show();
		}
		else if (!ValidatorHelper.emailIsValid(email)) {
			Toast.makeText(getActivity(), getString(R.string.emailInvalid_toaster_text_signUp), Toast.LENGTH_SHORT).show();
		}
		else if (password.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.passwordEmpty_toaster_text_signUp), Toast.LENGTH_SHORT).show();
		}
		else if (password.length() < 6) {
			Toast.makeText(getActivity(), getString(R.string.passwordShort_toaster_text_signUp), Toast.LENGTH_SHORT).show();
		}
		else if (location == null) {
			Toast.makeText(getActivity(), getString(R.string.locationEmpty_toaster_text_signUp), Toast.LENGTH_SHORT).show();
		}
		else {
			doSignUpConnection(email, password, location);
		}
	}

	@Override
	public void onLocation() {
		if (signUpListener != null) {
			signUpListener.locationOnSignUpClicked();
		}
	}

	@Override
	public void onTermsAndConditions() {
		if (signUpListener != null) {
			signUpListener.termsAndConditionsClicked();
		}
	}
	
	@Override
	public String obtainLocationName() {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration user = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		GPS gps = user.getLocation();
		
		String locationName = "";
		
		if (gps != null) {
			Geocoder geocoder = new Geocoder(getActivity());
			try {
				String locationCity = "";
				// Asks for at most one address. An IOException skips the area name, but the
				// coordinates are still appended below.
				List<Address> addresses = geocoder.getFromLocation(gps.getLatitude(), gps.getLongitude(), 1);
				
				if (addresses.size() > 0) {
					Address address = addresses.get(0);
					locationCity = address.getSubAdminArea();
					
					// A missing area name becomes "", and the trailing space is still added, so
					// the text then begins with a space before the parenthesis.
					if (locationCity == null || locationCity.isEmpty()) {
						locationCity = "";
					}
					
					locationCity += " ";
				}
				
				
				locationName = locationCity;
			} catch (IOException e) {
				
			}
			
			// The coordinates are appended whether or not geocoding produced a name.
			String latitudinal = StringHandler.convertCoordinateToSecondCoordinateWithFormat(gps.getLatitude());
			String longitudinal = StringHandler.convertCoordinateToSecondCoordinateWithFormat(gps.getLongitude());
			locationName += "(" + latitudinal + ", " + longitudinal + ")"; 
		}
		else {
			locationName = "";
		}
		
		return locationName;
	}

	@Override
	public void setEmail(String email) {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration usersInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		// Stored in the shared registration, so the value survives the view being recreated.
		usersInRegistration.setEmail(email);
	}
	
	@Override
	public void setPassword(String password) {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		userInRegistration.setPassword(password);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Observer from UserRegistration
		if (data instanceof UserRegistration.UpdateType) {
			UserRegistration userInRegistration = (UserRegistration) observable;
			UserRegistration.UpdateType updateType = (UserRegistration.UpdateType) data;

			switch (updateType) {
			case GLOBAL:
				view.setEmail(userInRegistration.getEmail());
				view.setPassword(userInRegistration.getPassword());
				view.setLocation(userInRegistration.getLocation());
				view.update();
				break;

			default:
				// Do nothing
				break;
			}
		}
	}
	
    private void doSignUpConnection(final String email, final String password, final GPS gps) {
    	view.setSigninUp(true);
    	
        UserDAO.create(email, password, gps, new Response.Listener<AuthorizationToken>() {
            @Override
            public void onResponse(AuthorizationToken response) {
                view.setSigninUp(false);
                
	            	// A null token shows the email-taken toast; a token is passed to the host with
	            	// the email.
	            	if (response != null) {
						signUpListener.signUp(email, response);
					}
					else {
						if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.emailTaken_toaster_text_signup), Toast.LENGTH_SHORT).show();
					}
                } 
            },
            
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
                	// An error clears the application's fetchingUser flag, lowers the busy
                	// indicator and reuses the sign-in connection-error text.
                	obtetiaApplication.getApplicationData().setFetchingUser(false);
                	
                	view.setSigninUp(false);
                	if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_signIn), Toast.LENGTH_SHORT).show();
                }
            }
        );
    }
}
