/*
 * Runs sign-in and sign-up inside an account-authenticator activity. It swaps help, sign form,
 * location and terms fragments in one root container, and those fragments call back through the
 * listener methods. A sign-in or sign-up that yields a token adds or updates an account in the
 * AccountManager. finishLogin then either starts LimboActivity or hands the token bundle back as
 * the authenticator result. The email and token saved by signUp survive configuration changes
 * through onRetainNonConfigurationInstance and are read later by updatedInfoSignUp and
 * skippedSignUpExtra. setScreenFeatures shows or hides two fake bar backgrounds and relies on
 * populateViewHolder having run first.
 */
package com.obtetia.app.controllers;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.contracts.controllers.ScreenFeaturesControllerActivity;
import com.obtetia.app.contracts.views.HelpFragmentListener;
import com.obtetia.app.contracts.views.SignInListener;
import com.obtetia.app.contracts.views.SignUpExtraListener;
import com.obtetia.app.contracts.views.SignUpListener;
import com.obtetia.app.contracts.views.SignUpLocationListener;
import com.obtetia.app.contracts.views.TermsAndConditionsListener;
import com.obtetia.app.models.SignInSocialNetworkType;
import com.obtetia.app.models.application.ApplicationData;
import com.obtetia.app.models.application.UserData;
import com.obtetia.app.models.entities.AuthorizationToken;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.utils.googlesimple.GoogleSimpler;

public class AuthenticatorActivity extends AccountAuthenticatorActivity implements ScreenFeaturesControllerActivity, SignInListener, SignUpListener, SignUpLocationListener, SignUpExtraListener, HelpFragmentListener, TermsAndConditionsListener {

	/**
	 * Extra keys read from the launching intent. ARG_ACCOUNT_TYPE only fills KEY_ACCOUNT_TYPE in
	 * result bundles, because createAccount uses its own fixed type.
	 */
	public final static String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
	public final static String ARG_AUTH_TYPE = "AUTH_TYPE";
	public final static String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
	public final static String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
	/**
	 * When true, finishLogin starts LimboActivity and returns no result to the caller.
	 */
	public final static String ARG_IS_TO_LAUNCH_LIMBO_ACTIVITY = "IS_TO_LAUNCH_MAIN_ACTIVITY";

	public static final String KEY_ERROR_MESSAGE = "ERR_MSG";

	/**
	 * Result-bundle key under which the refresh token is handed back next to the auth token.
	 */
	public final static String PARAM_USER_PASS = "USER_PASS";

	private AccountManager mAccountManager;

	/**
	 * Request code checked in onActivityResult. Only a RESULT_OK reply carrying it reaches
	 * finishLogin.
	 */
	private final int REQ_SIGNUP = 1;

	/**
	 * Token type passed to AccountManager.setAuthToken; it comes from ARG_AUTH_TYPE or falls back
	 * to the default set in onCreate.
	 */
	private String mAuthTokenType;
	
	private final String TAG = getClass().getSimpleName();
	
	// views stuff
	private ViewHolder viewHolder = new ViewHolder();
	
	/**
	 * Set by signUp and restored after a configuration change; skippedSignUpExtra uses it as the
	 * account name.
	 */
	private String email;
	/**
	 * Null until signUp runs or a retained value is restored; updatedInfoSignUp and
	 * skippedSignUpExtra show an error toast while it is null.
	 */
	private AuthorizationToken authorizationToken;
	
	// Facebook and Google+ account stuff
	private Permission[] permissions = new Permission[] {
		Permission.USER_LOCATION,
		Permission.EMAIL,
	};
	/**
	 * Built in onCreate after the static configuration is set; onActivityResult forwards results
	 * to it.
	 */
	private SimpleFacebook simpleFacebook;

	private GoogleSimpler googleSimpler;
	
	/**
	 * Caches the two fake bar background views for setScreenFeatures. It must run after
	 * setContentView, or the lookups have no layout to search.
	 */
	private void populateViewHolder() {
		final View rootView = findViewById(android.R.id.content).getRootView();
		viewHolder.putViewFromParent(rootView, R.id.fakeNavigationBarBackground_swappflowauthenticator);
		viewHolder.putViewFromParent(rootView, R.id.fakeStatusBarBackground_swappflowauthenticator);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AuthenticatorActivity", "onCreate");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_authactivity);

		populateViewHolder();
		
		mAccountManager = AccountManager.get(getBaseContext());

		getIntent().getStringExtra(ARG_ACCOUNT_NAME);
		mAuthTokenType = getIntent().getStringExtra(ARG_AUTH_TYPE);
		
		// With no ARG_AUTH_TYPE extra, a default is used, so setAuthToken is never given a null
		// type.
		if (mAuthTokenType == null) {
			mAuthTokenType = "Full access";
		}
		
		// A fresh creation replaces the application's user and application data with empty instances.
		final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();
		if (savedInstanceState == null) {
			obtetiaApplication.setUserData(new UserData());
			obtetiaApplication.setApplicationData(new ApplicationData());
		} else if (getLastNonConfigurationInstance() != null) {
			// Reads back the array built by onRetainNonConfigurationInstance in the same order:
			// index 0 is the email and index 1 is the token.
			final Object[] retained = (Object[]) getLastNonConfigurationInstance();
			email = (String) retained[0];
			authorizationToken = (AuthorizationToken) retained[1];
		}
		
		// Mode 0 is private. signIn and signUp also write userID into this same file.
		final SharedPreferences settings = getSharedPreferences("PrefsFile", 0);
		// Defaults to true, so the help screen appears only until the flag is written false below.
		boolean firstTimeInApp = settings.getBoolean("firstTimeInApp", true);
		
		// One transaction serves all three branches. On restore nothing is added, so the commit is
		// empty.
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		
		if (savedInstanceState != null) {
			// The restored fragment is kept. The help and the sign forms, the only fragments that
			// set the bars here, both ask for translucent bars.
			setScreenFeatures(true);
		} else if (firstTimeInApp) {
			// The flag is cleared before help is shown, so later launches open the sign-in form
			// even if help is never finished.
			final SharedPreferences.Editor settingsEditor = settings.edit();
			settingsEditor.putBoolean("firstTimeInApp", false);
			settingsEditor.commit();
			
			HelpFragment helpFragment = new HelpFragment();
			helpFragment.setFirst(true);
			// onBackPressed finds this fragment by the tag "HelpFragment".
			fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, helpFragment, "HelpFragment");
			
			// The bars are set from the fragment's own demand before the commit, so they match the
			// first screen.
			setScreenFeatures(helpFragment.getDemandedScreenFeatures());
		} else {
			// Sign In fragment
			SignFormsFragment signFormsFragment = SignFormsFragment.newInstance(SignFormsFragment.BOTTOMFRAGMENT_SIGNIN, null);
			fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, signFormsFragment, "SignFormsFragment");
			setScreenFeatures(signFormsFragment.getDemandedScreenFeatures());
		}
		
		fragmentTransaction.commit();
		
		// Registers the location and email permissions above with the library before the instance
		// is requested.
		final SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
		.setAppId("YOUR_FACEBOOK_APP_ID")
		.setNamespace("obtetia")
		.setPermissions(permissions)
		.build();
		SimpleFacebook.setConfiguration(configuration);
		simpleFacebook = SimpleFacebook.getInstance(this);

		googleSimpler = GoogleSimpler.getInstance(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Order matters: onCreate reads index 0 as the email and index 1 as the token, so both
		// sides must change together.
		return new Object[] { email, authorizationToken };
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply to REQ_SIGNUP finishes the login. Every other result, including
		// a cancelled sign-up, goes to super and to both social sign-in helpers.
		if (requestCode == REQ_SIGNUP && resultCode == RESULT_OK) {
			finishLogin(data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
			simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
			googleSimpler.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	/**
	 * The account type is always "com.obtetia", whatever ARG_ACCOUNT_TYPE holds. The refresh
	 * token is kept as the account password. The token must be non-null, because getExpiresIn() is
	 * dereferenced on both paths.
	 */
	private void createAccount(String accountName, AuthorizationToken authorizationToken) {
		Account account = new Account(accountName, "com.obtetia");

		// A new account gets the refresh token as its password and the expiry as user data, then
		// the auth token. For an existing account, only the token and password are replaced.
		if (getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
			Log.d("authdemo", TAG + "> finishLogin > addAccountExplicitly");
			String authTokenType = mAuthTokenType;
			String password = authorizationToken.getRefreshToken();
			Bundle userdata = new Bundle();
			// Account user data holds strings, so the expiry goes through toString; an expiry of
			// 3600 is stored as "3600".
			userdata.putString("EXPIRATION_TOKEN_PARAM", authorizationToken.getExpiresIn().toString());
			mAccountManager.addAccountExplicitly(account, password, userdata);
			mAccountManager.setAuthToken(account, authTokenType, authorizationToken.getAuthToken());
		} else {
			Log.d("authdemo", TAG + "> finishLogin > setPassword");

			Bundle userdata = new Bundle();
			userdata.putString("EXPIRATION_TOKEN_PARAM", authorizationToken.getExpiresIn().toString());
			mAccountManager.setAuthToken(account, mAuthTokenType, authorizationToken.getAuthToken());
			mAccountManager.setPassword(account, authorizationToken.getRefreshToken());
		}
	}
	
	/**
	 * Always ends this activity. The launching intent's flag decides between opening LimboActivity
	 * with no result and returning the given intent's extras.
	 */
	private void finishLogin(Intent intent) {

		Log.d("authdemo", TAG + "> finishLogin");

		if (getIntent().getBooleanExtra(ARG_IS_TO_LAUNCH_LIMBO_ACTIVITY, false)) {
			startActivity(new Intent(AuthenticatorActivity.this, LimboActivity.class));
			finish();
		} else {
			// setAccountAuthenticatorResult must come before finish, because
			// AccountAuthenticatorActivity delivers that bundle to the AccountManager caller when
			// it finishes.
			setAccountAuthenticatorResult(intent.getExtras());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Unwraps a fragment's demanded settings; a null translucency leaves the bars as they are.
	 */
	public void setScreenFeatures(ScreenFeaturesSettings screenFeaturesSettings) {
		setScreenFeatures(screenFeaturesSettings.getDemandTranslucency());
	}

	public void setScreenFeatures(Boolean demandTranslucency) {
		
		// Null means no demand, so nothing changes. On a supported device, a translucent demand
		// hides the fake backgrounds (INVISIBLE keeps their space), while an opaque demand shows
		// them over bars that stay translucent. On an unsupported device, both are removed with
		// GONE and the flags are cleared.
		if (demandTranslucency != null) {
			if (demandTranslucency && areTranslucentBarsSupported()) {
				viewHolder.get(R.id.fakeStatusBarBackground_swappflowauthenticator).setVisibility(View.INVISIBLE);
				viewHolder.get(R.id.fakeNavigationBarBackground_swappflowauthenticator).setVisibility(View.INVISIBLE);
				setStatusAndNavigationBarsTranslucentIfPossible();
			} else if (areTranslucentBarsSupported()) {
				viewHolder.get(R.id.fakeStatusBarBackground_swappflowauthenticator).setVisibility(View.VISIBLE);
				viewHolder.get(R.id.fakeNavigationBarBackground_swappflowauthenticator).setVisibility(View.VISIBLE);
				setStatusAndNavigationBarsTranslucentIfPossible();
			} else {
				viewHolder.get(R.id.fakeStatusBarBackground_swappflowauthenticator).setVisibility(View.GONE);
				viewHolder.get(R.id.fakeNavigationBarBackground_swappflowauthenticator).setVisibility(View.GONE);
				setStatusAndNavigationBarsNonTranslucent();
			}
		}
	}
	
	private void setStatusAndNavigationBarsTranslucentIfPossible() {
		
		// The platform bool is looked up by name. An id of 0 means it does not exist and nothing
		// is changed, the same test areTranslucentBarsSupported makes.
		int translucencyEnabledId = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");

		if (translucencyEnabledId != 0) {
			
			boolean translucentBarsSupported = getResources().getBoolean(translucencyEnabledId);
				
			if (translucentBarsSupported) {
				final Window window = getWindow();
				// Passing each flag as both value and mask sets that single bit and leaves the
				// other window flags alone.
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}
	
	private void setStatusAndNavigationBarsNonTranslucent() {
		// The bits are cleared on the attributes object and take effect only once setAttributes
		// writes it back.
		android.view.WindowManager.LayoutParams attrs = getWindow().getAttributes();
		
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		getWindow().setAttributes(attrs);
		// FLAG_LAYOUT_NO_LIMITS is cleared separately, so a window drawing under the bars returns
		// to normal layout.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	

	/**
	 * False unless the platform resource exists and is true. False sends setScreenFeatures to its
	 * GONE branch.
	 */
	@Override
	public boolean areTranslucentBarsSupported() {
		boolean translucentBarsSupported = false;
		int translucencyEnabledId = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
		if (translucencyEnabledId != 0) {
			translucentBarsSupported = getResources().getBoolean(translucencyEnabledId);
		}
		return translucentBarsSupported;
	}
	
	/**
	 * showInProgress and hideInProgress toggle the same overlay container, and GONE also removes
	 * it from layout.
	 */
	@Override
	public void showInProgress() {
		((FrameLayout) findViewById(R.id.progressBarContainer_frameLayout_swappflowauthenticator)).setVisibility(View.VISIBLE);
	}

	@Override
	public void hideInProgress() {
		((FrameLayout) findViewById(R.id.progressBarContainer_frameLayout_swappflowauthenticator)).setVisibility(View.GONE);
	}


	/**
	 * A null token shows an error toast and stays on the form. The empty preference edit is still
	 * committed. A non-null token stores the user id, creates or updates the account and returns
	 * its fields with the auth token, refresh token and expiry.
	 */
	@Override
	public void signIn(String email, AuthorizationToken authorizationToken) {

		// Used only in the result bundle; the account itself is created with a fixed type.
		String accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);

		final SharedPreferences settings = getSharedPreferences("PrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		if (authorizationToken != null) {
			editor.putLong("userID", authorizationToken.getUserId());
		}
		editor.commit();
		
		Bundle data = new Bundle();
		if (authorizationToken != null) {

			createAccount(email, authorizationToken);
			
			data.putString(AccountManager.KEY_ACCOUNT_NAME, email);
			data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
			data.putString(AccountManager.KEY_AUTHTOKEN, authorizationToken.getAuthToken());
			data.putString(PARAM_USER_PASS, authorizationToken.getRefreshToken());
			data.putString("EXPIRATION_TOKEN_PARAM", authorizationToken.getExpiresIn().toString());
			
			final Intent intent = new Intent();
			intent.putExtras(data);
			finishLogin(intent);
		} else {
			Toast.makeText(getBaseContext(), "ERROR", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Back-stacked, so Back from the sign-up form returns to sign-in.
	 */
	@Override
	public void signUpButtonActionOnSignIn() {

		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		final SignFormsFragment signFormsFragment = SignFormsFragment.newInstance(SignFormsFragment.BOTTOMFRAGMENT_SIGNUP, null);
		fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, signFormsFragment, "SignFormsFragment");
		
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Passes the social-network id, email and network type to the location step, back-stacked like
	 * the other forms.
	 */
	@Override
	public void signUpSocialNetworkButtonOnSignIn(String socialNetworkId, String email, SignInSocialNetworkType signInSocialNetworkType) {		 
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		SignUpSocialNetworkLocationFragment signUpSocialNetworkLocationFragment = SignUpSocialNetworkLocationFragment.newInstance(socialNetworkId, email, signInSocialNetworkType);
		fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, signUpSocialNetworkLocationFragment, "signUpSocialNetworkLocationFragment");
		
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	private void setDistanceUnitAccordinglyToLocation() {
	}

	@Override
	public void recoverPasswordButtonActionOnSignIn(final View view) {
		Log.d(TAG, "recoverPasswordButtonActionOnSignIn");
	}

	/**
	 * The account is named by the user's email, but the token is the one signUp stored or a
	 * retained one. If neither exists, an error toast is shown. user must be non-null once a token
	 * exists.
	 */
	@Override
	public void updatedInfoSignUp(User user) {
		String accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);
		Bundle data = new Bundle();
		if (authorizationToken != null) {
			data.putString(AccountManager.KEY_ACCOUNT_NAME, user.getEmail());
			data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
			data.putString(AccountManager.KEY_AUTHTOKEN, authorizationToken.getAuthToken());
			data.putString(PARAM_USER_PASS, authorizationToken.getRefreshToken());
			data.putString("EXPIRATION_TOKEN_PARAM", authorizationToken.getExpiresIn().toString());
			
			final Intent intent = new Intent();
			intent.putExtras(data);
			finishLogin(intent);
		} else {
			Toast.makeText(getBaseContext(), "ERROR", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Uses both values saved by signUp. Unlike signIn and updatedInfoSignUp, this bundle carries
	 * no expiry entry.
	 */
	@Override
	public void skippedSignUpExtra() {
		String accountType = getIntent().getStringExtra(ARG_ACCOUNT_TYPE);
		Bundle data = new Bundle();
		if (authorizationToken != null) {
			data.putString(AccountManager.KEY_ACCOUNT_NAME, email);
			data.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
			data.putString(AccountManager.KEY_AUTHTOKEN, authorizationToken.getAuthToken());
			data.putString(PARAM_USER_PASS, authorizationToken.getRefreshToken());

			final Intent intent = new Intent();
			intent.putExtras(data);
			finishLogin(intent);
		} else {
			Toast.makeText(getBaseContext(), "ERROR", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The pair is stored first so the sign-up-extra callbacks and retained state can reach it. The
	 * token is dereferenced without a null check, so callers must pass one. The account is created
	 * before the extra form opens, so it exists even if that step is skipped.
	 */
	@Override
	public void signUp(String email, AuthorizationToken authorizationToken) {
		
		this.email = email;
		this.authorizationToken = authorizationToken;
		
		createAccount(email, authorizationToken);
		
		final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();
		// A fresh UserData is installed before getUserData().getUser() is used below to set the
		// id.
		obtetiaApplication.setUserData(new UserData());
		
		final SharedPreferences settings = getSharedPreferences("PrefsFile", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("userID", authorizationToken.getUserId());
		editor.commit();
		
		obtetiaApplication.getUserData().getUser().setUserId(authorizationToken.getUserId());
		
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		final SignFormsFragment signFormsFragment = SignFormsFragment.newInstance(SignFormsFragment.BOTTOMFRAGMENT_SIGNUPEXTRA, null);
		fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, signFormsFragment, "SignFormsFragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Back-stacked. setLocationButtonClickedOnSignUp leaves it by calling onBackPressed.
	 */
	@Override
	public void locationOnSignUpClicked() {

		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		final SignUpLocationFragment signUpLocationFragment = new SignUpLocationFragment();
		fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, signUpLocationFragment, "SignUpLocationFragment");
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	@Override
	public void termsAndConditionsClicked() {
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		final TermsAndConditionsFragment termsAndConditionsFragment = new TermsAndConditionsFragment();
		fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, termsAndConditionsFragment, TermsAndConditionsFragment.TAG);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}
	
	/**
	 * Pops the location fragment through onBackPressed, which intercepts only while help is
	 * visible.
	 */
	@Override
	public void setLocationButtonClickedOnSignUp() {
		onBackPressed();
	}

	/**
	 * Replaces help with sign-in and does not add to the back stack, so Back from sign-in then
	 * leaves the activity. It also reapplies the form's bar demand.
	 */
	@Override
	public void onDismiss() {
		final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		final SignFormsFragment signFormsFragment = SignFormsFragment.newInstance(SignFormsFragment.BOTTOMFRAGMENT_SIGNIN, null);
		fragmentTransaction.replace(R.id.rootContainer_frameLayout_swappflowauthenticator, signFormsFragment, "SignFormsFragment");
		setScreenFeatures(signFormsFragment.getDemandedScreenFeatures());
		fragmentTransaction.commit();
	}

	/**
	 * Back on the visible help screen opens sign-in instead of closing. Otherwise the default pops
	 * the back stack or finishes.
	 */
	@Override
	public void onBackPressed() {
		final Fragment helpFragment = getFragmentManager().findFragmentByTag("HelpFragment");
		if (helpFragment != null && helpFragment.isVisible()) {
			onDismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void leaveTermsAndConditions() {
		onBackPressed();
	}
}
