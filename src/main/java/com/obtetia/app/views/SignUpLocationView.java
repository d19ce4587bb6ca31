/*
 * Shows a map with the user's location marked by a pin and a shaded circle, and hands the chosen
 * coordinates to a listener when the set button is tapped. After inflation it adds a map fragment
 * subclass that calls setMap() on create and resume, and connects a location provider whose fixes
 * fill the location field. setMap() draws only once the fragment returns a map; a tap on the map
 * then moves the pin and circle and marks the location as chosen, so later fixes are ignored. The
 * location survives recreation through the instance state bundle.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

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
import com.obtetia.app.contracts.controllers.SignUpLocationViewInterface;
import com.obtetia.app.contracts.views.SignUpLocationViewListener;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.utils.LocationProvider;
import com.obtetia.app.widgets.ExtendedFrameLayout;

/**-------------------------------------------------------------------------------------------------
* The sign up location view. This view is responsible for obtaining the user surrounding location.
* The view has a map where the current location is shown and the user may set the location. It's
* also possible to tap on the map to choose another location and set it as active.
*-------------------------------------------------------------------------------------------------*/
public class SignUpLocationView extends ExtendedFrameLayout implements SignUpLocationViewInterface, LocationProvider.LocationCallback
{
	private SignUpLocationViewListener listener;

	private MapFragment mapFragment;
	/**
	 * Cached once the fragment first returns a non-null map, and reused by every later setMap()
	 * call.
	 */
	private GoogleMap map;
	private LocationProvider locationProvider;
	
	/**
	 * The point that the pin and circle sit on; it differs from location only when location is
	 * null and the fallback point is drawn.
	 */
	private LatLng mapLocation;
	private GPS location;
	
	/**
	 * Created by obtainUserCurrentLocation, which always runs before the tap listener is set, so
	 * the tap handler can move them without null checks.
	 */
	private Circle circle;
	private Marker mapLocationPin;
	
	/**
	 * Only written to and read back from the saved state bundle.
	 */
	private int stateToSave;
	
	/**
	 * Set by a map tap. Nothing in this class clears it and it is not saved, so it stays true for
	 * this instance and becomes false again after recreation.
	 */
	private boolean locationChosen;
	
// Constructors

	public SignUpLocationView(Context context)
	{
		super(context);
	}

	public SignUpLocationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SignUpLocationView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
// SignUpLocationView private methods
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		
		if( ! isInEditMode())
		{
			// The context must be an Activity, because the map fragment is added through its
			// fragment manager into this layout's map container.
			final FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			SignUpLocationMapFragment signUpLocationMapFragment = new SignUpLocationMapFragment();
			// Gives the fragment a back reference so its create and resume callbacks can draw the
			// map.
			signUpLocationMapFragment.signUpLocationView = this;
			mapFragment = signUpLocationMapFragment;
			fragmentTransaction.add(R.id.mapContainer_frameLayout_signUpLocation, mapFragment);
			fragmentTransaction.commit();
			
			// The provider calls handleNewLocation with each fix; it is connected here and again
			// whenever window focus returns.
			locationProvider = new LocationProvider(getContext(), this);
			setButtonsActions();
			locationProvider.connect();
		}
	}
	
	@Override
	public Parcelable onSaveInstanceState()
	{
		// The superclass state is nested under its own key, so onRestoreInstanceState can unwrap
		// it and pass it back to the superclass.
		Parcelable superState = super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", superState);
		
		bundle.putInt("stateToSave", stateToSave);
		
		saveState(bundle);
		
		return bundle;
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		// A state that is not a Bundle goes to the superclass unchanged.
		if(state instanceof Bundle)
		{
			Bundle bundle = (Bundle) state;
			this.stateToSave = bundle.getInt("stateToSave");
			loadState(bundle);
			state = bundle.getParcelable("instanceState");
		}

		super.onRestoreInstanceState(state);
	}

	private void setButtonsActions()
	{
		FrameLayout setButtonFrameLayout = (FrameLayout) findViewById(R.id
				 										   .setLocation_frameLayout_signupLocation);
		setButtonFrameLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// location stays null until a fix arrives, the map is tapped, setLocation is
				// called or a saved value is restored; until then a toast is shown instead.
				if(location != null)
				{
					listener.onLocation(SignUpLocationView.this.location.getLatitude(), 
							  			SignUpLocationView.this.location.getLongitude());
				}
				else
				{
					Toast.makeText(getContext(), getContext().
								   getString(R.string.locationEmpty_toaster_text_signUp)
								   , Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void loadState(Bundle savedInstanceState)
	{
		// A missing key yields null, which is treated the same as having no location.
		location = (GPS) savedInstanceState.getSerializable("location");	
	}
	
	private void saveState(Bundle savedInstanceState)
	{
		// Saving the location
		savedInstanceState.putSerializable("location", location);
	}
	
	private void obtainUserCurrentLocation()
	{
		// Each call replaces the previous marker and circle with new ones.
		// The circle radius is 1000 metres with a black fill at alpha 28 of 255.
		if(mapLocationPin != null)
		{
			mapLocationPin.remove();
		}
		if(circle != null)
		{
			circle.remove();
		}
		if(location != null)
		{
			mapLocation = new LatLng(location.getLatitude(), location.getLongitude());
			mapLocationPin = map.addMarker(new MarkerOptions().position(mapLocation));
			circle = map.addCircle(new CircleOptions().fillColor(Color.argb(28, 0, 0, 0))
					 .strokeWidth(0).center(mapLocation).radius(1000));
			// A known location is shown closer, at zoom 12; the fallback below uses zoom 4.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 12f));
			mapLocationPin.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sample7));
		}
		else
		{
			// Without a location the map centres on fixed fallback coordinates, so the pin and
			// circle always exist after this method.
			mapLocation = new LatLng(38.736946, -9.142685);
			mapLocationPin = map.addMarker(new MarkerOptions().position(mapLocation));
			circle = map.addCircle(new CircleOptions().fillColor(Color.argb(28, 0, 0, 0))
					 .strokeWidth(0).center(mapLocation).radius(1000));
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 4f));
			mapLocationPin.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.sample7));
		}
	}

	private void setMap()
	{
		// getMap may return null while the map is not ready. Nothing is drawn then, and a later
		// fragment callback tries again.
		if(map == null)
		{
			map = mapFragment.getMap();
			
			if(map != null)
			{
				map.getUiSettings().setZoomControlsEnabled(false);
				obtainUserCurrentLocation();
				setMapListener();
			}
		}
		else
		{
			// Each later call redraws the pin and circle and sets a new click listener, which
			// replaces the previous one.
			map.getUiSettings().setZoomControlsEnabled(false);
			obtainUserCurrentLocation();
			setMapListener();
		}
	}
	
	private void setMapListener()
	{
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
		{
			@Override
			public void onMapClick(LatLng latLng)
			{
				// A tap moves the existing pin and circle instead of creating new ones.
				mapLocation = latLng;
				mapLocationPin.setPosition(mapLocation);
				circle.setCenter(mapLocation);
				location = new GPS(mapLocation.latitude, mapLocation.longitude);
				locationChosen = true;
			}
		}); // (OnMapClickListener)
	}

// SignUpLocationViewInterface methods
// ----------------------------------------------------------------------------------------------------------

	@Override
	public void update()
	{
		setMap();
	}
	
	@Override
	public void setLocation(GPS location)
	{
		this.location = location;
	}
	
	@Override
	public void setListener(SignUpLocationViewListener listener)
	{
		this.listener = listener;
	}

// View lifecycle callbacks
// ------------------------------------------------------------------------------------------------------
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		if( ! hasWindowFocus)
		{
			// Fixes arrive only while the window has focus: the provider is disconnected when
			// focus is lost and reconnected when it returns.
			locationProvider.disconnect();
		}
		else
		{
			locationProvider.connect();
		}
		
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		locationProvider.disconnect();
		
		FragmentManager fragmentManager = ((Activity) getContext()).getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.remove(mapFragment);
		// commitAllowingStateLoss lets the removal go through even after the activity's state has
		// been saved, when a plain commit would throw.
		fragmentTransaction.commitAllowingStateLoss();
		
		super.onDetachedFromWindow();
	}
	
// LocationProvider.LocationCallback implementation
// ----------------------------------------------------------------------------------------------------------

	@Override
	public void handleNewLocation(Location location)
	{
		// Every new fix overwrites location, unless a point was chosen by tapping, and draws the
		// map again.
		if(locationChosen)
		{
			return;
		}
		this.location = new GPS(location.getLatitude(), location.getLongitude());
		// setMap() draws the new point only if the map is already available.
		setMap();
	}
	

	/**
	 * Named and static, so the framework can create it again when it restores saved fragments. A
	 * restored one has no view to set up; the view inflated again adds its own map fragment.
	 */
	public static class SignUpLocationMapFragment extends MapFragment
	{
		private SignUpLocationView signUpLocationView;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// signUpLocationView is null for an instance the framework recreated, so these
			// callbacks do nothing for it.
			if (signUpLocationView != null) signUpLocationView.setMap();
		}
		
		@Override
		public void onResume()
		{
			super.onResume();
			if (signUpLocationView != null) signUpLocationView.setMap();
		}
	}
}
