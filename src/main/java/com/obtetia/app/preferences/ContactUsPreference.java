/*
 * Settings row that, when tapped, opens a chooser of e-mail apps with a message already addressed
 * to a configured recipient.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;

public class ContactUsPreference extends Preference {

    private String emailTo;
    private String boxTitle;

    public ContactUsPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public ContactUsPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ContactUsPreference(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {
        super.onClick();

        // ACTION_SENDTO with a mailto URI limits the choices to apps that handle e-mail. emailTo
        // and boxTitle stay null until setEmailTo and setEmailPickerBoxTitle are called.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto",emailTo, null));

        getContext().startActivity(Intent.createChooser(emailIntent, boxTitle));

    }

    public void setEmailTo (final String emailTo) {
        this.emailTo = emailTo;
    }

    public void setEmailPickerBoxTitle (final String boxTitle) {
        this.boxTitle = boxTitle;
    }

}
