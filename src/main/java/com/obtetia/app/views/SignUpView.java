/*
 * Backs a sign-up form: once inflated it registers its child views in a holder, wires the buttons
 * and fields, and hands the typed email and password to a listener. That happens on sign-up, when
 * the window loses focus and when the view is detached. A controller pushes saved email, password
 * and location back through the setters, and update() writes them into the fields. setSigninUp
 * shows or hides a progress overlay that lives in the host activity's layout. setListener must be
 * called before any click, focus loss or detach, because most listener calls have no null check.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.IBinder;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.SignUpViewInterface;
import com.obtetia.app.contracts.views.SignUpViewListener;
import com.obtetia.app.controllers.WhyLocationDialogFragment;
import com.obtetia.app.models.entities.GPS;
import com.obtetia.app.utils.ViewHolder;
import com.obtetia.app.widgets.ExtendedFrameLayout;

public class SignUpView extends ExtendedFrameLayout implements SignUpViewInterface {
    /**
     * One holder per instance, so get() returns the views this instance registered in
     * populateViewHolder.
     */
    private ViewHolder viewHolder = new ViewHolder();

    /**
     * Mirrors whether a sign-up is in progress and drives the overlay's visibility; only
     * setSigninUp changes it.
     */
    private boolean signinUp = false;
    /**
     * email, password and location hold values pushed in by the controller and reach the fields
     * only through update(). The empty defaults mean an early update() clears both text fields.
     */
    private String email = "";
    private String password = "";
    private GPS location = null;

    /**
     * Only the terms-of-service click checks this for null; every other use fails if it is unset.
     */
    private SignUpViewListener listener;

    public SignUpView(Context context) {
        super(context);
    }

    public SignUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Every view that later code reads through viewHolder.get must be registered here first.
     */
    private void populateViewHolder() {
        // I need to add just the views I acces programmatically
        viewHolder.putViewFromParent(this, R.id.tos_textView_signUp);

        viewHolder.putViewFromParent(this, R.id.email_editText_signUp);
        viewHolder.putViewFromParent(this, R.id.password_editText_signUp);
        viewHolder.putViewFromParent(this, R.id.mask_checkBox_signUp);
        viewHolder.putViewFromParent(this, R.id.password_editText_signUp);
        viewHolder.putViewFromParent(this, R.id.location_editText_signUp);
        viewHolder.putViewFromParent(this, R.id.whyLocation_textView_signUp);
        viewHolder.putViewFromParent(this, R.id.signUp_button_signUp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout editor runs with isInEditMode true, so lookups and listeners are skipped
        // there.
        if (!isInEditMode()) {
            // Registration must come first because formatFonts and setButtonsActions read the
            // views from the holder.
            populateViewHolder();
            formatFonts();
            setButtonsActions();
        }
    }

    private void formatFonts() {
        // getText, unlike getString, keeps any styling spans defined in the string resource.
        CharSequence tosText = getResources().getText(R.string.tos_textView_text_signUp);
        TextView tosTextView = (TextView) viewHolder.get(R.id.tos_textView_signUp);
        tosTextView.setText(tosText);
    }

    private void setButtonsActions() {
        // Sign up button
        Button signUpButton = (Button) viewHolder.get(R.id.signUp_button_signUp);
        signUpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditText emailField = (EditText) viewHolder.get(R.id.email_editText_signUp);
                EditText passwordField = (EditText) viewHolder.get(R.id.password_editText_signUp);

                // The current field contents are pushed before onSignUp, so the listener acts on
                // what is typed now, not on older saved values.
                listener.setEmail(emailField.getText().toString());
                listener.setPassword(passwordField.getText().toString());

                listener.onSignUp();
            }
        });


        // Mask password checkBox
        CheckBox maskPasswordCheckBox = (CheckBox) viewHolder.get(R.id.mask_checkBox_signUp);
        // Declared final so the anonymous checkbox listener can capture it.
        final EditText passwordTextBox = (EditText) viewHolder.get(R.id.password_editText_signUp);

        maskPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked masks the characters with the password variation; unchecked sets plain
                // text so the password is shown.
                if (isChecked) {
                    passwordTextBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    passwordTextBox.setInputType(InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        // Location click
        EditText locationEditText = (EditText) viewHolder.get(R.id.location_editText_signUp);
        locationEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The location field opens a picker through the listener instead of taking typed
                // input, so the keyboard is dismissed first.
                hideKeyboard();
                listener.onLocation();
            }
        });

        // Why location textView
        TextView whyLocationTextView = (TextView) viewHolder.get(R.id.whyLocation_textView_signUp);
        whyLocationTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                WhyLocationDialogFragment whyLocationDialogFragment = WhyLocationDialogFragment.newInstance();
                // Assumes the view's context is an Activity; any other context throws
                // ClassCastException here.
                FragmentManager fm = ((Activity) getContext()).getFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                whyLocationDialogFragment.show(fragmentTransaction, WhyLocationDialogFragment.TAG);
            }
        });

        // Terms of service textView
        viewHolder.get(R.id.tos_textView_signUp).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTermsAndConditions();
                }
            }
        });
    }

    private void showOrHideInProgressDialog() {
        Activity activity = (Activity) getContext();
        if (activity != null) {
            // Searched in the whole activity layout, not inside this view, so the host layout must
            // contain this id or setVisibility fails on null.
            FrameLayout progressBar = (FrameLayout) activity.findViewById(R.id.progressBarContainer_frameLayout_swappflowauthenticator);
            if (this.signinUp) {
                progressBar.setVisibility(FrameLayout.VISIBLE);
            } else {
                progressBar.setVisibility(FrameLayout.GONE);
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) ((Activity) getContext()).getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hide the keyboard
        IBinder binder = viewHolder.get(R.id.email_editText_signUp).getWindowToken();
        // A flag of 0 hides the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(binder, 0);
        binder = viewHolder.get(R.id.password_editText_signUp).getWindowToken();
        imm.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Copies the field text into the listener rather than into this view's own fields.
     */
    public void saveState() {
        EditText emailField = (EditText) viewHolder.get(R.id.email_editText_signUp);
        EditText passwordField = (EditText) viewHolder.get(R.id.password_editText_signUp);

        listener.setEmail(emailField.getText().toString());
        listener.setPassword(passwordField.getText().toString());
    }

    @Override
    public void update() {
        // Repopulate editTexts with saved data
        if (email != null) {
            EditText emailField = (EditText) viewHolder.get(R.id.email_editText_signUp);
            emailField.setText(email);
        }
        // A null value leaves the field as it is, while an empty string clears it.
        if (password != null) {
            EditText passwordField = (EditText) viewHolder.get(R.id.password_editText_signUp);
            passwordField.setText(password);
        }

        if (location != null) {
            // The GPS value only signals that a location exists; the text shown is the name the
            // listener returns.
            String locationLabel = listener.obtainLocationName();
            EditText locationField = (EditText) viewHolder.get(R.id.location_editText_signUp);
            locationField.setText(locationLabel);
        }
    }

    @Override
    public void setSigninUp(boolean signinUp) {
        this.signinUp = signinUp;
        // The flag is stored first because showOrHideInProgressDialog reads it to choose between
        // VISIBLE and GONE.
        this.showOrHideInProgressDialog();
    }

    @Override
    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setLocation(GPS location) {
        this.location = location;
    }

    @Override
    public void setListener(SignUpViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Typing is saved when focus moves away, for example to a dialog or another activity, so
        // it survives the interruption.
        if (!hasWindowFocus) {
            this.saveState();
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Saved before super detaches the view, while the fields still hold their text.
        this.saveState();
        super.onDetachedFromWindow();
    }

}
