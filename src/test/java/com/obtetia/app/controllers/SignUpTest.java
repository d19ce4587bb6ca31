/*
 * Drives the sign-up screens of AuthenticatorActivity under Robolectric against the StubServer
 * started for each test, then checks the toasts and views, the activity's finishing result, the
 * user the server stored, the AccountManager account and the saved userID preference. Every test
 * begins on the sign-in form that LimboActivity opens. The private helpers build on one another:
 * click and pickBirthday run the main looper after acting, fillSignUpForm switches to the sign-up
 * form, pickPlace goes through the map screen, and submitAndWaitForProfileStep polls until the
 * profile step appears. makeAgain replaces the shared activity and controller fields, so helpers
 * act on whichever instance is current.
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.R;
import com.obtetia.app.utils.AccountGeneral;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import stubserver.StubServer;
import stubserver.Store;

/** Sign up with email, password and a place on the map, the optional profile step, social sign-up, terms. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Kept so makeAgain can save the current instance's state and tear it down.
     */
    private ActivityController<AuthenticatorActivity> controller;
    private AuthenticatorActivity activity;
    /**
     * The intent LimboActivity started; makeAgain builds the new activity from it, so that
     * activity gets the same extras as the first one.
     */
    private Intent next;

    @Before
    public void launchToSignIn() {
        AppTestSupport.startServer();
        // Written with commit() before any activity is built, so the value is already stored when
        // they are created.
        RuntimeEnvironment.getApplication().getSharedPreferences("PrefsFile", Context.MODE_PRIVATE)
                .edit().putBoolean("firstTimeInApp", false).commit();
        LimboActivity limbo = Robolectric.buildActivity(LimboActivity.class).setup().get();
        // Moves the paused main looper's clock on by 1.1 s, so work LimboActivity posted with a
        // delay of up to that length runs and starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // This reads and removes the started intent. A null here would make the next line build
        // the activity with no intent.
        next = shadowOf(limbo).getNextStartedActivity();
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        controller = Robolectric.buildActivity(AuthenticatorActivity.class, next).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every main-looper task due now without moving the clock, so fragment transactions
        // and posted callbacks finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        // Looks the view up on the current activity each time, so the helper still works after
        // makeAgain replaces it.
        activity.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /** Taps the topmost map of the location screen right of and below its centre. */
    private void tapMap() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.mapContainer_frameLayout_signUpLocation);
        // The last child is drawn on top, so when the container holds more than one map view the
        // tap goes to the one in view.
        View map = container.getChildAt(container.getChildCount() - 1);
        // 40 px right of and 30 px below the centre, so the tapped point lies east and south of
        // the map's starting position.
        float x = map.getWidth() / 2f + 40;
        float y = map.getHeight() / 2f + 30;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart, well under the long-press timeout, so the map
        // takes it as a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The map starts at (38.736946, -9.142685); the tap lies south-east of it. */
    private static void assertTappedPlace(Store.User user) {
        // The check needs only a point south of 38.7 and east of -9.1, within wide outer bounds,
        // so it does not depend on the map's exact scale.
        assertTrue(user.latitude < 38.7 && user.latitude > 30 && user.longitude > -9.1 && user.longitude < 0);
    }

    private void fillSignUpForm(String email, String password) {
        // The sign-in screen's link switches the form to sign-up before the fields are filled.
        click(R.id.signUp_textView_signIn);
        type(R.id.email_editText_signUp, email);
        type(R.id.password_editText_signUp, password);
    }

    private void pickPlace() {
        // Opens the location screen, taps a place, and confirms it with "set", which returns to
        // the form.
        click(R.id.location_editText_signUp);
        tapMap();
        click(R.id.setLocation_frameLayout_signupLocation);
    }

    /** Saves the screen's state and makes the activity again from it, as a rotation does. */
    private void makeAgain() {
        // State is saved into the bundle before pause, stop and destroy; setup(saved) then hands
        // it to the new instance as a rotation would.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved).pause().stop().destroy();
        // Reuses the saved intent so the new instance starts from the same extras.
        controller = Robolectric.buildActivity(AuthenticatorActivity.class, next).setup(saved);
        activity = controller.get();
        idle();
    }

    /** Signs in with Facebook as a person the server has no account for, which opens the social location screen. */
    private void openSocialLocationScreenAsNewFacebookPerson() {
        // Marking the seeded social user erased makes the server treat the Facebook profile as
        // unknown, so sign-in goes to social sign-up.
        StubServer.store().userByEmail("social.user@example.com").erased = true;
        click(R.id.facebookSignIn_button_signIn);
        // Polls until the fragment with that tag is attached, because the sign-in answer arrives
        // asynchronously.
        AppTestSupport.waitUntil("social location screen",
                () -> activity.getFragmentManager().findFragmentByTag("signUpSocialNetworkLocationFragment") != null);
        idle();
    }

    private void submitAndWaitForProfileStep() {
        click(R.id.signUp_button_signUp);
        // The profile step is ready once its update button can be found.
        AppTestSupport.waitUntil("profile step", () -> activity.findViewById(R.id.updateInfo_button_signUpExtra) != null);
    }

    private void pickBirthday(int year, int month, int day) {
        click(R.id.dateOfBirth_editText_signUpExtra);
        // The date picker is a DialogFragment tagged "datePicker"; its dialog is driven directly.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Month is zero-based, as in DatePicker: (1990, 4, 17) is shown as "1990-05-17".
        dialog.updateDate(year, month, day);
        // Clicking the positive button runs the date listener that fills the field; idle lets any
        // posted work finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void selectDialCode(String shown) {
        Spinner spinner = (Spinner) activity.findViewById(R.id.phoneDialCode_spinner_signUpExtra);
        SpinnerAdapter adapter = spinner.getAdapter();
        // Compares each adapter item with the shown text by equals; with no match the selection is
        // left as it was.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(shown)) {
                spinner.setSelection(i);
            }
        }
    }

    private Account onlyAccount() {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
        // Fails unless exactly one account of the app's type exists, which also shows that a retry
        // added no second one.
        assertEquals(1, accounts.length);
        return accounts[0];
    }

    private void assertAppOpens() {
        // Opening the app here means the activity finishes with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void signUpWithPlaceOnMapCreatesAccountAndOpensProfileStep() {
        // This email already exists on the server, so the first submit must be refused.
        fillSignUpForm("ana@example.com", "secret9");
        pickPlace();
        // The field shows the picked place with parentheses once the map screen returns.
        assertTrue(text(R.id.location_editText_signUp).contains("("));
        click(R.id.signUp_button_signUp);
        // Polls until a toast appears, because the email check is a server call.
        AppTestSupport.waitUntil("taken email", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.emailTaken_toaster_text_signup), ShadowToast.getTextOfLatestToast());

        // Only the email changes; the password and place typed earlier stay in the form for the
        // second submit.
        type(R.id.email_editText_signUp, "new.person@example.com");
        submitAndWaitForProfileStep();

        Store.User user = StubServer.store().userByEmail("new.person@example.com");
        assertEquals("secret9", user.password);
        assertTappedPlace(user);
        assertEquals("new.person@example.com", onlyAccount().name);
        // The saved userID must equal the id the server gave the new user; -1 would mean nothing
        // was saved.
        assertEquals(user.id, activity.getSharedPreferences("PrefsFile", 0).getLong("userID", -1));
    }

    @Test
    public void placeIsPickedOnTheMapOfALocationScreenMadeAgain() {
        fillSignUpForm("new.person@example.com", "secret9");
        click(R.id.location_editText_signUp);
        // Rebuilt while the location screen is open, so the tap must reach the map of the new
        // instance.
        makeAgain();
        tapMap();
        click(R.id.setLocation_frameLayout_signupLocation);
        submitAndWaitForProfileStep();
        assertTappedPlace(StubServer.store().userByEmail("new.person@example.com"));
    }

    @Test
    public void profileStepSendsBirthdayGenderAndPhone() {
        fillSignUpForm("new.person@example.com", "secret9");
        pickPlace();
        submitAndWaitForProfileStep();

        // Month 4 is May, so the field must read "1990-05-17".
        pickBirthday(1990, 4, 17);
        assertEquals("1990-05-17", text(R.id.dateOfBirth_editText_signUpExtra));
        ((Spinner) activity.findViewById(R.id.gender_spinner_signUpExtra)).setSelection(1);
        selectDialCode("+351 (PT)");
        type(R.id.phoneNumber_editText_signUpExtra, "912345678");
        click(R.id.updateInfo_button_signUpExtra);
        AppTestSupport.waitUntil("app opening", () -> activity.isFinishing());

        assertAppOpens();
        Store.User user = StubServer.store().userByEmail("new.person@example.com");
        assertEquals("1990-05-17", user.dateOfBirth);
        assertEquals("FEMALE", user.gender);
        // The stored number is the dial code from the spinner, a space, then the typed digits.
        assertEquals("+351 912345678", user.phoneNumber);
    }

    @Test
    public void skippingProfileStepOpensAppWithNoCall() {
        fillSignUpForm("new.person@example.com", "secret9");
        pickPlace();
        submitAndWaitForProfileStep();
        type(R.id.phoneNumber_editText_signUpExtra, "912345678");

        // No wait follows: the activity must already be finishing once the click and idle have
        // run.
        click(R.id.skip_button_signUpExtra);

        assertAppOpens();
        assertEquals("new.person@example.com", onlyAccount().name);
        // The phone typed before skipping never reaches the server, so the stored number stays
        // empty.
        assertEquals("", StubServer.store().userByEmail("new.person@example.com").phoneNumber);
    }

    @Test
    public void facebookPersonWithNoAccountPicksPlaceAndSignsUp() {
        openSocialLocationScreenAsNewFacebookPerson();
        tapMap();
        click(R.id.setLocation_frameLayout_signupLocation);
        // The social location screen's "set" leads straight to the profile step, with no form
        // submit.
        AppTestSupport.waitUntil("profile step", () -> activity.findViewById(R.id.updateInfo_button_signUpExtra) != null);

        Store.User user = StubServer.store().userByEmail("social.user@example.com");
        // The new user carries the Facebook id of the signed-in profile and replaces the erased
        // one under the same email.
        assertEquals("fb-1001", user.facebookId);
        assertTappedPlace(user);
        assertEquals("social.user@example.com", onlyAccount().name);
        assertEquals(user.id, activity.getSharedPreferences("PrefsFile", 0).getLong("userID", -1));
    }

    @Test
    public void facebookPersonPicksPlaceOnTheMapOfALocationScreenMadeAgain() {
        openSocialLocationScreenAsNewFacebookPerson();
        // Rebuilt while the social location screen is open.
        makeAgain();
        tapMap();
        click(R.id.setLocation_frameLayout_signupLocation);
        AppTestSupport.waitUntil("profile step", () -> activity.findViewById(R.id.updateInfo_button_signUpExtra) != null);
        assertTappedPlace(StubServer.store().userByEmail("social.user@example.com"));
    }

    @Test
    public void termsOpenFromSignUpAndProfileAndOkGoesBack() {
        fillSignUpForm("new.person@example.com", "secret9");
        click(R.id.tos_textView_signUp);
        WebView page = (WebView) activity.findViewById(R.id.terms_webview_termsandconditions);
        // The terms page is loaded with the language as a query parameter.
        assertEquals("http://app.terms.example/TermsAndConditions?lan=en", shadowOf(page).getLastLoadedUrl());
        click(R.id.ok_button_termsandconditions);
        // Pressing OK returns to the sign-up form with the typed email still in place.
        assertEquals("new.person@example.com", text(R.id.email_editText_signUp));

        pickPlace();
        submitAndWaitForProfileStep();
        // The profile step has its own terms link, and OK returns to that step.
        click(R.id.tos_textView_signUpExtra);
        assertNotNull(activity.findViewById(R.id.terms_webview_termsandconditions));
        click(R.id.ok_button_termsandconditions);
        assertNotNull(activity.findViewById(R.id.updateInfo_button_signUpExtra));
    }

    @Test
    public void signUpChecksRunInOrder() {
        // Each case passes every earlier check and breaks the next, so the toast shows which check
        // runs first: empty email, bad email, empty password, then a password of 5 characters
        // refused where 6 passes, then a missing place.
        String[][] cases = {
                {"", "secret9", "emailEmpty_toaster_text_signUp"},
                {"not-an-email", "secret9", "emailInvalid_toaster_text_signUp"},
                {"new.person@example.com", "", "passwordEmpty_toaster_text_signUp"},
                {"new.person@example.com", "12345", "passwordShort_toaster_text_signUp"},
                {"new.person@example.com", "123456", "locationEmpty_toaster_text_signUp"}};
        click(R.id.signUp_textView_signIn);
        for (String[] c : cases) {
            type(R.id.email_editText_signUp, c[0]);
            type(R.id.password_editText_signUp, c[1]);
            click(R.id.signUp_button_signUp);
            // Finds the expected string resource by its name in the case row.
            int expected = activity.getResources().getIdentifier(c[2], "string", activity.getPackageName());
            assertEquals(activity.getString(expected), ShadowToast.getTextOfLatestToast());
        }
        // With no fix and no tap, "set" on the map screen shows the same toast.
        ShadowToast.reset();
        click(R.id.location_editText_signUp);
        click(R.id.setLocation_frameLayout_signupLocation);
        assertEquals(activity.getString(R.string.locationEmpty_toaster_text_signUp), ShadowToast.getTextOfLatestToast());
        // No check may let a user reach the server.
        assertEquals(null, StubServer.store().userByEmail("new.person@example.com"));
    }

    @Test
    public void profileChecksRejectBadPhoneAndBirthdayNotBeforeToday() {
        fillSignUpForm("new.person@example.com", "secret9");
        pickPlace();
        submitAndWaitForProfileStep();

        // January 1 of next year is after today, so the birthday must be refused.
        pickBirthday(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        type(R.id.phoneNumber_editText_signUpExtra, "phone");
        click(R.id.updateInfo_button_signUpExtra);

        // showedToast looks at every toast shown, so both refusals are checked, not only the last.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.phoneNumberInvalid_toaster_text_signUpExtra)));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.dateOfBirthInvalid_toaster_text_signUpExtra)));
        assertTrue(!activity.isFinishing());
        // With a check failing, nothing is sent and the stored birthday stays empty.
        assertEquals("", StubServer.store().userByEmail("new.person@example.com").dateOfBirth);
    }
}
