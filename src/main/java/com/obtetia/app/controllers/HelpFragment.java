/*
 * Shows the help screen and forwards the view's dismiss request to the hosting activity. It picks
 * between a regular layout and a first-visit layout using the flag set by setFirst. The activity
 * becomes the listener in onAttach.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.analytics.TrackedFragment;
import com.obtetia.app.contracts.controllers.HelpViewInterface;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.contracts.views.HelpFragmentListener;
import com.obtetia.app.contracts.views.HelpViewListener;
import com.obtetia.app.utils.ScreenFeaturesSettings;

public class HelpFragment extends TrackedFragment implements HelpViewListener, ScreenFeaturesDemander {
    public static final String TAG = "HelpFragment";

    private HelpViewInterface view;
    private HelpFragmentListener listener;
    /**
     * Must be set through setFirst before onCreateView runs, because the layout is chosen only
     * there.
     */
    private boolean firstTimeOnApp = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout with the parameters given

        if (!firstTimeOnApp) {
            view = (HelpViewInterface) inflater.inflate(R.layout.help_fragment, container, false);
        }
        else {
            view = (HelpViewInterface) inflater.inflate(R.layout.help_fragment_first, container, false);
        }
        // The root of both layouts must implement HelpViewInterface, or the casts above throw
        // ClassCastException.
        view.setListener(this);

        return (View) view;
    }

    public void setFirst(boolean flag) {
        firstTimeOnApp = flag;
    }

    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        // Fixed screen-feature settings that this screen asks of its host.
        return new ScreenFeaturesSettings(true, false, true, true);
    }


    // Callback methods for listener

    @Override
    public void onDismiss() {
        // Skips the call when no listener has been attached yet.
        if (listener!=null) {
            listener.onDismiss();
        }
    }

    // Lifecycle methods

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement HelpFragmentListener, or this cast throws
        // ClassCastException.
        listener = (HelpFragmentListener) activity;
    }
}
