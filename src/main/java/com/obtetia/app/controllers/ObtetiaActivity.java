/*
 * Hosts every main screen of the app in one container and switches between them with fragment
 * transactions, while keeping the user's data, the flow bar and the push registration in step.
 * Each fragment swap pushes that fragment's screen-feature settings onto a stack that mirrors the
 * fragment back stack, and Back pops both together. The shared UserData and User objects are
 * observed from onResume to onPause; their notifications recompute the flow value or start a clue
 * upload. State moves through SharedPreferences, a per-user serialized file written in onStop, and
 * the instance-state Bundle used on recreation. onCreate must fill the view cache before any
 * flow-bar or screen-feature call, because those read views only through it.
 */
package com.obtetia.app.controllers;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.notifications.NotificationsManager;
import com.obtetia.app.R;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.contracts.controllers.ScreenFeaturesControllerActivity;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.AddItemListener;
import com.obtetia.app.contracts.views.BrowseOpportunitiesListener;
import com.obtetia.app.contracts.views.ItemDetailsListener;
import com.obtetia.app.contracts.views.MenuListener;
import com.obtetia.app.contracts.views.MyActivityListener;
import com.obtetia.app.contracts.views.MyItemsListener;
import com.obtetia.app.contracts.views.SwapinsListener;
import com.obtetia.app.daos.OpportunityJSONBuilder;
import com.obtetia.app.daos.OpportunityPlain;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.application.ApplicationData;
import com.obtetia.app.models.application.ObtetiaDataBag;
import com.obtetia.app.models.application.UserData;
import com.obtetia.app.models.entities.ActivityEntry;
import com.obtetia.app.models.entities.Clue;
import com.obtetia.app.models.entities.DistanceUnit;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.models.entities.Item;
import com.obtetia.app.models.entities.Opportunity;
import com.obtetia.app.models.entities.SeeItemDetailsClue;
import com.obtetia.app.models.entities.User;
import com.obtetia.app.notifications.NotificationsListener;
import com.obtetia.app.services.EngagementNotificationAlarmSetterService;
import com.obtetia.app.utils.Installation;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.CustomAlertDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single listener for the menu, item, activity, browse, details and swap screens, so
 * every navigation request from those screens arrives here and is turned into a fragment
 * transaction.
 */
public class ObtetiaActivity extends ActionBarActivity implements OnAccountsUpdateListener, //implements onAccountsUpdateListener because of demand of getting closed if the user is removed from authenticator while using the App.
		ScreenFeaturesControllerActivity, MenuListener, MyItemsListener, AddItemListener, MyActivityListener, BrowseOpportunitiesListener,
		ItemDetailsListener, SwapinsListener, Observer {
	/**
	 * Used as the log tag, also prefixed to lifecycle messages logged under the "Lifecycle" tag.
	 */
	public static String TAG = "ObtetiaActivity";
	/**
	 * The four ARG_ keys name the Bundle entries written by saveState and read back by loadState.
	 */
	final static public String ARG_USERDATA = "userData";
	final static public String ARG_APPLICATIONDATA = "applicationData";
	final static public String ARG_LASTSCREENSETTINGS = "lastScreenSettings";
	final static public String ARG_SCREENSETTINGSSTACK = "screenSettingsStack";
	/**
	 * Mirrors the screens on screen: replaceMainFragment and addMainFragment push onto it,
	 * onBackPressed pops it, and its last element is the settings currently in force.
	 */
	private ArrayList<ScreenFeaturesSettings> screenFeaturesSettingsStack;
	/**
	 * Last settings applied by setScreenFeatures(ScreenFeaturesSettings); saved in the Bundle so a
	 * recreated activity can apply them straight away in onCreate.
	 */
	private ScreenFeaturesSettings lastScreenFeaturesSettings;
	/**
	 * Belongs to this activity instance. populateViewHolder fills it in onCreate.
	 */
	private ViewHolder viewHolder = new ViewHolder();
	/**
	 * Holds the last value drawn by setFlowBarLevel, including each intermediate frame of an
	 * animation.
	 */
	private double previousFlow;
	private double flow; //this variable its used for storing the User's flow sent back by the server and the temporary offset used in the flow update of the user.
	/**
	 * Stays null until setToolbarBasicElements builds it, which is why the drawer-related
	 * overrides check it before use.
	 */
	private ActionBarDrawerToggle drawerToggle;
	/**
	 * Request code for the settings screen; onActivityResult acts only on results that carry this
	 * code.
	 */
	private final int REQ_SETTINGS = 1;
	/**
	 * Opportunity id taken from a deep link whose path is "gop/<id>"; when it is set, onCreate
	 * fetches that opportunity before showing any screen.
	 */
	private String givenOpportunityId;
	/**
	 * Request code handed to the Play Services error dialog shown by checkPlayServices.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * Monitor for storeDataToPersist, so two callers cannot write the per-user file at the same
	 * time.
	 */
	private final Object lockStoreData = new Object();
	/**
	 * Set by onScreen and cleared by offScreen; isUserConsultingDetails reports it.
	 */
	private boolean consultingDetails;
	/**
	 * Assigned in onCreate and used to find, watch and remove accounts of type "com.obtetia".
	 */
	private AccountManager accountManager;

	/**
	 * Caches the views later reached through viewHolder.get. It must run after setContentView,
	 * since it searches the inflated hierarchy from the window's root view.
	 */
	private void populateViewHolder() {
		final View rootContainerView = findViewById(android.R.id.content).getRootView();
		viewHolder.putViewFromParent(rootContainerView, R.id.applicationMenu_drawerLayout);
		viewHolder.putViewFromParent(rootContainerView, R.id.flowValue_textView_obtetia);
		viewHolder.putViewFromParent(rootContainerView, R.id.flowBarCap_imageView_obtetia);
		viewHolder.putViewFromParent(rootContainerView, R.id.flowBar_imageView_obtetia);
		viewHolder.putViewFromParent(rootContainerView, R.id.flowBarContainer_linearLayout_obtetia);
		viewHolder.putViewFromParent(rootContainerView, R.id.aboveFlowBarContainer_linearLayout_obtetia);
		viewHolder.putViewFromParent(rootContainerView, R.id.fakeNavigationBarBackground);
		viewHolder.putViewFromParent(rootContainerView, R.id.fakeStatusBarBackground);
	}

	/**
	 * Handles only the settings result. When the result carries the logout extra and an account of
	 * type "com.obtetia" exists, it clears the stored user id, removes the first such account and
	 * closes the activity with RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_SETTINGS && data != null) {
			if(data.getStringExtra("ARG_SETTINGS_RESULT_LOGOUT") != null) {
				// The array is final so the delayed handler callback below can read it.
				final Account availableAccounts[] = accountManager.getAccountsByType("com.obtetia");
				if (availableAccounts.length > 0) {
					showInProgress();
					// The logout work runs inside this callback, after the delay set below, while
					// the progress indicator stays visible.
					final Handler callNextActivityHandler = new Handler(new Handler.Callback() {
						@Override
						public boolean handleMessage(Message msg) {
							//user id is removed from userSettings
							final SharedPreferences userSettings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
							SharedPreferences.Editor userSettingsEditor = userSettings.edit();
							userSettingsEditor.remove("userID");
							userSettingsEditor.commit();
							// -1 is the same default onCreate uses when no "userID" preference
							// exists, so the in-memory user now matches the cleared preference.
							ObtetiaApplication.getInstance().getUserData().getUser().setUserId(-1L);

							hideInProgress();

							//Account erased
							Account lastUserAccount = availableAccounts[0];
							accountManager.removeAccount(lastUserAccount, null, null);

							// Removing the account would also make onAccountsUpdated finish the
							// activity; finishing here does not wait for that callback.
							setResult(RESULT_OK);
							finish();
							return false;
						}
					});

					// The callback runs 1000 ms after this message is posted.
					final int DELAY_TO_EMULATE_PROCESSING_AND_AVOID_AN_ANDROID_FRAMEWORK_BUG = 1000;
					callNextActivityHandler.sendEmptyMessageDelayed(1, DELAY_TO_EMULATE_PROCESSING_AND_AVOID_AN_ANDROID_FRAMEWORK_BUG);
				}
			}
		}
	}

	/**
	 * Startup order matters here. First the layout and view cache, then the flow bar and window
	 * flags. Next come fresh user and application data seeded from preferences, the persisted file
	 * when a user is logged on, and state restored from the Bundle when recreating. After a user
	 * refresh it picks the first main screen from the launch intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Lifecycle", TAG + ": onCreate()");

		setContentView(R.layout.obtetia_activity);
		populateViewHolder();

        accountManager = AccountManager.get(this);

		initializeFlowBar();
		setStatusAndNavigationBarsTranslucentIfPossible();

		//Here the userData and the applicationData are prepared from the stored preferences
		final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();
		// Replaces any previous data objects in the Application with empty ones before the stored
		// values are applied; loadState may replace them again further down.
		obtetiaApplication.setUserData(new UserData());
		obtetiaApplication.setApplicationData(new ApplicationData());
		final SharedPreferences userSettings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
		// -1 stands for "no user stored"; the logged-on check just below works on the id set from
		// this value.
		final long userId = userSettings.getLong("userID", -1L);
		final boolean isFirstTimeInApp = userSettings.getBoolean("firstTimeInApp", true);
		obtetiaApplication.getUserData().getUser().setUserId(userId);
		obtetiaApplication.getApplicationData().setFirstTimeInApp(isFirstTimeInApp);

		//getting data from intent
        final Intent launchIntent = getIntent();
        // A launch intent without an action becomes "", so the equals calls further down never run
        // on null.
        final String action = launchIntent.getAction() == null ? "" : launchIntent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			final Uri data = getIntent().getData();
			final String scheme = data.getScheme();
			final String host = data.getHost();
			final List<String> params = data.getPathSegments();
			// For example, a path of "/gop/abc" gives the segments ["gop", "abc"], and "abc"
			// becomes givenOpportunityId. Paths with fewer than two segments or another first
			// segment are ignored.
			if(params.size() >= 2 && params.get(0).equals("gop")) { //gop = given opportunity
				this.givenOpportunityId = params.get(1); // opportunity id
			}
		}

		if(obtetiaApplication.getUserData().isUserAlreadyLogon()) {
			// The persisted data file is named after the numeric user id; storeDataToPersist
			// writes to this same name.
			obtetiaApplication.getUserData().setFileName("" + ObtetiaApplication.getInstance().getUserData().getUser().getUserId());

			loadPersistedDataFromFile();

			final String userIdString = "" + obtetiaApplication.getUserData().getUser().getUserId();
			registerDeviceForNotificationsIfNecessary(userIdString);
		}

		// The Bundle is null only on a fresh start; otherwise the saved stack and data take over
		// and the last settings are reapplied at once.
		if (savedInstanceState == null) { //first time turning live the Activity
			screenFeaturesSettingsStack = new ArrayList<ScreenFeaturesSettings>();
		} else { //rotation
			loadState(savedInstanceState);
			setScreenFeatures(lastScreenFeaturesSettings);
		}

		// Started on every creation, fresh or restored, so the flow bar and user fields come from
		// the server rather than only from the stored copy.
		updateUser();

		// On recreation the fragment manager restores the fragments itself, so no new main screen
		// is placed.
		if (savedInstanceState != null) {
			// the restored main fragment and settings stack stay in place
		} else if (action.equals("proposalsNotificationAction")) {
			// The GO_BACK_TAG lets onBackPressed find this screen and send Back to the menu
			// instead of closing the app.
			final MyActivityFragment myActivityFragment = new MyActivityFragment();
			replaceMainFragment(myActivityFragment, MyActivityFragment.GO_BACK_TAG, FragmentAnimationType.NONE, false);
		} else if (action.equals("swapinsNotificationAction")) {
			final SwapinsFragment swapinsFragment = new SwapinsFragment();
			replaceMainFragment(swapinsFragment, SwapinsFragment.GO_BACK_TAG, FragmentAnimationType.NONE, false);
		} else if (givenOpportunityId != null) {
			//getting the one given opportunity through URI, if it exists, otherwise, the MenuFragment is loaded.
			showInProgress();
			// Pushes settings with every feature turned off while the given opportunity is
			// loading; the fragment placed later pushes its own settings on top.
			setAndStackScreenFeatures(new ScreenFeaturesSettings(false, false, false, false));
			final long userIdForRequest = ObtetiaApplication.getInstance().getUserData().getUser().getUserId();
			final UserDAO userDAO = new UserDAO(this);
			userDAO.getGivenOpportunity(userIdForRequest, givenOpportunityId, new Response.Listener<OpportunityPlain>() {
				@Override
				public void onResponse(OpportunityPlain opportunityPlain) {
					hideInProgress();
					final BeforeGivenOpportunityDialogFragment beforeGivenOpportunityDialogFragment = BeforeGivenOpportunityDialogFragment.newInstance();
					// Converted as OpportunityJSONBuilder does, but marked given, so Browse shows it first.
					final Opportunity opportunity = opportunityPlain == null ? null : new Opportunity(opportunityPlain.getOtherPartyItem(), opportunityPlain.getViewerItem(),
							opportunityPlain.getOtherPartyLocation(), opportunityPlain.getOtherPartyReputation(), opportunityPlain.getOtherPartyReputationConfidence(), false, true, true, true);
					// Null when the server returned nothing; the dialog then still shows, and
					// dismissing it leads to the menu.
					beforeGivenOpportunityDialogFragment.setGivenOpportunity(opportunity);
					if(opportunityPlain != null) {
						if(opportunity.getUserSideContent() == null) {
							opportunity.setCanBeSwapped(false);
							// When the viewer has no item of their own to offer, the opportunity
							// is marked not swappable and its user side holds a NO_ITEMS_USER_SIDE
							// message instead.
							opportunity.setUserSideContent(new com.obtetia.app.models.entities.Message("",
									com.obtetia.app.models.entities.Message.MessageType.NO_ITEMS_USER_SIDE));
						}
						// Built once and shared by the click and dismiss paths, so whichever fires
						// shows the same fragment.
						final BrowseOpportunitiesFragment browseOpportunitiesFragment = BrowseOpportunitiesFragment.create(opportunity);
						beforeGivenOpportunityDialogFragment.setOnClickListener(new CustomAlertDialog.OnClickListener() {
							@Override
							public void onClick(View alertDialogRootView, View clickedView) {
								replaceMainFragment(browseOpportunitiesFragment, null, FragmentAnimationType.NONE, false);
								// The dismiss listener is cleared before dismissing so the browse
								// screen is not placed a second time by onDismiss.
								beforeGivenOpportunityDialogFragment.setOnDismissListener(null);
								beforeGivenOpportunityDialogFragment.dismiss();
							}
						});
						beforeGivenOpportunityDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								replaceMainFragment(browseOpportunitiesFragment, null, FragmentAnimationType.NONE, false);
							}
						});
					} else {
						beforeGivenOpportunityDialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								final MenuFragment menuFragment = new MenuFragment();
								replaceMainFragment(menuFragment, null, FragmentAnimationType.NONE, false);
							}
						});
					}
					// Uses the framework fragment manager rather than the support one used for the
					// main fragments.
					beforeGivenOpportunityDialogFragment.show(getFragmentManager().beginTransaction(), BeforeGivenOpportunityDialogFragment.TAG);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// The progress indicator is hidden and the menu is placed on error.
					hideInProgress();
					// A failed request falls back to the menu, the same screen as a normal launch.
					final MenuFragment menuFragment = new MenuFragment();
					replaceMainFragment(menuFragment, null, FragmentAnimationType.NONE, false);
				}
			});
		} else {
			final MenuFragment menuFragment = new MenuFragment();
			replaceMainFragment(menuFragment, null, FragmentAnimationType.NONE, false);
		}
		// The drawer fragment is declared in the layout, so it can be found by id right after
		// setContentView; it is told to start observing only once the user data objects above are
		// in place.
		final AppMenuNavigationDrawerFragment appMenuNavigationDrawerFragment = (AppMenuNavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.applicationMenu_navigationDrawer_fragment);
		if(appMenuNavigationDrawerFragment != null) {
			appMenuNavigationDrawerFragment.addObservers();
		}
	}

	/**
	 * Swaps the fragment in the root container, optionally with one of two animation sets and a
	 * back-stack entry, then applies and pushes the fragment's demanded screen features. The push
	 * happens whether or not backStackEnabled is true.
	 */
	private void replaceMainFragment(ScreenFeaturesDemander fragment, String mainFragmentTag, FragmentAnimationType animationType, boolean backStackEnabled) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (animationType) {
		case ALPHA: {
			fragmentTransaction.setCustomAnimations(R.anim.childrenview_in_animation, R.anim.childrenview_out_animation, R.anim.childrenview_in_back_animation, R.anim.childrenview_out_back_animation);
			break;
		}
		case SLIDE: {
			fragmentTransaction.setCustomAnimations(R.anim.sisterview_in_animation, R.anim.sisterview_out_animation, R.anim.sisterview_in_back_animation, R.anim.sisterview_out_back_animation);
			break;
		}
		default:
		}
		// A tag is given only when a caller must find this fragment later, as onBackPressed does
		// with GO_BACK_TAG.
		if (mainFragmentTag == null) {
			fragmentTransaction.replace(R.id.rootContainer_frameLayout_obtetia, (Fragment) fragment);
		} else {
			fragmentTransaction.replace(R.id.rootContainer_frameLayout_obtetia, (Fragment) fragment, mainFragmentTag);
		}
		if (backStackEnabled) {
			fragmentTransaction.addToBackStack(null);

		}
		fragmentTransaction.commit();

		setAndStackScreenFeatures(fragment.getDemandedScreenFeatures());
	}

	/**
	 * Like replaceMainFragment, but the fragment is added on top of the current one, which stays
	 * in the container beneath it. Only SLIDE has custom animations here; ALPHA and NONE both fall
	 * to the default branch.
	 */
	private void addMainFragment(ScreenFeaturesDemander fragment, String mainFragmentTag, FragmentAnimationType animationType, boolean backStackEnabled) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		switch (animationType) {
		case SLIDE: {
			fragmentTransaction.setCustomAnimations(R.anim.slideright_in_animation, R.anim.slideright_in_animation, R.anim.slideleft_out_animation, R.anim.slideright_out_animation);
			break;
		}
		default:
		}
		if (mainFragmentTag == null) {
			fragmentTransaction.add(R.id.rootContainer_frameLayout_obtetia, (Fragment) fragment);
		} else {
			fragmentTransaction.add(R.id.rootContainer_frameLayout_obtetia, (Fragment) fragment, mainFragmentTag);
		}
		if (backStackEnabled) {
			fragmentTransaction.addToBackStack(null);

		}
		fragmentTransaction.commit();

		setAndStackScreenFeatures(fragment.getDemandedScreenFeatures());
	}

	/**
	 * Registers this device with the notification hub under the user id. It reuses a stored
	 * registration id when one is given and asks GCM for a new one otherwise.
	 */
	private void registerDeviceForNotifications(final String userId, final String registrationId) {
		// Sets NotificationsListener as the class that handles incoming pushes for this sender id.
		NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID", NotificationsListener.class);
		final GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
		final NotificationHub notificationsHub = new NotificationHub("notificationhub1",
				"Endpoint=sb://notificationhub-ns.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY",
				this);
		// GCM registration and the hub registration are blocking network calls, so they run on a
		// background thread.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					final String regid;
					// getGCMRegistrationId returns "" rather than null when nothing usable is
					// stored, and that empty value leads to a fresh GCM registration.
					if(registrationId != null && !registrationId.isEmpty()) {
						regid = registrationId;
					} else {
						regid = googleCloudMessaging.register("YOUR_GCM_SENDER_ID");
					}
					// The id is saved before the hub call, so it is reused on the next launch even
					// if the hub registration throws.
					storeRegistrationIdLocally(regid);

					notificationsHub.register(regid, userId);
				} catch (Exception e) {
					// Any failure ends the task quietly; the returned exception becomes the task
					// result.
					return e;
				}
				return null;
			}
		}.execute(null, null, null);
	}

	/**
	 * Runs the registration whenever Play Services are available, handing over the stored id (""
	 * when it is missing or stale).
	 */
	private void registerDeviceForNotificationsIfNecessary(final String userId) {
		if (checkPlayServices()) {
			final String currentRegistrationId = getGCMRegistrationId();
			registerDeviceForNotifications(userId, currentRegistrationId);
		}
	}

	/**
	 * Returns true only on ConnectionResult.SUCCESS. On a recoverable error it also shows the Play
	 * Services dialog; on any other error it only logs.
	 */
	private boolean checkPlayServices() {
		final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "The device does not have the Play Services APK");
			}
			return false;
		}
		return true;
	}

	/**
	 * Stores the registration id together with the current versionCode, so getGCMRegistrationId
	 * can drop the id after the app is updated.
	 */
	private void storeRegistrationIdLocally(final String regId) {
		final SharedPreferences preferences = getApplicationSettings();
		final int appVersion = getAppVersion();
		SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putString("registration_id", regId);
		preferencesEditor.putInt("app_version", appVersion);
		preferencesEditor.commit();
	}

	/**
	 * Returns "" when no id is stored or when it was stored under another versionCode. For
	 * example, an id saved under versionCode 12 is ignored once the app reports 13, which forces a
	 * new registration.
	 */
	private String getGCMRegistrationId() {
		final SharedPreferences preferences = getApplicationSettings();
		String registrationId = preferences.getString("registration_id", "");
		if (registrationId.isEmpty()) {
			registrationId = "";
		} else {
			// Integer.MIN_VALUE as the default means a missing version never equals a real
			// versionCode.
			int registeredVersion = preferences.getInt("app_version", Integer.MIN_VALUE);
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		}
		return registrationId;
	}

	/**
	 * Reads versionCode from the package manager. The app's own package not being found is turned
	 * into an unchecked RuntimeException.
	 */
	private int getAppVersion() {
		try {
			return getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * "ObtetiaSettings" holds device-level values such as the GCM id and the last open time,
	 * separate from "PrefsFile", which holds the user id and the first-time flag.
	 */
	private SharedPreferences getApplicationSettings() {
		return getSharedPreferences("ObtetiaSettings", MODE_PRIVATE);
	}

	/**
	 * Used for every new screen: the settings are pushed first, so the top of the stack always
	 * matches what is applied.
	 */
	public void setAndStackScreenFeatures(ScreenFeaturesSettings screenFeaturesSettings) {
		screenFeaturesSettingsStack.add(screenFeaturesSettings);
		setScreenFeatures(screenFeaturesSettings);
	}

	/**
	 * Applies all four features, then remembers the settings so saveState can store them. Unlike
	 * setAndStackScreenFeatures it leaves the stack untouched, which suits the re-application done
	 * by onResume and onBackPressed.
	 */
	public void setScreenFeatures(ScreenFeaturesSettings screenFeaturesSettings) {
		setScreenFeatures(screenFeaturesSettings.getDemandTranslucency(), screenFeaturesSettings.getDemandNavigationDrawer(), screenFeaturesSettings.getShowFlowBar(), screenFeaturesSettings.getShowFlowBarText());
		lastScreenFeaturesSettings = screenFeaturesSettings;
	}

	/**
	 * A null argument leaves that feature as it is, so a caller can change one aspect without
	 * touching the others.
	 */
	public void setScreenFeatures(Boolean demandTranslucency, Boolean demandNavigationDrawer, Boolean showFlowBar, Boolean showFlowBarText) {
		if (demandTranslucency != null) {
			// Three cases follow. Translucency demanded and supported hides the fake bar
			// backgrounds. Translucency supported but not demanded shows them over the
			// still-translucent bars. Translucency not supported removes them from layout and
			// clears the translucent window flags.
			if (demandTranslucency && areTranslucentBarsSupported()) {
				viewHolder.get(R.id.fakeStatusBarBackground).setVisibility(View.INVISIBLE);
				viewHolder.get(R.id.fakeNavigationBarBackground).setVisibility(View.INVISIBLE);
				setStatusAndNavigationBarsTranslucentIfPossible();
			} else if (areTranslucentBarsSupported()) {
				viewHolder.get(R.id.fakeStatusBarBackground).setVisibility(View.VISIBLE);
				viewHolder.get(R.id.fakeNavigationBarBackground).setVisibility(View.VISIBLE);
				setStatusAndNavigationBarsTranslucentIfPossible();
			} else {
				viewHolder.get(R.id.fakeStatusBarBackground).setVisibility(View.GONE);
				viewHolder.get(R.id.fakeNavigationBarBackground).setVisibility(View.GONE);
				setStatusAndNavigationBarsNonTranslucent();
			}
		}

		// An unlocked drawer can be swiped open; LOCK_MODE_LOCKED_CLOSED keeps it shut on screens
		// that do not want it.
		if (demandNavigationDrawer != null) {
			if (demandNavigationDrawer) {
				((DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			} else {
				((DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		}

		if (showFlowBar != null) {
			if (showFlowBar) {
				showFlowBar();
			} else {
				hideFlowBar();
			}
		}

		if (showFlowBarText != null) {
			if (showFlowBarText) {
				showFlowBarText();
			} else {
				hideFlowBarText();
			}
		}
	}

	/**
	 * Reads the platform's "config_enableTranslucentDecor" boolean resource. An identifier of 0
	 * means the resource does not exist on this device, and the method then reports false.
	 */
	@Override
	public boolean areTranslucentBarsSupported() {
		final int id = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
		boolean areTranslucentBarsSupported = false;
		if (id != 0) {
			areTranslucentBarsSupported = getResources().getBoolean(id);
		}
		return areTranslucentBarsSupported;
	}

	/**
	 * Sets both translucent flags only when the platform resource exists and is true; otherwise
	 * the window is left unchanged.
	 */
	private void setStatusAndNavigationBarsTranslucentIfPossible() {
		final int id = getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");

		if (id != 0) { //if id != 0 the config bool exist and reading it we can get to know if the translucent work or not. If it doesnt exist, reading it doesnt lead to a meaningful value.
			boolean areTranslucentBarsSupported = getResources().getBoolean(id);
			if (areTranslucentBarsSupported) {
				Window w = getWindow();
				w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
				w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}

	/**
	 * Clears both translucent flags through the window attributes, then clears
	 * FLAG_LAYOUT_NO_LIMITS so content is again laid out inside the system bars.
	 */
	private void setStatusAndNavigationBarsNonTranslucent() {
		final WindowManager.LayoutParams windowManagerLayoutParams = getWindow().getAttributes();
		windowManagerLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
		windowManagerLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		getWindow().setAttributes(windowManagerLayoutParams);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/*
	 * ====================================================================================================================
	 * 
	 * Activity methods overridden to make possible the navigation drawer's interaction with the Activity
	 * 
	 * ====================================================================================================================
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes the home-button press that opens or closes the drawer; everything
		// else goes to the default handling.
		if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * syncState aligns the drawer indicator with the drawer's restored open or closed state once
	 * the activity is set up.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (drawerToggle != null)
			drawerToggle.syncState();
	}

	/**
	 * Lets the drawer toggle adjust its indicator to the new configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (drawerToggle != null)
			drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * With a back-stack entry present, the top settings are dropped and the ones beneath are
	 * reapplied before the fragment pops, so the screen features match the revealed fragment. With
	 * no entry, a MyActivity or Swapins screen opened from a notification leads to the menu;
	 * anything else gets the default Back.
	 */
	@Override
	public void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
			screenFeaturesSettingsStack.remove(screenFeaturesSettingsStack.size() - 1);
			final ScreenFeaturesSettings screenFeaturesSettings = screenFeaturesSettingsStack.get(screenFeaturesSettingsStack.size() - 1);
			setScreenFeatures(screenFeaturesSettings);
			getSupportFragmentManager().popBackStack();
		} else {
			final Fragment activityFragment = getSupportFragmentManager().findFragmentByTag(MyActivityFragment.GO_BACK_TAG);
			final Fragment swapinsFragment = getSupportFragmentManager().findFragmentByTag(SwapinsFragment.GO_BACK_TAG);
			if((activityFragment != null && activityFragment.isVisible()) || (swapinsFragment != null && swapinsFragment.isVisible())) {
				final MenuFragment menuFragment = new MenuFragment();
				replaceMainFragment(menuFragment, null, FragmentAnimationType.NONE, false);
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Reapplies the current top settings and subscribes to the shared UserData and User. The
	 * GLOBAL update then refreshes the flow value from the data already held.
	 */
	@Override
	public void onResume() {
		super.onResume(); // Always call the superclass method first
		if (screenFeaturesSettingsStack.size() > 0) {
			final ScreenFeaturesSettings screenFeaturesSettings = screenFeaturesSettingsStack.get(screenFeaturesSettingsStack.size() - 1);
			setScreenFeatures(screenFeaturesSettings);
		}

		final User user = ObtetiaApplication.getInstance().getUserData().getUser();
		final UserData userData = ObtetiaApplication.getInstance().getUserData();
		userData.addObserver(this);
		user.addObserver(this);
		user.orderUpdate(User.UpdateType.GLOBAL);

		try {
			// With true as the last argument, onAccountsUpdated also runs right away, so an
			// account removed while the activity was stopped closes it on return. An
			// IllegalStateException here is only printed.
			accountManager.addOnAccountsUpdatedListener(this, null, true);
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Starts the service that schedules the engagement notification alarm; onStop calls it each
	 * time the activity stops.
	 */
	private void resetEngagementNotificationAlarm() {
		final Intent engagementNotificationSetterIntent = new Intent(getApplicationContext(), EngagementNotificationAlarmSetterService.class);
		getApplicationContext().startService(engagementNotificationSetterIntent);
	}

	/**
	 * Unsubscribes this activity from both observables, the counterpart of the subscriptions made
	 * in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause(); // Always call the superclass method first
		Log.d("Lifecycle", TAG + ": onPause()");
		final UserData userData = ObtetiaApplication.getInstance().getUserData();
		userData.deleteObserver(this);
		userData.getUser().deleteObserver(this);
	}

	/**
	 * Saves the user id, the first-time flag and the current time to preferences, then writes the
	 * per-user data file. After that it restarts the engagement alarm and stops listening for
	 * account changes, the counterpart of the listener added in onResume.
	 */
	@Override
	protected void onStop() {
		Log.d("Lifecycle", TAG + ": onStop()");

		//here user id is stored (but not the current Account)
		final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();
		final SharedPreferences userSettings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
		final SharedPreferences.Editor userSettingsEditor = userSettings.edit();
		userSettingsEditor.putLong("userID", obtetiaApplication.getUserData().getUser().getUserId());
		userSettingsEditor.putBoolean("firstTimeInApp", obtetiaApplication.getApplicationData().isFirstTimeInApp());
		userSettingsEditor.commit();

		//here the last time the user opened the app are stored (not in the user's profile but in this device).
		final SharedPreferences appSettings = getApplicationSettings();
		final SharedPreferences.Editor appSettingsEditor = appSettings.edit();
		// Milliseconds since the epoch, as returned by Date.getTime.
		final long now = new Date().getTime();
		appSettingsEditor.putLong("lastTimeUserOpennedApp", now);
		appSettingsEditor.commit();

		storeDataToPersist();
		resetEngagementNotificationAlarm();

		accountManager.removeOnAccountsUpdatedListener(this);

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		saveState(savedInstanceState);

		// The activity's own entries are put into the Bundle before the framework adds its own
		// state.
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Counterpart of saveState: it puts the saved UserData and ApplicationData back into the
	 * Application and restores the screen-feature stack and the last applied settings. It must run
	 * before anything reads the stack.
	 */
	private void loadState(Bundle savedInstanceState) {
		final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();

		final UserData userData = (UserData) savedInstanceState.getSerializable(ARG_USERDATA);
		obtetiaApplication.setUserData(userData);

		final ApplicationData applicationData = (ApplicationData) savedInstanceState.getSerializable(ARG_APPLICATIONDATA);
		obtetiaApplication.setApplicationData(applicationData);

		// Unchecked cast; the value is the ArrayList that saveState stored under this key.
		screenFeaturesSettingsStack = (ArrayList<ScreenFeaturesSettings>) savedInstanceState.getSerializable(ARG_SCREENSETTINGSSTACK);
		lastScreenFeaturesSettings = (ScreenFeaturesSettings) savedInstanceState.getSerializable(ARG_LASTSCREENSETTINGS);
	}

	/**
	 * Writes the same four entries that loadState reads.
	 */
	public void saveState(Bundle savedInstanceState) {
		final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();

		final UserData userData = obtetiaApplication.getUserData();
		// Removes every observer of the User, not only this activity; onResume adds this activity
		// again afterwards.
		userData.getUser().deleteObservers();
		savedInstanceState.putSerializable(ARG_USERDATA, userData);

		final ApplicationData applicationData = obtetiaApplication.getApplicationData();
		savedInstanceState.putSerializable(ARG_APPLICATIONDATA, applicationData);

		savedInstanceState.putSerializable(ARG_SCREENSETTINGSSTACK, screenFeaturesSettingsStack);

		savedInstanceState.putSerializable(ARG_LASTSCREENSETTINGS, lastScreenFeaturesSettings);
	}

	/**
	 * Loads the current user's data file into the Application. A missing file is the normal
	 * first-run case and only logs; other I/O or class errors are printed and startup continues.
	 */
	private void loadPersistedDataFromFile() {
		final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();

		try {
			final long userId = obtetiaApplication.getUserData().getUser().getUserId();
			obtetiaApplication.loadPersistedDataFromFile(userId);
		} catch (FileNotFoundException exception) {
			Log.d(TAG, "File not found");
			// Just continue loading the activity...
		} catch (IOException exception) {
			exception.printStackTrace();
		} catch (ClassNotFoundException exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Writes the user data, the unfinished item being added and the fetched opportunities into one
	 * ObtetiaDataBag in the user's file. Nothing is written unless a user is logged on and the
	 * file name is set.
	 */
	@Override
	public void storeDataToPersist() {
		synchronized (lockStoreData) {
			final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();

			if (obtetiaApplication.getUserData().isUserAlreadyLogon()) {
				final String filename = obtetiaApplication.getUserData().getFileName();
				if (filename != null) {
					try {
						FileOutputStream outputStream = openFileOutput(filename, MODE_PRIVATE);
						ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);

						//Here the data to persist is gathered in a ObtetiaDataBag.
						ObtetiaDataBag obtetiaDataBag = new ObtetiaDataBag();
						final ApplicationData applicationData = obtetiaApplication.getApplicationData();
						obtetiaDataBag.setUserData(obtetiaApplication.getUserData());
						obtetiaDataBag.setUnfinishedItemToAdd(applicationData.getUnfinishedItemToAdd());
						final Queue<Opportunity> opportunities = applicationData.getBrowseOpportunitiesState().getFetchedOpportunities();
						// The queue is copied into a new LinkedList, so the bag holds its own list
						// rather than the live queue of the browse state.
						final Queue<Opportunity> opportunitiesCopy = new LinkedList<Opportunity>(opportunities);
						obtetiaDataBag.setFetchedOpportunities(opportunitiesCopy);

						objectOutputStream.writeObject(obtetiaDataBag);
						objectOutputStream.close();

						Log.d("LifeCycle", "storeDataToPersist()" + Arrays.deepToString(obtetiaDataBag.getFetchedOpportunities().toArray()));
					} catch (FileNotFoundException exception) {
						exception.printStackTrace();
					} catch (IOException exception) {
						exception.printStackTrace();
					}
				}
			}
		}
	}

	/*
	 * ====================================================================================
	 * 
	 * FlowBar
	 * 
	 * ====================================================================================
	 */

	private void initializeFlowBar() {
		// Both values start at 0, so the first animation or level update starts from an empty bar.
		flow = 0;
		previousFlow = 0;
		rotateFlowValueTextView();
		// The padding cannot be set yet because the bar has not been measured, so it is deferred
		// to the first layout pass.
		makeFlowBarImpactDependingViewsInitially();
	}

	/*
	 * the flows are animated during this method
	 */
	private void animateFlow(final double fromFlow, final double toFlow) {
		// Animates a fraction from 0 to 1 and blends the two flows with it. For example, from 20
		// to 60 at fraction 0.25 gives 0.25·60 + 0.75·20 = 30. Each frame redraws the bar and
		// recomputes the padding above it.
		final int flowValueAnimationDuration = getResources().getInteger(R.integer.flowValue_animation_duration_menu);
		final ValueAnimator flowValueAnimation = ValueAnimator.ofFloat(0f, 1f);
		flowValueAnimation.setDuration(flowValueAnimationDuration);
		flowValueAnimation.setInterpolator(new DecelerateInterpolator());
		flowValueAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				float newFlow = valueAnimator.getAnimatedFraction() * (float) toFlow + (1 - valueAnimator.getAnimatedFraction()) * (float) fromFlow;
				setFlowBarLevel(newFlow);
				makeFlowBarImpactDependingViews();
			}
		});
		flowValueAnimation.start();
	}

	/**
	 * -90 degrees turns the value text so it reads vertically.
	 */
	private void rotateFlowValueTextView() {
		((TextView) viewHolder.get(R.id.flowValue_textView_obtetia)).setRotation(-90);
	}

	/**
	 * Converts the flow into a clip level and picks a colour along two gradients. Levels below
	 * 5000 blend from the start colour to the centre colour; 5000 and above blend from the centre
	 * colour to the end colour. The bar cap, the value text and, on API 16 and above, the text
	 * shadow all take that colour.
	 */
	private void setFlowBarLevel(float flowValue) {
		previousFlow = flowValue;
		final int flowBarLevel = calculateFlowBarLevel(flowValue);
		final ImageView flowBarImageView = ((ImageView) viewHolder.get(R.id.flowBar_imageView_obtetia));
		ClipDrawable drawable = (ClipDrawable) flowBarImageView.getDrawable();
		drawable.setLevel(flowBarLevel);

		final int interpolatedColor;
		if (flowBarLevel < 5000) { // flowBarLevel is between 0 and 10000. So this branch happen when the flowValue is between 0 and 50.
			// For example, flow 37.5 gives level 3750, so the fraction is 3750/5000 = 0.75 of the
			// way from the start colour to the centre colour.
			float levelPercentage = (float) flowBarLevel / 5000; // evaluator is continuous from 0 to 1, and flowBarLevel is between 0 and 5000.
			interpolatedColor = ((Integer) new ArgbEvaluator().evaluate(levelPercentage, getResources().getColor(R.color.flowBarStartColor),
					getResources().getColor(R.color.flowBarCenterColor))).intValue();
		} else { // flowBarLevel is between 0 and 10000. So this branch happen when the flowValue is between 50 and 100.
			// For example, flow 75 gives level 7500, so the fraction is (7500 − 5000)/5000 = 0.5
			// between the centre and end colours.
			float levelPercentage = (float) (flowBarLevel - 5000) / 5000; // evaluator is continuous from 0 to 1, and flowBarLevel is between
																			// 0 and 5000.
			interpolatedColor = ((Integer) new ArgbEvaluator().evaluate(levelPercentage, getResources().getColor(R.color.flowBarCenterColor),
					getResources().getColor(R.color.flowBarEndColor))).intValue();
		}

		final ImageView flowBarCapImageView = ((ImageView) viewHolder.get(R.id.flowBarCap_imageView_obtetia));
		flowBarCapImageView.setColorFilter(interpolatedColor);

		final TextView flowValueTextView = ((TextView) viewHolder.get(R.id.flowValue_textView_obtetia));
		// The text shows the flow cut to an int, so 37.9 displays as "37".
		flowValueTextView.setText("" + ((int) flowValue));
		flowValueTextView.setTextColor(interpolatedColor);
		TypedValue outValue = new TypedValue();
		getResources().getValue(R.dimen.flowValue_textView_shadowRadius, outValue, true);
		final float flowValueTextViewShadowRadius = outValue.getFloat();
		final int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion >= 16) {
			flowValueTextView.setShadowLayer(flowValueTextViewShadowRadius, 0, 0, interpolatedColor);
		}
	}

	/**
	 * Waits for the first global layout, when the bar has a measured height, sets the padding
	 * above the bar once, then removes its own listener. The remove method called depends on the
	 * API level.
	 */
	private void makeFlowBarImpactDependingViewsInitially() {
		final ImageView flowBarImageView = ((ImageView) viewHolder.get(R.id.flowBar_imageView_obtetia));
		final LinearLayout aboveFlowBarContainerLinearLayout = ((LinearLayout) viewHolder.get(R.id.aboveFlowBarContainer_linearLayout_obtetia));
		ViewTreeObserver viewTreeObserver = flowBarImageView.getViewTreeObserver();
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				ClipDrawable flowBarDrawable = (ClipDrawable) flowBarImageView.getDrawable();
				// The padding matches the filled share of the bar. For example, a bar measured at
				// 400 px with level 2500 gives 400 × 0.25 = 100 px.
				int requiredBottomPadding = (int) (((float) flowBarImageView.getMeasuredHeight()) * (((float) flowBarDrawable.getLevel()) / 10000f));
				aboveFlowBarContainerLinearLayout.setPadding(0, 0, 0, requiredBottomPadding);

				ViewTreeObserver viewTreeObserver = flowBarImageView.getViewTreeObserver();
				final int sdkVersion = Build.VERSION.SDK_INT;
				if (sdkVersion >= 16) {
					viewTreeObserver.removeOnGlobalLayoutListener(this);
				} else {
					viewTreeObserver.removeGlobalOnLayoutListener(this);
				}
			}
		});
	}

	/**
	 * Same padding rule as the one-time layout listener, for use once the bar already has a
	 * measured height, as in each animation frame.
	 */
	private void makeFlowBarImpactDependingViews() {
		final ImageView flowBarImageView = ((ImageView) viewHolder.get(R.id.flowBar_imageView_obtetia));
		final LinearLayout aboveFlowBarContainerLinearLayout = ((LinearLayout) viewHolder.get(R.id.aboveFlowBarContainer_linearLayout_obtetia));
		ClipDrawable flowBarDrawable = (ClipDrawable) flowBarImageView.getDrawable();
		int requiredBottomPadding = (int) (((float) flowBarImageView.getMeasuredHeight()) * (((float) flowBarDrawable.getLevel()) / 10000f));
		aboveFlowBarContainerLinearLayout.setPadding(0, 0, 0, requiredBottomPadding);
	}

	/**
	 * Scales the flow by 100 into a ClipDrawable level with an upper cap of 10000. For example,
	 * 37.5 gives 3750, and anything from 100 upward gives 10000. Only the upper bound is capped.
	 */
	private int calculateFlowBarLevel(float flowValue) {
		return (int) Math.min(flowValue * 100, 10000);
	}

	public void updateFlowBar(boolean animate) {
	}

	/**
	 * INVISIBLE keeps the bar's layout space, so the surrounding views do not shift when it is
	 * hidden.
	 */
	public void hideFlowBar() {
		viewHolder.get(R.id.flowBarContainer_linearLayout_obtetia).setVisibility(View.INVISIBLE);
		viewHolder.get(R.id.aboveFlowBarContainer_linearLayout_obtetia).setVisibility(View.INVISIBLE);
	}

	public void showFlowBar() {
		viewHolder.get(R.id.flowBarContainer_linearLayout_obtetia).setVisibility(View.VISIBLE);
		viewHolder.get(R.id.aboveFlowBarContainer_linearLayout_obtetia).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides only the number; the bar itself keeps its visibility.
	 */
	public void hideFlowBarText() {
		viewHolder.get(R.id.flowValue_textView_obtetia).setVisibility(View.INVISIBLE);
	}

	public void showFlowBarText() {
		viewHolder.get(R.id.flowValue_textView_obtetia).setVisibility(View.VISIBLE);
	}

	/*
	 * ====================================================================================
	 * 
	 * mechanism for updating the user
	 * 
	 * ====================================================================================
	 */

	@Override
	public void update(final Observable observable, final Object data) {
		// Observers may be notified from any thread, so all handling is moved to the UI thread
		// before views or the flow field are touched.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (data instanceof User.UpdateType) {
					final User user = (User) observable;
					final User.UpdateType updateType = (User.UpdateType) data;
					final UserData userData = ObtetiaApplication.getInstance().getUserData();
					switch (updateType) {
					case GLOBAL : {
						// The shown flow is the server flow plus the local delta not yet uploaded.
						// For example, a server flow of 40 with a pending delta of 3 gives 43.
						flow = user.getFlow() + userData.getTemporaryDeltaFlow();
						updateFlowBar(false);
						break;
					}
					case FLOW : {
						flow = user.getFlow() + userData.getTemporaryDeltaFlow(); // here the temporary flow its retrieved and summed
						updateFlowBar(false);
						break;
					}
					default : {
						break;
					}
					}
				} else if (data instanceof UserData.UpdateType) {
					final UserData.UpdateType updateType = (UserData.UpdateType) data;
					final UserData userData = ObtetiaApplication.getInstance().getUserData();

					switch(updateType) {
					case CLUES:
						// An upload starts once there are more than 7 clues, for example on the
						// 8th. The flag is set before the task starts, so further CLUES updates do
						// not start a second upload while one is running.
						if(userData.getClues().size() > 7 && !ObtetiaApplication.getInstance().getApplicationData().isAssimilatingClues()) {
							ObtetiaApplication.getInstance().getApplicationData().setAssimilatingClues(true);
							new AsyncTask<Integer, Void, Boolean>() {
								@Override
								protected Boolean doInBackground(Integer[] integers) {
									uploadClues();
									return true;
								}
							}.execute(0);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/*
	 * ====================================================================================
	 * 
	 * Toolbar
	 * 
	 * ====================================================================================
	 */
	public void setToolbarBasicElements(Toolbar toolbar) {
		// Sets the toolbar's logo and title style and creates the drawer toggle tied to the cached
		// drawer layout. Once the toggle exists, the drawer-related overrides above start handing
		// it their events.
		toolbar.setTitleTextAppearance(this, R.style.title_style_toolbar);
		final ActionBar supportActionBar = getSupportActionBar();
		supportActionBar.setDisplayShowTitleEnabled(false);
		supportActionBar.setDisplayUseLogoEnabled(true);
		toolbar.setLogo(R.drawable.obtetia_logo_toolbar);

		final DrawerLayout applicationMenuDrawerLayout = (DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout);
		// The same empty string serves as both accessibility description, for opening and for
		// closing the drawer.
		drawerToggle = new ActionBarDrawerToggle(this, applicationMenuDrawerLayout, toolbar, R.string.emptyString, R.string.emptyString);
		applicationMenuDrawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.setDrawerIndicatorEnabled(true);
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setHomeButtonEnabled(true);
		drawerToggle.syncState();
	}

	/**
	 * Marks the user as being fetched and requests the user from the server. On success the data
	 * goes into the existing User and a GLOBAL update tells the observers. On error it only clears
	 * the fetching flag. On the first run it also guesses the distance unit from the device's
	 * IP-based country.
	 */
	public void updateUser() {
		final ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		final long userId = obtetiaApplication.getUserData().getUser().getUserId();
		final ApplicationData applicationData = obtetiaApplication.getApplicationData();
		applicationData.setFetchingUser(true);

		final UserDAO userDao = new UserDAO(this);
		userDao.find(userId, new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();
				final ApplicationData applicationData = obtetiaApplication.getApplicationData();
				// The flag is cleared on success and on error alike, so it never stays set after a
				// request ends.
				applicationData.setFetchingUser(false);
				obtetiaApplication.getUserData().getUser().setByUser(response);
				obtetiaApplication.getUserData().getUser().orderUpdate(User.UpdateType.GLOBAL);
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				final ObtetiaApplication obtetiaApplication = (ObtetiaApplication) getApplication();
				final ApplicationData applicationData = obtetiaApplication.getApplicationData();
				applicationData.setFetchingUser(false);
			}
		});

		final UserData userData = obtetiaApplication.getUserData();
		if(!userData.hasAlreadyDefinedDistanceUnit()) {
            UserDAO.getCountryFromIP(new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if(response != null) {
                        try {
                            final String countryCode = response.getString("countryCode");
                            if(countryCode != null && !countryCode.isEmpty()) {
                                // Only these four country codes switch the user to miles; any
                                // other code leaves the unit as it is.
                                if(countryCode.equals("US") || countryCode.equals("LR") || countryCode.equals("GB") || countryCode.equals("MM")) {
                                    ObtetiaApplication.getInstance().getUserData().getUser().setDistanceUnit(DistanceUnit.MILES);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null);
			// Set as soon as the request is sent, not when it answers, so the country lookup is
			// made at most once even if it fails.
			userData.setAlreadyDefinedDistanceUnit(true);
		}

	}


	/**
	 * Sends every held clue with the device installation id. The server answers with a date in the
	 * pattern yyyy-MM-dd'T'H:mm:ss.SSS, and clues are filtered by that date, followed by a
	 * CLUES_FILTERED update. The assimilating flag is cleared on success, on a JSON error and on a
	 * network error, so a later CLUES update can start another upload.
	 */
	public void uploadClues() {
		final ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		final long userId = obtetiaApplication.getUserData().getUser().getUserId();
		final List<Clue> clues = obtetiaApplication.getUserData().getClues();

		final UserDAO userDao = new UserDAO(this);
		ObtetiaApplication.getInstance().getApplicationData().setAssimilatingClues(true);
		userDao.uploadClues(userId, clues, Installation.id(this), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					final String dateString = response.getString("date");
					final DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'H:mm:ss.SSS");
					final DateTime date = dateTimeFormatter.parseDateTime(dateString);

					ObtetiaApplication.getInstance().getUserData().filterCluesByDate(date);
					ObtetiaApplication.getInstance().getUserData().orderUpdate(UserData.UpdateType.CLUES_FILTERED);
					ObtetiaApplication.getInstance().getApplicationData().setAssimilatingClues(false);
				} catch (JSONException e) {
					ObtetiaApplication.getInstance().getApplicationData().setAssimilatingClues(false);
				}
			}
		}, new Response.ErrorListener() {
					@Override
			public void onErrorResponse(VolleyError error) {
				ObtetiaApplication.getInstance().getApplicationData().setAssimilatingClues(false);
			}
		});
	}

	/**
	 * Puts the pending local delta into the User as its flow and sends a FLOW update to the
	 * server. On a non-null response it subtracts only the amount that was sent. For example, if 5
	 * was sent and 2 more was added meanwhile, the delta goes from 7 to 2. The returned user then
	 * replaces the stored one and a GLOBAL update is ordered.
	 */
	public void uploadFlow() {
		final ObtetiaApplication obtetiaApplication = ObtetiaApplication.getInstance();
		final User user = obtetiaApplication.getUserData().getUser();
		final long userId = user.getUserId();
		user.setFlow((double)obtetiaApplication.getUserData().getTemporaryDeltaFlow());
		// Captured before the request so the response subtracts exactly what was uploaded, not
		// whatever has piled up since.
		final float temporaryFlow = obtetiaApplication.getUserData().getTemporaryDeltaFlow();

		final UserDAO userDAO = new UserDAO(this);
		userDAO.update(userId, obtetiaApplication.getUserData().getUser(), User.UpdateType.FLOW, new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				if (response != null) {
					UserData userData = ObtetiaApplication.getInstance().getUserData();
					// Any delta added while the request was in flight survives this subtraction
					// and is shown on top of the new server flow.
					userData.setTemporaryDeltaFlow(userData.getTemporaryDeltaFlow() - temporaryFlow);
					userData.setUser(response);
					userData.getUser().orderUpdate(User.UpdateType.GLOBAL);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * Looks the container up with findViewById each time; it is not part of the cached views.
	 */
	@Override
	public void showInProgress() {
		FrameLayout progressBarContainer = (FrameLayout) findViewById(R.id.progressBarContainer_frameLayout_obtetia);
		progressBarContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideInProgress() {
		FrameLayout progressBarContainer = (FrameLayout) findViewById(R.id.progressBarContainer_frameLayout_obtetia);
		progressBarContainer.setVisibility(View.GONE);
	}

	/**
	 * Selects the custom animation set in replaceMainFragment and addMainFragment; NONE applies no
	 * custom animations.
	 */
	enum FragmentAnimationType {
		SLIDE, ALPHA, NONE
	}

	/*
	 * ====================================================================================
	 * 
	 * MenuListener methods
	 * 
	 * ====================================================================================
	 */

	@Override
	public void browseButtonActionOnMenu(boolean closeDrawer) {
		// Each menu action replaces the main screen with the ALPHA animation and a back-stack
		// entry, and closes the drawer only when asked.
		final BrowseOpportunitiesFragment browseOpportunitiesFragment = new BrowseOpportunitiesFragment();
		replaceMainFragment(browseOpportunitiesFragment, null, FragmentAnimationType.ALPHA, true);

		if(closeDrawer) {
			final DrawerLayout applicationMenuDrawerLayout = (DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout);
			applicationMenuDrawerLayout.closeDrawers();
		}
	}

	@Override
	public void swapinsButtonActionOnMenu(boolean closeDrawer) {
		final SwapinsFragment swapinsFragment = new SwapinsFragment();
		replaceMainFragment(swapinsFragment, null, FragmentAnimationType.ALPHA, true);

		if(closeDrawer) {
			final DrawerLayout applicationMenuDrawerLayout = (DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout);
			applicationMenuDrawerLayout.closeDrawers();
		}
	}

	@Override
	public void activityButtonActionOnMenu(boolean closeDrawer) {
		final MyActivityFragment myActivityFragment = new MyActivityFragment();
		// Tagged with MyActivityFragment.TAG, not GO_BACK_TAG, so the notification-specific Back
		// handling in onBackPressed does not apply to this route.
		replaceMainFragment(myActivityFragment, MyActivityFragment.TAG, FragmentAnimationType.ALPHA, true);

		if(closeDrawer) {
			final DrawerLayout applicationMenuDrawerLayout = (DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout);
			applicationMenuDrawerLayout.closeDrawers();
		}
	}

	@Override
	public void myItemsButtonActionOnMenu(boolean closeDrawer) {
		final MyItemsFragment myItemsFragment = new MyItemsFragment();
		replaceMainFragment(myItemsFragment, null, FragmentAnimationType.ALPHA, true);

		if(closeDrawer) {
			final DrawerLayout applicationMenuDrawerLayout = (DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout);
			applicationMenuDrawerLayout.closeDrawers();
		}
	}

	/**
	 * Closes the drawer first, then opens SettingsActivity for a result; onActivityResult handles
	 * a logout request coming back from it.
	 */
	@Override
	public void settingsButtonActionOnMenu(boolean closeDrawer) {
		if(closeDrawer) {
			final DrawerLayout applicationMenuDrawerLayout = (DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout);
			applicationMenuDrawerLayout.closeDrawers();
		}

		final Intent settingsActivityIntent = new Intent(this, SettingsActivity.class);
		startActivityForResult(settingsActivityIntent, REQ_SETTINGS);
	}

	@Override
	public void menuButtonActionOnMenu(boolean closeDrawer) {
		final MenuFragment menuFragment = new MenuFragment();
		replaceMainFragment(menuFragment, null, FragmentAnimationType.ALPHA, true);

		if(closeDrawer) {
			final DrawerLayout applicationMenuDrawerLayout = (DrawerLayout) viewHolder.get(R.id.applicationMenu_drawerLayout);
			applicationMenuDrawerLayout.closeDrawers();
		}
	}

	/*
	 * ====================================================================================
	 * 
	 * MyItemsListener methods
	 * 
	 * ====================================================================================
	 */

	@Override
	public void addItemButtonActionOnMyItems() {
		// Both add-item routes open the same fragment with a slide and a back-stack entry, so Back
		// returns to the screen they came from.
		final AddItemFragment addItemFragment = new AddItemFragment();
		replaceMainFragment(addItemFragment, null, FragmentAnimationType.SLIDE, true);
	}

	@Override
	public void addItemButtonActionOnBrowseOpportunities() {
		final AddItemFragment addItemFragment = new AddItemFragment();
		replaceMainFragment(addItemFragment, null, FragmentAnimationType.SLIDE, true);
	}

	/*
	 * ====================================================================================
	 * 
	 * BrowseOpportunitiesListener methods
	 * 
	 * ====================================================================================
	 */

	@Override
	public void itemDetailsOnBrowseOpportunities(Item item, double reputation, double reputationConfidence, GPS location) {
		// The details are added over the browse screen rather than replacing it, so the browse
		// screen keeps its place beneath them.
		final ItemDetailsFragment itemDetailsFragment = ItemDetailsFragment.newInstance(item, ItemDetailsFragment.DetailsType.OPPORTUNITY,
				reputation, reputationConfidence, location);
		addMainFragment(itemDetailsFragment, null, FragmentAnimationType.SLIDE, true);

		// Viewing details is recorded as a clue, and the CLUES update may start an upload through
		// update once enough clues have gathered.
		final SeeItemDetailsClue seeItemDetailsClue = new SeeItemDetailsClue(item.getItemId());
		ObtetiaApplication.getInstance().getUserData().addClue(seeItemDetailsClue);
		ObtetiaApplication.getInstance().getUserData().orderUpdate(UserData.UpdateType.CLUES);
	}

	@Override
	public boolean isUserConsultingDetails() {
		return consultingDetails;
	}

	@Override
	public void onItemClicked(Item i) {
		// Unlike the browse and swap details, the details of one's own item replace the current
		// screen rather than being added over it.
		final ItemDetailsFragment itemDetailsFragment = ItemDetailsFragment.newInstance(i, ItemDetailsFragment.DetailsType.MYITEMS);
		replaceMainFragment(itemDetailsFragment, null, FragmentAnimationType.SLIDE, true);
	}

	/**
	 * Refreshes the user so the new item is included, then goes back, which pops the add-item
	 * screen and restores the previous screen's settings.
	 */
	@Override
	public void itemAdded() {
		updateUser();
		onBackPressed();
	}

	/*
	 * ====================================================================================
	 * 
	 * MyActivityListener methods
	 * 
	 * ====================================================================================
	 */

	@Override
	public void onActivityEntryClicked(ActivityEntry activityEntry) {
		// Added over the activity list with a back-stack entry, so Back returns to the list and
		// its settings.
		final SwapDetailsFragment swapDetailsFragment = SwapDetailsFragment.newInstance(activityEntry);
		addMainFragment(swapDetailsFragment, null, FragmentAnimationType.SLIDE, true);
	}

	/**
	 * Reuses the menu's swapins action but leaves the drawer alone.
	 */
	@Override
	public void swapinsButtonActionOnMyActivity() {
		swapinsButtonActionOnMenu(false);
	}

	/*
	 * ====================================================================================
	 *
	 * SwapinsListener methods
	 *
	 * ====================================================================================
	 */

	@Override
	public void pickItemsOnSwapins(ArrayList<Item> items, ArrayList<Item> selectedItems, Long userId) {
		// The selection screen is added on top of the swap screen, which stays in place for when
		// the user returns.
		final SelectNegotiationItemsFragment selectNegotiationItemsFragment = SelectNegotiationItemsFragment.newInstance(items, selectedItems, userId);
		addMainFragment(selectNegotiationItemsFragment, null, FragmentAnimationType.SLIDE, true);
	}

	@Override
	public void itemDetailsOnSwapins(Item item, double reputation, double reputationConfidence, GPS location) {
		final ItemDetailsFragment itemDetailsFragment = ItemDetailsFragment.newInstance(item, ItemDetailsFragment.DetailsType.SWAPINS, reputation, reputationConfidence, location);
		addMainFragment(itemDetailsFragment, null, FragmentAnimationType.SLIDE, true);
	}

	/**
	 * onScreen and offScreen flip the consultingDetails flag that isUserConsultingDetails reports.
	 */
	@Override
	public void onScreen() {
		consultingDetails = true;
	}

	@Override
	public void offScreen() {
		consultingDetails = false;
	}

	/**
	 * After the server confirms the removal, the user is refetched so the removed item drops from
	 * the local data; no error listener is passed.
	 */
	@Override
	public void onRemoveItem(long itemIdToRemove) {
		long userId = ObtetiaApplication.getInstance().getUserData().getUser().getUserId();
		UserDAO userDAO = new UserDAO(this);
		userDAO.removeItem(userId, itemIdToRemove, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				updateUser();
			}
		}, null);
	}

	/**
	 * Ignores the given array and asks for accounts of type "com.obtetia" directly. When none are
	 * left, the activity finishes with RESULT_OK.
	 */
	@Override
	public void onAccountsUpdated(Account[] accounts) {
		Account[] myAccounts = accountManager.getAccountsByType("com.obtetia");
		if(myAccounts.length == 0) {
			setResult(RESULT_OK);
			finish();
		}
	}


}
