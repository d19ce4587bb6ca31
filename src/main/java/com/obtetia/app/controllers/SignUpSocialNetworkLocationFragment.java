/*
 * The sign-up step for accounts coming from a social network: the user picks a location on a map,
 * and the account is then created through UserDAO.createBySocialNetwork. newInstance packs the
 * email, network id and network type into arguments, and onCreate reads them back and starts a
 * LocationProvider whose fixes reach handleNewLocation. onCreateView adds a nested MapFragment
 * subclass that calls setMap from its onCreate and onResume; setMap draws the pin and circle and
 * installs a tap listener. A tap sets the location and the locationChosen flag, which stops later
 * fixes from overriding it. The set button starts sign-up only once a location is non-null, and
 * signingUp drives a progress overlay and is saved along with the coordinates.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.SignUpListener;
import com.obtetia.app.daos.UserDAO;
import com.obtetia.app.models.SignInSocialNetworkType;
import com.obtetia.app.models.entities.AuthorizationToken;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.utils.LocationProvider;
import com.obtetia.app.utils.ScreenFeaturesSettings;

public class SignUpSocialNetworkLocationFragment extends Fragment
    implements LocationProvider.LocationCallback, ScreenFeaturesDemander {

	public static String TAG = "SignUpSocialNetworkLocationFragment";

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_EMAIL = "signUpSocialNetworkLocation_email";
	private static final String ARG_SOCIAL_NETWORK_ID = "signUpSocialNetworkLocation_socialNetworkId";
	private static final String ARG_SOCIAL_NETWORK_TYPE = "signUpSocialNetworkLocation_socialNetworkType";

	/**
	 * True while the sign-up request is in flight; it controls the progress overlay and is kept
	 * across recreation.
	 */
	private boolean signingUp=false;
	
	private String email;
	private String socialNetworkId;
	private SignInSocialNetworkType signInSocialNetworkType;

	/**
	 * Boxed so that null means no coordinates are known yet; saveState and
	 * obtainUserCurrentLocation both test for null.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * The point sent on sign-up, set only by obtainUserCurrentLocation or by a map tap.
	 */
	private LatLng location;
	/**
	 * Set by a map tap, after which handleNewLocation ignores further location fixes.
	 */
	private boolean locationChosen;

	//map variables
	private LocationProvider locationProvider;
	/**
	 * Each call to obtainUserCurrentLocation replaces the circle and the pin, and each map tap
	 * moves them.
	 */
	private Circle circle;
	private Marker locationPin;
	private MapFragment mapFragment;
	private GoogleMap map;

	//listener
	private SignUpListener signUpListener;

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		try {

			// The cast fails at attach time when the host activity does not implement
			// SignUpListener.
			signUpListener = (SignUpListener)activity;

		} catch (ClassCastException e) {

			throw new ClassCastException(activity.toString()+" must implement SignUpInterface");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null) {

			// Only the coordinates and the signingUp flag come back from the bundle; the map is
			// redrawn from them when setMap next runs.
			loadState(savedInstanceState);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Arguments exist only when the fragment was built through newInstance, and only then is a
		// location provider created.
		if (getArguments() != null)
		{
			email=getArguments().getString(ARG_EMAIL);
			socialNetworkId=getArguments().getString(ARG_SOCIAL_NETWORK_ID);
			// newInstance stores the type's toString(), which valueOf parses back; a name that
			// matches no enum constant throws IllegalArgumentException.
			signInSocialNetworkType=SignInSocialNetworkType.valueOf(getArguments().getString(ARG_SOCIAL_NETWORK_TYPE));

			locationProvider = new LocationProvider(getActivity(), this);
			locationProvider.connect();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//initialize view
		View v = inflater.inflate(R.layout.signuplocation_fragment, container, false);

		//set map fragment
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		SignUpSocialNetworkLocationMapFragment locationMapFragment = new SignUpSocialNetworkLocationMapFragment();
		// This back-reference lets the map fragment call setMap when it is created or resumed.
		locationMapFragment.locationFragment = this;
		mapFragment = locationMapFragment;

		fragmentTransaction.add(R.id.mapContainer_frameLayout_signUpLocation,  mapFragment);
		// commit() is asynchronous, so the map fragment may not be created yet, and getMap below
		// can return null; setMap fetches the map again in that case.
		fragmentTransaction.commit();

		map=mapFragment.getMap();

		//init set
		setSetButton(v);

		return v;
	}


	@Override
	public void onDetach() {

		super.onDetach();
		
		signUpListener = null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		// State is written before super so that the coordinates and flag go into the same bundle
		// the framework saves.
		saveState(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {

		super.onResume();

		// The provider is connected on resume and disconnected on pause, so fixes arrive only
		// while the screen is active.
		locationProvider.connect();
	}

	@Override
	public void onPause() {

		locationProvider.disconnect();

		super.onPause();
	}

	private void loadState(Bundle savedInstanceState) {

		//coordinates are only saved once a location is known
		if (savedInstanceState.containsKey("latitude") && savedInstanceState.containsKey("longitude")) {

			// getDouble returns primitives that are boxed into the nullable fields, so after a
			// restore both fields are non-null only when both keys were saved.
			latitude = savedInstanceState.getDouble("latitude");
			longitude = savedInstanceState.getDouble("longitude");
		}

		// When the key is absent, getBoolean yields false.
		signingUp = savedInstanceState.getBoolean("signingUp");
	}

	private void saveState(Bundle savedInstanceState) {

		if (latitude != null && longitude != null) {

			savedInstanceState.putDouble("latitude", latitude);
			savedInstanceState.putDouble("longitude", longitude);
		}

		savedInstanceState.putBoolean("signingUp", signingUp);
	}

	
	/**
	 * Callers use this factory instead of the constructor so that the values live in the arguments
	 * bundle and are still there when the framework recreates the fragment.
	 */
	public static SignUpSocialNetworkLocationFragment newInstance(String socialNetworkId, String email, SignInSocialNetworkType signInSocialNetworkType)
	{
		SignUpSocialNetworkLocationFragment fragment = new SignUpSocialNetworkLocationFragment();
	
		Bundle args = new Bundle();
		
		args.putString(ARG_EMAIL, email);
		args.putString(ARG_SOCIAL_NETWORK_ID, socialNetworkId);
		args.putString(ARG_SOCIAL_NETWORK_TYPE, signInSocialNetworkType.toString());

		fragment.setArguments(args);
		
		return fragment;
	}


	private void setSetButton(View v) {

		FrameLayout setButtonFrameLayout = (FrameLayout) v.findViewById(R.id.setLocation_frameLayout_signupLocation);

		setButtonFrameLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// location becomes non-null once the map has been drawn, even at the default
				// point, or once the user has tapped it.
				if(location != null) {

					doSignUpSocialNetwork();

				}
				else {

					Toast.makeText(getActivity(), getActivity().getString(R.string.locationEmpty_toaster_text_signUp), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Replaces the pin and circle on every call. A known fix is shown at zoom 12. Otherwise a fixed
	 * default point is shown at zoom 4, and location becomes non-null there too, so sign-up can go
	 * ahead with it.
	 */
	private void obtainUserCurrentLocation() {

		if (locationPin != null) locationPin.remove();
		if (circle != null) circle.remove();

		if(latitude != null && longitude != null) {

			location = new LatLng(latitude, longitude);
			locationPin = map.addMarker(new MarkerOptions().position(location));
			// The translucent circle has a 1000-metre radius around the pin; its fill alpha is 28
			// out of 255 with no stroke.
			circle = map.addCircle(new CircleOptions().fillColor(Color.argb(28, 0, 0, 0)).strokeWidth(0).center(location).radius(1000));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 12.0f));		
			locationPin.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sample7));
		}
		else {

			location = new LatLng(38.736946, -9.142685);
			locationPin = map.addMarker(new MarkerOptions().position(location));
			circle = map.addCircle(new CircleOptions().fillColor(Color.argb(28, 0, 0, 0)).strokeWidth(0).center(location).radius(1000));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 4.0f));		
			locationPin.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sample7));
		}
	}

	private void setMapListener() {

		// A tap moves the existing pin and circle instead of adding new ones, so both must exist
		// first; setMap calls obtainUserCurrentLocation before installing this listener.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {

				location=latLng;

				locationPin.setPosition(location);

				circle.setCenter(location);

				// Copying the tapped point into latitude and longitude lets saveState keep the
				// user's choice across recreation.
				latitude=location.latitude;
				longitude=location.longitude;
				locationChosen=true;
			}
		});
	}

	private void setMap() {

		// When the map is still unavailable nothing is drawn, and the next onCreate or onResume of
		// the map fragment tries again.
		if (map == null) {

			map = mapFragment.getMap();

			if (map != null) {

				map.getUiSettings().setZoomControlsEnabled(false);

				obtainUserCurrentLocation();
				setMapListener();
			}
		}
		else {

			map.getUiSettings().setZoomControlsEnabled(false);

			obtainUserCurrentLocation();
			setMapListener();
		}
	}

	private void doSignUpSocialNetwork() {

		// The flag is set before the overlay is refreshed, so the overlay shows while the request
		// runs.
		signingUp=true;
		showOrHideInProgressDialog();

		doSignUpSocialNetworkConnection();
	}

	private void showOrHideInProgressDialog() {
		
		Activity activity = getActivity();
		
		if (activity != null) {
			
			// The overlay belongs to the activity's layout, not this fragment's, and is looked up
			// by id; it is skipped when the fragment has no activity.
			FrameLayout progressBar = (FrameLayout)activity.findViewById(R.id.progressBarContainer_frameLayout_swappflowauthenticator);
			
			if (signingUp)
				progressBar.setVisibility(View.VISIBLE);
			else
				progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleNewLocation(Location currentLocation) {

		// Each new fix, unless a point was chosen by tap, replaces the stored coordinates and
		// redraws the map.
		if (locationChosen) return;
		// Taking the example of a fix at latitude 10.0 and longitude 20.0 before any tap, both
		// fields take these values and setMap redraws the pin at zoom 12.
		latitude = currentLocation.getLatitude() ;
		longitude = currentLocation.getLongitude();

		setMap();
	}

	private void doSignUpSocialNetworkConnection() {

		// The request sends the location field, which equals latitude and longitude after a tap or
		// after a fix is drawn, wrapped in a GPS value.
		UserDAO.createBySocialNetwork(email, socialNetworkId, signInSocialNetworkType,
		new GPS(location.latitude, location.longitude),
		new Response.Listener<AuthorizationToken>() {

			@Override
			public void onResponse(AuthorizationToken response) {

				// The flag is cleared before the overlay is refreshed, so the overlay hides on
				// both success and error.
				signingUp=false;
				showOrHideInProgressDialog();

				//signup
				if (signUpListener != null)
					signUpListener.signUp(email, response);
			}
		},
		new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				signingUp=false;
				showOrHideInProgressDialog();

				// The activity is checked because the error can arrive after the fragment was
				// detached.
				Activity activity = getActivity();

				if (activity != null)
					Toast.makeText(activity, activity.getString(R.string.connectionError_toaster_text_signIn), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public ScreenFeaturesSettings getDemandedScreenFeatures() {

		return new ScreenFeaturesSettings(true, false, false, false);
	}

	/**
	 * Named and static, so the framework can create it again when it restores saved fragments. A
	 * restored one has no screen to set up; the screen's view made again adds its own map fragment.
	 */
	public static class SignUpSocialNetworkLocationMapFragment extends MapFragment {

		/**
		 * This is set only by the fragment that creates this instance in onCreateView; an instance
		 * restored by the framework keeps it null and does nothing.
		 */
		private SignUpSocialNetworkLocationFragment locationFragment;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// setMap runs from both onCreate and onResume, and each call redraws the pin and
			// circle.
			if (locationFragment != null) locationFragment.setMap();
		}

		@Override
		public void onResume() {

			super.onResume();

			if (locationFragment != null) locationFragment.setMap();
		}
	}
}
