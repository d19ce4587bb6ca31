/*
 * Shows the terms-and-conditions screen. The fragment inflates a view that implements the view
 * interface, points it at a language-specific address and registers itself as that view's
 * listener. Button and progress callbacks from the view are forwarded to the host activity.
 * onAttach requires the host to implement TermsAndConditionsListener, so the fragment must be
 * attached before any callback arrives.
 */
package com.obtetia.app.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.analytics.TrackedFragment;
import com.obtetia.app.contracts.controllers.TermsAndConditionsViewInterface;
import com.obtetia.app.contracts.views.TermsAndConditionsListener;
import com.obtetia.app.contracts.views.TermsAndConditionsViewListener;
import com.obtetia.app.utils.Log;

import java.util.Locale;

public class TermsAndConditionsFragment extends TrackedFragment implements TermsAndConditionsViewListener {

    /**
     * Tag
     */
    public static String TAG = "TermsAndConditionsFragment";

    /**
     * View
     */
    private TermsAndConditionsViewInterface view;

    /**
     * Terms and conditions listener
     */
    private TermsAndConditionsListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A failed cast is rethrown with a message naming the host, so a missing interface shows
        // up at attach time rather than on the first callback.
        try {
            listener = (TermsAndConditionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TermsAndConditionsListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Lifecycle", "TermsAndConditionsFragment: onCreateView");

        // Create root view
        view = (TermsAndConditionsViewInterface) inflater.inflate(R.layout.termsandconditions_fragment, container, false);
        // The layout root must implement the view interface, or the cast above throws; registering
        // this fragment lets the view send OK and progress events back to it.
        view.setListener(this);

        // Set Url
        view.setUrl(String.format("http://app.terms.example/TermsAndConditions?lan=%s", Locale.getDefault().getLanguage()));
        // Only the language code of the default locale goes into the address, e.g. "es" for es_ES;
        // update runs after setUrl so the view uses that address.
        view.update();

        return (View) view;
    }

    /**
     * On Ok Clicked
     */
    @Override
    public void onOkClicked() {
        if (listener != null) {
            listener.leaveTermsAndConditions();
        }
    }

    /**
     * Show in progress
     */
    @Override
    public void showInProgress() {
        listener.showInProgress();
    }

    /**
     * Hide in progress
     */
    @Override
    public void hideInProgress() {
        listener.hideInProgress();
    }
}
