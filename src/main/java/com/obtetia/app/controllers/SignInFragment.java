/*
 * Drives the sign-in screen. The inflated layout reports user actions through the
 * SignInViewListener callbacks, and this fragment validates input, runs the network calls and
 * hands results to the host activity, which onAttach casts to SignInListener. Email/password,
 * Facebook and Google+ sign-in each end in a server request that is sent only from the success
 * callback of UserDAO.mandatoryVersion. The social flows first get an id and an email from their
 * provider and then meet in doSignInSocialNetworkConnection. The view's signing-in flag is raised
 * before a request and lowered in the server callbacks that end each flow, while forgot-password
 * uses its own recovering flag.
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
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.obtetia.app.R;
import com.obtetia.app.analytics.EventTracker;
import com.obtetia.app.analytics.TrackedFragment;
import com.obtetia.app.contracts.controllers.SignInViewInterface;
import com.obtetia.app.contracts.views.SignInListener;
import com.obtetia.app.contracts.views.SignInViewListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.SignInSocialNetworkType;
import com.obtetia.app.models.ValidatorHelper;
import com.obtetia.app.models.entities.AuthorizationToken;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.googlesimple.GoogleSimpler;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends TrackedFragment implements SignInViewListener {
	public static String TAG = "SignInFragment";
	/**
	 * Assigned in onCreateView and used by the request callbacks to switch the view's busy
	 * indicators on and off.
	 */
	private SignInViewInterface view;
	private SignInListener signInListener;
	private SimpleFacebook simpleFacebook;
	private GoogleSimpler googleSimpler;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement SignInListener, because sign-in results and the
			// move to sign-up are delivered to it.
			signInListener = (SignInListener) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name so a wrong host fails at attach time rather than
			// at the first callback.
			throw new ClassCastException(activity.toString() + " must implement SignInInterface");
		}
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        simpleFacebook = SimpleFacebook.getInstance();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Lifecycle", "SignInFragment: onCreateView");
		// The root element of signin_fragment must be a view class implementing
		// SignInViewInterface, otherwise this cast throws ClassCastException.
		view = (SignInViewInterface) inflater.inflate(R.layout.signin_fragment, container, false);
		// Registers this fragment as the receiver of the view's button callbacks (onSignIn,
		// onFacebookSignIn and the rest).
		view.setListener(this);
		
		return (View) view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        simpleFacebook = SimpleFacebook.getInstance();
        // googleSimpler is assigned only here, so onGooglePlusSignIn needs the fragment to have
        // been resumed first; the Facebook instance is fetched again here as well as in onCreate.
        googleSimpler = GoogleSimpler.getInstance();
    }
	
	@Override
	public void onSignIn(final String email, final String password) {
		// Tracked before validation, so rejected attempts are counted too.
		EventTracker.track(EventTracker.Category.SIGN_INUP, "Normal sign in", "");
		
		// Checks run in order and only the first failure shows a toast, so an empty email with an
		// empty password shows just the empty-email message. No request is sent unless all three
		// pass.
		if (email.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.emailEmpty_toaster_text_signIn), Toast.LENGTH_SHORT).show();
		}
		else if (!ValidatorHelper.emailIsValid(email)) {
			Toast.makeText(getActivity(), getString(R.string.emailInvalid_toaster_text_signIn), Toast.LENGTH_SHORT).show();
		}
		else if (password.isEmpty()) {
			Toast.makeText(getActivity(), getString(R.string.passwordEmpty_toaster_text_signIn), Toast.LENGTH_SHORT).show();
		}
		else {
			doSignInConnection(email, password);
		}
	}

	@Override
	public void onFacebookSignIn() {
		EventTracker.track(EventTracker.Category.SIGN_INUP, "Facebook sign in", "");
		
	    // Only onLogin carries the flow forward; failure, exception and progress are merely
	    // logged, and a refused permission does nothing.
	    OnLoginListener onLoginListener = new OnLoginListener() {

	            @Override
	            public void onFail(String reason) {
	                Log.w(TAG, "Failed to login: "+ reason);
	            }

	            @Override
	            public void onException(Throwable throwable) {
	                Log.e(TAG, "Bad thing happened", throwable);
	            }

	            @Override
	            public void onThinking() {
	            	Log.d(TAG, "Thinking...");
	            }

	            @Override
	            public void onLogin() {
	            	Log.d(TAG, "Logged in");
	            	// Only the id, location and email fields are requested from the profile.
	            	Profile.Properties properties = new Profile.Properties.Builder().add("id").add("location").add("email").build();
	            	
	            	OnProfileListener onProfileListener = new OnProfileListener() {

	                    @Override
	                    public void onComplete(Profile profile) {
	        				// The profile id becomes the social-network id and the profile email
	        				// becomes the account email.
	        				doSignInSocialNetworkConnection(profile.getId(), profile.getEmail(), SignInSocialNetworkType.FACEBOOK);
	                    }
	                };
	                
	                simpleFacebook.getProfile(properties, onProfileListener);

	            }

	            @Override
	            public void onNotAcceptingPermissions(Permission.Type type) {
	            	
	            }
	        };
	        
        // Starts the provider login; the outcome comes back through the listener built above.
        simpleFacebook.login(onLoginListener);
	}
	
	@Override
	public void onGooglePlusSignIn() {
		EventTracker.track(EventTracker.Category.SIGN_INUP, "GooglePlus sign in", "");
		
	    // Fully qualified because the simple name clashes with the imported SimpleFacebook
	    // OnLoginListener.
	    com.obtetia.app.utils.googlesimple.listeners.OnLoginListener onLoginListener = new com.obtetia.app.utils.googlesimple.listeners.OnLoginListener() {

	            @Override
	            public void onFail(String reason) {
	            	// Lowers the busy flag raised before the login call.
	            	view.setSigninIn(false);
	            }

	            @Override
	            public void onException(Throwable throwable) {
	            	
	            }

	            @Override
	            public void onThinking() {

	            }

	            @Override
	            public void onLogin(String account, String id) {
	            	// Lowered here and raised again at once by doSignInSocialNetworkConnection.
	            	view.setSigninIn(false);
	            	
    				// The account string returned by the provider is passed as the email.
    				doSignInSocialNetworkConnection(id, account, SignInSocialNetworkType.GOOGLEPLUS);
	            }
	        };
	        
	    // Raised before login so the view shows busy while the provider prompt is open.
	    view.setSigninIn(true);
        googleSimpler.login(onLoginListener);
    }
	
	@Override
	public void onSignUp() {
		EventTracker.track(EventTracker.Category.SIGN_INUP, "Sign up", "");

		signInListener.signUpButtonActionOnSignIn();
	}
	
	@Override
	public void onForgotPassword(String email) {
		doForgotPasswordConnection(email);
	}
	
    private void doSignInConnection(final String email, final String password) {
    	view.setSigninIn(true);
        
    	// The instance is needed only for mandatoryVersion; signin itself is a static call.
    	final UserDAO userDAO = new UserDAO(getActivity());
    	
    	// The sign-in request is nested in this success callback, so it is sent only after
    	// mandatoryVersion succeeds; the JSON it returns is not read.
    	userDAO.mandatoryVersion(getFragmentManager(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UserDAO.signin(email, password, new Response.Listener<AuthorizationToken>() {
                    @Override
                    public void onResponse(AuthorizationToken response) {
                    	view.setSigninIn(false);
                    	
                    	// A null token means the server rejected the credentials, which gives the
                    	// invalid-credentials toast. A token is passed to the host with the email.
                    	if (response != null) {
    						signInListener.signIn(email, response);
    					}
    					else {
    						// The reply can arrive after the fragment is detached, and getString
    						// would then throw IllegalStateException, hence the getActivity check.
    						if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.invalidCredentials_toaster_text_signIn), Toast.LENGTH_SHORT).show();
    					}
                    } 
                },
                new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	view.setSigninIn(false);
                    // A transport or server error gives the connection-error toast, distinct from
                    // rejected credentials.
                    if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_signIn), Toast.LENGTH_SHORT).show();
                } 
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// A failed mandatoryVersion only lowers the flag; no toast is shown here.
            	view.setSigninIn(false);
            }
        });
    }
    
    private void doSignInSocialNetworkConnection(final String socialNetworkId, final String email, final SignInSocialNetworkType socialNetworkType) {
    	view.setSigninIn(true);
    	
    	final UserDAO userDAO = new UserDAO(getActivity());
    	
    	userDAO.mandatoryVersion(getFragmentManager(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UserDAO.signinBySocialNetwork(socialNetworkId, email, socialNetworkType, new Response.Listener<AuthorizationToken>() {
                    @Override
                    public void onResponse(AuthorizationToken response) {
                    	view.setSigninIn(false);
                    	
                    	// A token signs the user in with the email taken from the provider.
                    	if (response != null) {
    						signInListener.signIn(email, response);
    					}
    					else {
    						// No account for this social network yet: continue with sign up
    						signInListener.signUpSocialNetworkButtonOnSignIn(socialNetworkId, email, socialNetworkType);
    					}
                    } 
                },
                new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                	// Server errors here only lower the flag, with no message.
                	view.setSigninIn(false);
                } 
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	view.setSigninIn(false);
            }
        });
    }
    
    private void doForgotPasswordConnection(final String email) {
    	// A separate flag from signing-in, so the view can show password recovery on its own.
    	view.setRecoveringPassword(true);
    	
    	UserDAO.forgotPassword(email, new Response.Listener<JSONObject>() { 
     	    @Override 
     	    public void onResponse(JSONObject response) { 
     	    	Log.d(TAG, response.toString());
     	    	
     	    	view.setRecoveringPassword(false);
     	    	
     	    	try {
     	    		// Reads a boolean "response" field: true shows the email-sent toast, false the
     	    		// not-sent toast. A missing or non-boolean field throws JSONException, which
     	    		// is caught with no toast; the flag has already been lowered above.
     	    		boolean successfullySent = response.getBoolean("response");
     	    		
     	    		if (successfullySent) {
     	    			if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.emailSentForgotPassword_toaster_text_recoverPassword), Toast.LENGTH_SHORT).show();
     	    		}
     	    		else {
         	    		if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.emailNotSentForgotPassword_toaster_text_recoverPassword), Toast.LENGTH_SHORT).show();
     	    		}
     	    		
     	    	} catch (JSONException e) {
				}
     	    } 
     	}, 
     	    new Response.ErrorListener() { 
     	        @Override 
     	        public void onErrorResponse(VolleyError error) { 
     	        	view.setRecoveringPassword(false);
     	        	
     					// Reuses the sign-in connection-error text.
     					if (getActivity() != null) Toast.makeText(getActivity(), getString(R.string.connectionError_toaster_text_signIn), Toast.LENGTH_SHORT).show();
     	        }
     	    });
    }
}
