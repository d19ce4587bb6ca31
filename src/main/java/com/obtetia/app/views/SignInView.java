/*
 * Sign-in screen that collects credentials and forwards each user action to a SignInViewListener.
 * After inflation it loads the sign-up text from resources and attaches click handlers for
 * sign-in, forgotten password, sign-up and two third-party sign-in buttons. Two flags, signing in
 * and recovering password, share one progress container in the activity, which stays visible while
 * either is set. A forgotten-password tap opens a dialog with this view as its listener, and the
 * email it returns goes to the same SignInViewListener.
 */
package com.obtetia.app.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtetia.app.R;
import com.obtetia.app.contracts.controllers.SignInViewInterface;
import com.obtetia.app.contracts.views.ForgotPasswordDialogListener;
import com.obtetia.app.contracts.views.SignInViewListener;
import com.obtetia.app.controllers.ForgotPasswordDialogFragment;
import com.obtetia.app.widgets.ExtendedFrameLayout;

public class SignInView extends ExtendedFrameLayout implements SignInViewInterface, ForgotPasswordDialogListener {

    private boolean signingIn = false;
    private boolean recoveringPassword = false;
    private SignInViewListener listener;

    public SignInView(Context context) {
        super(context);
    }

    public SignInView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void update() {

    }

    /**
     * Updates the flag and immediately refreshes the shared progress container.
     */
    public void setSigninIn(boolean signinIn) {
        this.signingIn = signinIn;
        showOrHideInProgressDialog();
    }

    @Override
    public void setRecoveringPassword(boolean recoveringPassword) {
        this.recoveringPassword = recoveringPassword;
        showOrHideInProgressDialog();
    }

    @Override
    public void setListener(SignInViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            formatFonts();
            setButtonsActions();
        }
    }

    private void formatFonts() {
        // getText keeps any styling in the string resource, which a plain string lookup would
        // drop.
        CharSequence signUpTextViewText = getResources().getText(R.string.signUp_textView_text_signIn);
        TextView signUpTextView = (TextView) findViewById(R.id.signUp_textView_signIn);
        signUpTextView.setText(signUpTextViewText);
    }

    private void setButtonsActions() {
        Button signInButton = (Button) findViewById(R.id.signIn_button_signIn);
        // Held so the anonymous listener below can look up the fields of this view.
        final View signInView = this;
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read on each click, so the listener receives the text as typed at
                // that moment.
                EditText emailEditText = (EditText) signInView.findViewById(R.id.email_editText_signIn);
                EditText passwordEditText = (EditText) signInView.findViewById(R.id.password_editText_signIn);
                listener.onSignIn(emailEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
        });

        TextView recoverPasswordTextView = (TextView) findViewById(R.id.forgotPassword_textView_signIn);
        recoverPasswordTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                recoverPassword();
            }
        });

        TextView signUpTextView = (TextView) findViewById(R.id.signUp_textView_signIn);
        signUpTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSignUp();
            }
        });

        Button facebookSignInButton = (Button) findViewById(R.id.facebookSignIn_button_signIn);
        facebookSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onFacebookSignIn();
            }
        });

        Button googleSignInButton = (Button) findViewById(R.id.googleSignin_button_signSn);
        googleSignInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onGooglePlusSignIn();
            }
        });
    }

    private void showOrHideInProgressDialog() {
        Activity activity = (Activity)getContext();
        if (activity != null) {
            FrameLayout progressBarContainer =
                    (FrameLayout) activity.findViewById(R.id.progressBarContainer_frameLayout_swappflowauthenticator);
            // Either flag keeps it visible; clearing signingIn while recoveringPassword is still
            // true leaves it shown.
            if (signingIn || recoveringPassword) {
                progressBarContainer.setVisibility(VISIBLE);
            } else {
                progressBarContainer.setVisibility(GONE);
            }
        }
    }

    private void recoverPassword() {
        // A new dialog is created for each tap and registers this view, so its result comes back
        // through onForgotPassword.
        ForgotPasswordDialogFragment recoverPasswordFragment = new ForgotPasswordDialogFragment();
        recoverPasswordFragment.setListener(this);
        // Shown through the activity's framework fragment manager under the dialog's TAG.
        recoverPasswordFragment.show(((Activity)getContext()).getFragmentManager().beginTransaction(), ForgotPasswordDialogFragment.TAG);
    }

    @Override
    public void onForgotPassword(String emailAddress) {
        listener.onForgotPassword(emailAddress);
    }
}
