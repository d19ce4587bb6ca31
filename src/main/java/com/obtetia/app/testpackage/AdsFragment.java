/*
 * Fragment that logs when its view is requested but supplies none, and keeps a reference to its
 * host activity once attached.
 */
package com.obtetia.app.testpackage;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.ads.ads.Ad;
import com.obtetia.app.controllers.ObtetiaActivity;
import com.obtetia.app.utils.Log;

public class AdsFragment extends Fragment {
    private LayoutInflater inflater;

    private ObtetiaActivity activity;
    private Ad ad;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("Lifecycle", "AddItemFragment: onCreateView");

        // Returning null leaves the fragment without a view of its own in the host layout.
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a ObtetiaActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (ObtetiaActivity) activity;
    }
}
