package com.obtetia.app.controllers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obtetia.app.contracts.controllers.ScreenFeaturesControllerActivity;
import com.obtetia.app.contracts.views.HelpFragmentListener;

/**
 * Used for changing the application settings
 *
 */
public class SettingsActivity extends Activity implements ScreenFeaturesControllerActivity, HelpFragmentListener{
	
    /**
     * Key used to identify the log out result of the settings
     */
	public static final String ARG_SETTINGS_RESULT_LOGOUT = "ARG_SETTINGS_RESULT_LOGOUT";
	
	/**
	 * Creates the settings activity
	 * @param savedInstanceState the saved instance state
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // replace removes any fragment the framework restored into the content view, so a
	    // recreated activity still shows a single settings fragment. It runs at once, before a
	    // restored fragment makes a view that would add fragments of its own.
	    getFragmentManager().beginTransaction().replace
		(android.R.id.content, new SettingsFragment()).commit();
	    getFragmentManager().executePendingTransactions();
	} 
	
	/**
	 * Gets the stored app version
	 * @return the app version or Integer.MIN_VALUE if it cannot be obtained
	 */
	public int getAppVersion()
	{
		//obtain app preferences
		SharedPreferences sp = this.getSharedPreferences
				("ObtetiaSettings", MODE_PRIVATE);
		
		//return the app version
		return sp.getInt("app_version", Integer.MIN_VALUE);
	}
	
	/**
	 * Gets whether the screen supports translucent bars
	 * @return if the screen supports translucent bars
	 */
	@Override
	public boolean areTranslucentBarsSupported()
	{
		//initialize the result to false
		boolean result = false;
		
		//get the identifier of the boolean used for telling if the 
		//decoration is translucent
		int translucencyEnabledId = getResources().getIdentifier
			    ("config_enableTranslucentDecor", "bool", "android");
		
		//if an identifier has been obtained
		if (translucencyEnabledId != 0)
			result = getResources().getBoolean(translucencyEnabledId);
		
		// getIdentifier returns 0 when the platform has no such resource, and the result then
		// stays false.
		return result;
	}

	/**
	 * Called when the help fragment is dismissed
	 */
	@Override
	public void onDismiss() {
		
		//dismissing is like pressing back
		onBackPressed();
	}
}
