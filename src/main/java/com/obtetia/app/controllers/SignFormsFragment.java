/*
 * Hosts one sign-in or sign-up form in its bottom container, chosen by an integer passed through
 * the arguments that newInstance builds. onCreate reads that choice, plus an optional bundle meant
 * for the sign-up form. onCreateView then inflates the layout and commits a replace transaction
 * that puts the chosen child fragment in place. The screen features it demands are the same on
 * every call.
 */
package com.obtetia.app.controllers;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.ScreenFeaturesDemander;
import com.obtetia.app.utils.Log;
import com.obtetia.app.utils.ScreenFeaturesSettings;

/**
 * This fragment contains the Sign In and Sign Up fragments
 */

public class SignFormsFragment extends Fragment implements ScreenFeaturesDemander {

    public static final String TAG = "SignFormsFragment";

    /**
     * Only these three values select a child in onCreateView's switch.
     */
    public static final int BOTTOMFRAGMENT_SIGNIN = 1;
    public static final int BOTTOMFRAGMENT_SIGNUP = 2;
    public static final int BOTTOMFRAGMENT_SIGNUPEXTRA = 3;

    private static final String ARG_BOTTOMFRAGMENT = "bottomFragment";
    private static final String ARG_BOTTOMFRAGMENTBUNDLE = "bottomFragmentBundle";

    /**
     * Keeps sign-in as the choice when the fragment has no arguments.
     */
    private int bottomFragment = BOTTOMFRAGMENT_SIGNIN;
    private Bundle bundleToBottomFragment;

    /**
     * Returns a new instance of this fragment
     */
    public static SignFormsFragment newInstance(int bottomFragment, Bundle bundleToBottomFragment) {
        SignFormsFragment fragment = new SignFormsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_BOTTOMFRAGMENT, bottomFragment);
        // The nested bundle is stored only when one is given, so onCreate reads null for it
        // otherwise.
        if (bundleToBottomFragment != null)
            args.putParcelable(ARG_BOTTOMFRAGMENTBUNDLE, bundleToBottomFragment);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.bottomFragment = getArguments().getInt(ARG_BOTTOMFRAGMENT);
            this.bundleToBottomFragment = getArguments().getParcelable(ARG_BOTTOMFRAGMENTBUNDLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d("Lifecycle", "SignFormsFragment: onCreateView");

        View v = inflater.inflate(R.layout.signforms_fragment, container, false);

        FragmentTransaction fragmentTransaction;
        // The child is put through getFragmentManager into a container inside this fragment's
        // own layout, replacing the one left there when this view was made before. The committed
        // transaction runs after onCreateView returns v.
        fragmentTransaction = this.getFragmentManager().beginTransaction();

        Fragment fragmentToAdd = null;
        String fragmentToAddTag = null;

        switch (bottomFragment){
            case BOTTOMFRAGMENT_SIGNIN:
                fragmentToAdd = new SignInFragment();
                fragmentToAddTag = SignInFragment.TAG;
                break;
            case BOTTOMFRAGMENT_SIGNUP:
                // Only the sign-up form receives the extra bundle, and that bundle may be null.
                fragmentToAdd = SignUpFragment.newInstance(bundleToBottomFragment);
                fragmentToAddTag = SignUpFragment.TAG;
                break;
            case BOTTOMFRAGMENT_SIGNUPEXTRA:
                fragmentToAdd = new SignUpExtraFragment();
                // The sign-up extra form is tagged with a literal string, whereas the other two
                // use their class's TAG constant.
                fragmentToAddTag = "SignUpExtraFragment";
                break;
        }

        fragmentTransaction.replace(R.id.bottomContainer_frameLayout_signForms, fragmentToAdd, fragmentToAddTag);
        fragmentTransaction.commit();

        return v;
    }

    @Override
    public ScreenFeaturesSettings getDemandedScreenFeatures() {
        // Builds a new settings object on each call, with only the first of the four flags set to
        // true.
        return new ScreenFeaturesSettings(true, false, false, false);
    }
}
