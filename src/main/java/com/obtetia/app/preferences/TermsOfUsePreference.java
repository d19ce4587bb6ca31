/*
 * Settings row whose view is the termsofuse_preference layout, inflated in place of the default
 * preference row; it adds no other behaviour.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtetia.app.R;

public class TermsOfUsePreference extends Preference {

    public TermsOfUsePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TermsOfUsePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TermsOfUsePreference(Context context) {
        super(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the preference list attaches the returned view itself,
        // while parent still supplies the layout parameters for the root.
        return layoutInflater.inflate(R.layout.termsofuse_preference, parent, false);
    }


}
