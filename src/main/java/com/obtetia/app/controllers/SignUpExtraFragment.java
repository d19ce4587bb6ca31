/*
 * Drives the optional extra-profile step after sign-up. Date of birth, gender and phone number
 * typed in the view are written to the shared UserRegistration held by ObtetiaApplication, and the
 * view is refreshed from that object through java.util.Observer. The fragment registers as an
 * observer in onViewCreated and removes itself in onDestroyView, so updates reach it only while
 * its view exists. On submit, onUpdateInformation validates the stored values and, if both checks
 * pass, sends them with the signed-in user's id through UserDAO.update. The updated User, or a
 * skip, is reported to the host activity cast to SignUpExtraListener.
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
import com.obtetia.app.analytics.TrackedFragment;
import com.obtetia.app.contracts.controllers.SignUpExtraViewInterface;
import com.obtetia.app.contracts.views.SignUpExtraListener;
import com.obtetia.app.contracts.views.SignUpExtraViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.ValidatorHelper;
import com.obtetia.app.models.application.UserRegistration;
import com.obtetia.app.models.entities.Gender;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public class SignUpExtraFragment extends TrackedFragment implements SignUpExtraViewListener, Observer {
	public static final String TAG = "SignUpExtraFragment";
	
	private SignUpExtraViewInterface view;

	private SignUpExtraListener signUpExtraListener;
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement SignUpExtraListener, because the update result,
			// skip and terms clicks are sent to it.
			signUpExtraListener = (SignUpExtraListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SignUpExtraInterface");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d("Lifecycle", "SignUpExtraFragment: onCreateView");
		// The root element of signupextra_fragment must implement SignUpExtraViewInterface,
		// otherwise the cast throws ClassCastException.
		view = (SignUpExtraViewInterface) inflater.inflate(R.layout.signupextra_fragment,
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
		// An immediate GLOBAL update copies the current registration values into the freshly
		// inflated view instead of waiting for the next change notification.
		update(userInRegistration, UserRegistration.UpdateType.GLOBAL);
	}
	
	@Override
	public void onDestroyView() {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		// Observers
		userInRegistration.deleteObserver(this);
		
		// The observer is removed before the view is torn down, so update never writes to a
		// destroyed view.
		super.onDestroyView();
	}
	
	@Override
	public void setDateOfBirth(String dateOfBirth) {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		// Edits are kept in the shared registration object rather than in the fragment, which is
		// why onViewCreated can refill a recreated view.
		userInRegistration.setDateOfBirth(dateOfBirth);
	}

	@Override
	public void setGender(Gender gender) {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		userInRegistration.setGender(gender);
	}
	
	@Override
	public void setPhoneNumber(String phoneNumber) {
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		userInRegistration.setPhoneNumber(phoneNumber);
	}

	@Override
	public void onUpdateInformation() {
		// Both checks below always run, so two toasts can show; either failure blocks the request.
		boolean errorOccured = false;
		
		ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		UserRegistration userInRegistration = obtetiaApplication.getApplicationData().getUserInRegistration();
		
		String dateOfBirth = userInRegistration.getDateOfBirth();
		Gender gender = userInRegistration.getGender();
		String telephoneNumber = userInRegistration.getPhoneNumber();
		
		// The phone number is optional: null or empty skips validation and is sent as is.
		if (telephoneNumber != null && !telephoneNumber.isEmpty() && !ValidatorHelper.phoneIsValid(telephoneNumber)) {
			errorOccured = true;
			Toast.makeText(getActivity(), getString(R.string.phoneNumberInvalid_toaster_text_signUpExtra), Toast.LENGTH_SHORT).show();
		}
		
		if (dateOfBirth != null && !dateOfBirth.isEmpty()) {
			// Expects yyyy-MM-dd. A string for today parses to midnight, which is before the
			// current instant and so passes; any later day is rejected.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			
			try {
				Date dateOfBirthDate = sdf.parse(dateOfBirth);
			    Date todaysDate = new Date();
			    

				if (!dateOfBirthDate.before(todaysDate)) {
					errorOccured = true;
					Toast.makeText(getActivity(), getString(R.string.dateOfBirthInvalid_toaster_text_signUpExtra), Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				// An unparsable date is only logged and does not set errorOccured, so the request
				// goes ahead with the raw string.
				e.printStackTrace();
			} 
		}
		
		if (!errorOccured) {
			// A null gender becomes "", which doSignUpExtraConnection turns back into null.
			String genderString = (gender == null ? "" : gender.toString());
			// Needs a signed-in user in the application's user data, because the update is
			// addressed by that user's id.
			long userId = ObtetiaApplication.getInstance().getUserData().getUser().getUserId();
			doSignUpExtraConnection(userId, dateOfBirth, genderString, telephoneNumber);
		}
	}

	@Override
	public void onSkipUpdateInformation() {
		// Skipping sends no request and goes straight to the host.
		signUpExtraListener.skippedSignUpExtra();
	}

	@Override
	public void onTermsAndConditions() {
		if (signUpExtraListener != null) {
			signUpExtraListener.termsAndConditionsClicked();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observer from UserRegistration
		if (data instanceof UserRegistration.UpdateType) {
			UserRegistration userInRegistration = (UserRegistration) observable;
			UserRegistration.UpdateType updateType = (UserRegistration.UpdateType) data;

			switch (updateType) {
			case GLOBAL:
				view.setDateOfBirth(userInRegistration.getDateOfBirth());
				view.setGender(userInRegistration.getGender());
				view.setPhoneNumber(userInRegistration.getPhoneNumber());
				view.update();
				break;

			default:
				// Do nothing
				break;
			}
		}
	}
	
    private void doSignUpExtraConnection(final long userId, final String dateOfBirth, final String gender, final String phoneNumber) {
    	view.setUpdatingInformation(true);
    	
        UserDAO userDAO = new UserDAO(this.getActivity());
        
        User updateUser = new com.obtetia.app.models.entities.User();
        updateUser.setDateOfBirth(dateOfBirth);
        // Gender.valueOf matches constant names, so this reverses the toString in
        // onUpdateInformation only while Gender's toString returns the constant name.
        updateUser.setGender(gender.equals("") ? null : Gender.valueOf(gender));
        updateUser.setPhoneNumber(phoneNumber);
        
        userDAO.update(userId, updateUser, User.UpdateType.GLOBAL, new Response.Listener<User>() {
                @Override
                public void onResponse(User response) {
                	view.setUpdatingInformation(false);
                	
					// A null response only lowers the busy flag, with no message.
					if (response != null) {
						signUpExtraListener.updatedInfoSignUp(response);
					}
                } 
            },
            
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
                	// An error also clears the application's fetchingUser flag before lowering the
                	// busy indicator.
                	obtetiaApplication.getApplicationData().setFetchingUser(false);
                	
                	view.setUpdatingInformation(false);
                }
            }
        );
    }
}
