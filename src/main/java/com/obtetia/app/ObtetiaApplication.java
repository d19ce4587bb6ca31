/*
 * Keeps the running Application object in a static field so other code can reach it through
 * getInstance, and installs MultiDex when the base context is attached. It lazily builds shared
 * objects on first request and reuses them afterwards: a Volley request queue over an OkHttpStack,
 * a bitmap cache, an ImageLoader built on both, a RenderScript context, the ad pool and reference
 * manager, and analytics with its tracker. It also holds the current user and application data,
 * which loadPersistedDataFromFile refills from a per-user file of serialized data.
 */
package com.obtetia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDex;
import android.support.v8.renderscript.RenderScript;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.obtetia.app.ads.AdReferenceManager;
import com.obtetia.app.ads.pool.AdPool;
import com.obtetia.app.ads.pool.PoolConfiguration;
import com.obtetia.app.ads.pool.PoolConfigurationException;
import com.obtetia.app.models.application.ApplicationData;
import com.obtetia.app.models.application.ObtetiaDataBag;
import com.obtetia.app.models.application.UserData;
import com.obtetia.app.settings.GlobalAppSettings;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.volley.LruBitmapCache;
import com.obtetia.app.utils.volley.OkHttpStack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

public class ObtetiaApplication extends Application {

	public static final String TAG = ObtetiaApplication.class
			.getSimpleName();

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static ObtetiaApplication instance;

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private LruBitmapCache bitmapCache;

	private UserData userData;
	private ApplicationData applicationData;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs as soon as the base context is attached, before onCreate, so classes from secondary
        // dex files can load from then on.
        MultiDex.install(this);
    }

    public static synchronized ObtetiaApplication getInstance() {
        return instance;
    }

	public UserData getUserData() {
		return userData;
	}

	public ApplicationData getApplicationData() {
		return applicationData;
	}

	private RenderScript renderScriptContext;
	private AdPool adPool;
	private AdReferenceManager adsReferenceManager;
	private GoogleAnalytics analytics;
	private Tracker analyticsTracker;

	public RenderScript getRenderScriptContext(Activity activityContext) {
		// The first caller's activity creates the context; later calls reuse it and ignore their
		// argument.
		if (renderScriptContext == null)
			renderScriptContext = RenderScript.create(activityContext);

		return renderScriptContext;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public void setApplicationData(ApplicationData applicationData) {
		this.applicationData = applicationData;
	}

	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// Built once, on first call: the raw resource stream and the password string are
			// handed to OkHttpStack, which Volley then uses as its HTTP stack.
			InputStream is = getResources().openRawResource(R.raw.obtetia);
			String password = "android";

			requestQueue = Volley.newRequestQueue(getApplicationContext(),
					new OkHttpStack(is, password));
		}

		return requestQueue;
	}

	public LruBitmapCache getBitmapCache()
	{
		if (bitmapCache == null){
			bitmapCache = new LruBitmapCache(this);
		}

		return bitmapCache;
	}

	public AdPool getAdPool(Activity activity)
	{
		// If PoolConfiguration throws, adPool stays null and null is returned; the next call tries
		// again. A later call binds the pool to its activity.
		if(adPool == null)
		{
			try {
				PoolConfiguration poolConfiguration = new PoolConfiguration(GlobalAppSettings.adProvidersWeights,3);
				adPool = new AdPool(activity,poolConfiguration);

			} catch (PoolConfigurationException e) {
				e.printStackTrace();
			}
		}
		else
		{
			adPool.setActivity(activity);
		}
		return adPool;
	}

	public AdReferenceManager getAdsReferenceManager()
	{
		if(adsReferenceManager == null)
		{
			adsReferenceManager = new AdReferenceManager();
		}
		return adsReferenceManager;
	}

	public ImageLoader getImageLoader() {
		// Called for its side effect, so requestQueue is non-null before the ImageLoader is built
		// from the field directly.
		getRequestQueue();
		if (imageLoader == null) {
			imageLoader = new ImageLoader(this.requestQueue,
					getBitmapCache());
		}

		return this.imageLoader;
	}

	/**
	 *
	 * @return Google Analytics instance in order to generate Trackers and setup global settings, don't use this when trying to
	 * track Screens! use {@link #getAnalyticsTracker()} instead
	 */
	public GoogleAnalytics getGoogleAnalytics()
	{
		if(analytics == null)
		{
			analytics = GoogleAnalytics.getInstance(this);
			// Set to dispatch every 30 minutes.
			analytics.setLocalDispatchPeriod(1800);
			return analytics;
		}
		return analytics;
	}

	public Tracker getAnalyticsTracker()
	{
		if(analyticsTracker == null)
		{
			// Built from the XML configuration on first call; exception reporting, advertising id
			// collection and automatic activity tracking are switched on only at creation.
			analyticsTracker =  getGoogleAnalytics().newTracker(R.xml.gobal_analytics_tracker);
			analyticsTracker.enableExceptionReporting(true);
			analyticsTracker.enableAdvertisingIdCollection(true);
			analyticsTracker.enableAutoActivityTracking(true);
		}

		return analyticsTracker;
	}


	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// A null or empty tag falls back to TAG, so cancelPendingRequests(TAG) also cancels those
		// requests.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Before the first request no queue exists, and there is nothing to cancel, so none is
		// created here.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    // A null result means no active network and counts as offline.
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public void deletePersistedDataFile(long userId) {
		File filesDir = getFilesDir();
		// The file sits in the private files directory and is named by the decimal user id, so
		// user 42 uses "42", the same name the load methods open.
		File file = new File(filesDir, ""+userId);
		file.delete();
	}

	public void testLoadPersistedDataFromFile(long userId) throws ClassNotFoundException, IOException {
		// Deserializes and casts the bag but keeps nothing, so the only outcome is whether it
		// throws.
		FileInputStream fis = openFileInput(""+userId);
		try {
			ObjectInputStream is = new ObjectInputStream(fis);

			ObtetiaDataBag obtetiaDataBag = (ObtetiaDataBag) is.readObject();

			is.close();
		} finally {
			// Runs even when readObject or the cast throws and is.close() is skipped, so the file
			// is always released.
			fis.close();
		}
	}


	public void loadPersistedDataFromFile(long userId) throws IOException, ClassNotFoundException {
		FileInputStream fis = openFileInput(""+userId);
		ObtetiaDataBag obtetiaDataBag;
		try {
			ObjectInputStream is = new ObjectInputStream(fis);

			obtetiaDataBag = (ObtetiaDataBag) is.readObject();

			is.close();
		} finally {
			fis.close();
		}

		// The bag's user data replaces the current object, but application data is updated in
		// place, so getApplicationData must already be non-null here or this throws
		// NullPointerException.
		setUserData(obtetiaDataBag.getUserData());

		ApplicationData appData = getApplicationData();
		appData.setUnfinishedItemToAdd(obtetiaDataBag.getUnfinishedItemToAdd());
		appData.getBrowseOpportunitiesState().setFetchedOpportunities(obtetiaDataBag.getFetchedOpportunities());

		Log.d("LifeCycle", "loadPersistedDataFromFile()"+Arrays.deepToString(obtetiaDataBag.getFetchedOpportunities().toArray()));

	}

}
