/*
 * Shows the user's e-mail address in settings. While the address is unconfirmed, it is marked as
 * such and a tap requests a new confirmation e-mail. update copies the verified flag and the
 * address from the User on every UpdateType, but rewrites the summary only for EMAIL and GLOBAL.
 * onClick reads the cached flag, so a tap before the first update behaves as if the address were
 * unverified.
 */
package com.obtetia.app.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.Toast;

import com.obtetia.app.R;
import com.obtetia.app.contracts.views.PreferencesListener;
import com.obtetia.app.models.entities.User;

import java.util.Observable;
import java.util.Observer;

public class EmailPreference extends Preference implements Observer {

    private String          email;
    /**
     * Cached by update for onClick, and false before the first update.
     */
    private boolean         emailIsVerified;
    private PreferencesListener listener;

    public EmailPreference(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
    }

    public EmailPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public EmailPreference(Context context) {
        super(context);
    }

    public void setListener(final PreferencesListener listener) {
        this.listener = listener;
    }

    @Override
    public void update(Observable observable, Object update) {
        if (update instanceof User.UpdateType) {
            User u = (User) observable;
            emailIsVerified = u.isVerified();
            email = u.getEmail();
            if (update == User.UpdateType.EMAIL) {
                if (!(u.isVerified())) {
                    // After an EMAIL change, everything from "(" to the end is coloured: for
                    // "address (label)", the part "(label)" is tinted. A toast reports that a
                    // confirmation e-mail was sent.
                    String summary = email + " (" + getContext().getString(R.string.unconfirmedEmail_textview_Settings) + ")";
                    SpannableString sumarySpannable = new SpannableString(summary);
                    sumarySpannable.setSpan( new ForegroundColorSpan(getContext().getResources().getColor(R.color.primaryColor)),
                            summary.indexOf("("),
                            summary.length(),
                            0);
                    setSummary(sumarySpannable);
                    Toast.makeText(getContext(), getContext().getString(R.string.confirmationEmailSent_toast_Settings), Toast.LENGTH_SHORT).show();
                } else {
                    setSummary(email);
                }
            } else if (update == User.UpdateType.GLOBAL) {
                if (u.isVerified()) {
                    setSummary(email);
                } else {
                    // The GLOBAL form adds a second line with the resend hint. The span ends just
                    // after the first ")", so that line keeps the normal colour.
                    String summary = email + " (" + getContext().getString(R.string.unconfirmedEmail_textview_Settings) + ")\n" + getContext().getString(R.string.emailPreferenceResendEmailSubSummary_textview_Settings);
                    SpannableString sumarySpannable = new SpannableString(summary);
                    sumarySpannable.setSpan( new ForegroundColorSpan(getContext().getResources().getColor(R.color.primaryColor)),
                            summary.indexOf("("),
                            summary.indexOf(")") + 1,
                            0);
                    setSummary(sumarySpannable);
                }
            }
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        // Because of the null check, a tap before setListener does nothing.
        if (!(emailIsVerified) && listener != null) {
            listener.onRequestConfirmationEmail();
        }
    }

}
