/*
 * Exercises each row of the settings screen end to end. openSettingsAs signs in, starts
 * ObtetiaActivity, waits for the profile, taps the menu's settings icon, builds SettingsActivity
 * from the intent that tap queued, and waits until the fragment's list is bound. The helpers act
 * through the real list and dialogs: clickRow finds a preference's position in the adapter and
 * clicks it, dialogOf reaches a preference's dialog, and ok presses its positive button. Each of
 * these steps ends by moving the main looper 50 ms. Results are checked by waiting for the
 * expected toast and by reading the server's record through stored().
 */
package com.obtetia.app.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obtetia.app.AppTestSupport;
import com.obtetia.app.ObtetiaApplication;
import com.obtetia.app.R;
import com.obtetia.app.utils.AccountGeneral;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;
import stubserver.Store;

/** Every row of the settings screen, opened from the menu, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The main activity that opened settings; kept so a test can hand it the settings result and
     * check its accounts and finish state.
     */
    private ObtetiaActivity obtetia;
    /**
     * Intent queued by the settings icon; reused to rebuild settings and as the request when the
     * result is delivered.
     */
    private Intent settingsIntent;
    /**
     * Kept so tests can drive the settings lifecycle (save state, pause, stop, destroy) after
     * opening.
     */
    private ActivityController<SettingsActivity> settingsController;
    private SettingsActivity settings;
    private SettingsFragment fragment;
    /**
     * The server's record of the signed-in user; only its id is used, to look up fresh state
     * through stored().
     */
    private Store.User user;

    @Before
    public void startServer() {
        AppTestSupport.startServer();
    }

    /** Signs in, starts the app, waits for the profile and opens settings from the menu's icon. */
    private void openSettingsAs(final String email, String password) {
        AppTestSupport.signedInAs(email, password);
        // The record is found by email here so that stored() can later fetch it by id.
        user = StubServer.store().userByEmail(email);
        obtetia = Robolectric.buildActivity(ObtetiaActivity.class).setup().get();
        // Polls until the user data holds the profile of the account just signed in.
        AppTestSupport.waitUntil("profile", () -> email.equals(ObtetiaApplication.getInstance().getUserData().getUser().getEmail()));
        obtetia.findViewById(R.id.settingsIconContainer_linearLayout_menu).performClick();
        // Runs whatever the click posted before the started intent is read.
        idle();
        settingsIntent = shadowOf(obtetia).getNextStartedActivity();
        settingsController = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        settings = settingsController.get();
        // The settings fragment is found in the content container the activity placed it in.
        fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        // Three conditions together: the email row exists, its summary is filled in, and the list
        // view has an adapter; clickRow needs the adapter, and the tests read the summaries.
        AppTestSupport.waitUntil("settings rows", () -> fragment.findPreference("pref_key_email") != null
                && fragment.findPreference("pref_key_email").getSummary() != null
                && ((ListView) fragment.getView().findViewById(android.R.id.list)).getAdapter() != null);
        // Clears toasts raised while opening, so waitForToast only matches toasts from the test's
        // own actions.
        ShadowToast.reset();
    }

    /**
     * Runs the main looper 50 ms on. Since signedInAs pauses the choreographer, a layout pass (and
     * the sync barrier it holds on the looper) waits for the clock to move.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private Preference row(String key) {
        return fragment.findPreference(key);
    }

    /** Clicks the row of the list that shows the preference. */
    private void clickRow(String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference preference = row(key);
        // Compares by identity, so the matched position holds the same preference object that the
        // fragment returned for the key.
        int position = 0;
        while (list.getAdapter().getItem(position) != preference) {
            position++;
        }
        // A null view is passed and the id comes from the adapter, so the click goes through the
        // list's item-click handling as a tap would.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    private Dialog dialogOf(String key) {
        // Only DialogPreference rows have a dialog, so call this after clickRow on such a key.
        return ((android.preference.DialogPreference) row(key)).getDialog();
    }

    private void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the handlers queued by the button's click and by the dialog's dismissal run before
        // the caller checks results.
        idle();
    }

    private void pickListEntry(String key, int index) {
        clickRow(key);
        ((AlertDialog) dialogOf(key)).getListView().performItemClick(null, index, index);
        // Runs the looper so the work posted by the entry click completes.
        idle();
    }

    private void pickDate(int year, int month, int day) {
        clickRow("pref_key_birthday");
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) settings.getFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // The month is zero-based as in Calendar, so 0 stands for January.
        dialog.updateDate(year, month, day);
        ok(dialog);
    }

    private void typeInDialog(String key, int id, String text) {
        ((EditText) dialogOf(key).findViewById(id)).setText(text);
    }

    private void waitForToast(int stringId) {
        // The text is resolved from the resource once, then compared with the newest toast on each
        // poll.
        final String text = settings.getString(stringId);
        AppTestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Store.User stored() {
        // Looks the record up again by id on each call, so assertions see values written after
        // openSettingsAs.
        return StubServer.store().user(user.id);
    }

    @Test
    public void unconfirmedEmailRowResendsConfirmation() {
        openSettingsAs("erin@example.com", "secret6");
        // This account's email is unconfirmed, so the summary carries the unconfirmed text and a
        // click asks for a new confirmation email.
        assertTrue(row("pref_key_email").getSummary().toString().contains(settings.getString(R.string.unconfirmedEmail_textview_Settings)));

        clickRow("pref_key_email");

        // Exactly one email on the server record after one click.
        AppTestSupport.waitUntil("confirmation email", () -> stored().confirmationEmailsSent == 1);
        waitForToast(R.string.confirmationEmailSent_toast_Settings);
    }

    @Test
    public void passwordRowChangesPasswordAndRefusesWrongOldOne() {
        openSettingsAs("ana@example.com", "secret1");
        clickRow("pref_key_password");
        // The first try uses a wrong old password; the server refuses it and the stored password
        // must stay unchanged.
        typeInDialog("pref_key_password", R.id.oldPassword_editText_settings, "wrong-one");
        typeInDialog("pref_key_password", R.id.newPassword_editText_settings, "newsecret");
        ok(dialogOf("pref_key_password"));
        waitForToast(R.string.changePasswordError_toaster_text_settings);
        assertEquals("secret1", stored().password);

        // The dialog is opened again for a second try with the correct old password.
        clickRow("pref_key_password");
        typeInDialog("pref_key_password", R.id.oldPassword_editText_settings, "secret1");
        typeInDialog("pref_key_password", R.id.newPassword_editText_settings, "newsecret");
        ok(dialogOf("pref_key_password"));
        waitForToast(R.string.passwordUpdate_toast_Settings);
        assertEquals("newsecret", stored().password);
    }

    @Test
    public void phoneRowStoresNumberWithDialCode() {
        openSettingsAs("ana@example.com", "secret1");
        clickRow("pref_key_phone");
        Spinner codes = (Spinner) dialogOf("pref_key_phone").findViewById(R.id.phoneDialCode_spinner_settings);
        // Scans the spinner's entries for the label and selects its position.
        for (int i = 0; i < codes.getAdapter().getCount(); i++) {
            if (codes.getAdapter().getItem(i).equals("+34 (ES)")) {
                codes.setSelection(i);
            }
        }
        typeInDialog("pref_key_phone", R.id.phoneNumber_editText_settings, "600111222");
        ok(dialogOf("pref_key_phone"));

        waitForToast(R.string.phoneUpdate_toast_Settings);
        // Worked example: dial code +34 and number 600111222 are stored as "+34 600111222" with
        // one space, while the row summary shows "(+34) 600111222".
        assertEquals("+34 600111222", stored().phoneNumber);
        assertEquals("(+34) 600111222", row("pref_key_phone").getSummary().toString());
    }

    @Test
    public void birthdayRowStoresPickedDate() {
        openSettingsAs("ana@example.com", "secret1");
        // Month 0 is January, so both the stored value and the shown value read 1985-01-09.
        pickDate(1985, 0, 9);

        waitForToast(R.string.birthdayUpdate_toast_Settings);
        assertEquals("1985-01-09", stored().dateOfBirth);
        assertEquals("1985-01-09", row("pref_key_birthday").getSummary().toString());
    }

    @Test
    public void genderRowStoresChoice() {
        openSettingsAs("ana@example.com", "secret1");
        // Index 0 of the gender list maps to the server value MALE and to the male entry label as
        // the summary.
        pickListEntry("pref_key_gender", 0);

        waitForToast(R.string.genderUpdate_toast_Settings);
        assertEquals("MALE", stored().gender);
        assertEquals(settings.getString(R.string.genderMale_spinnerItem_entry_signUpExtra), row("pref_key_gender").getSummary().toString());
    }

    @Test
    public void locationRowStoresPlaceTappedOnMap() {
        openSettingsAs("ana@example.com", "secret1");
        // The summary begins with an opening parenthesis and the whole degrees; the same format is
        // checked again after the pick.
        assertTrue(row("pref_key_location").getSummary().toString().startsWith("(41\u00ba"));
        clickRow("pref_key_location");
        // Set before a tap or a fix leaves the picker open.
        settings.findViewById(R.id.setLocation_frameLayout_pickLocation).performClick();
        assertNotNull(settings.findViewById(R.id.mapContainer_frameLayout_pickLocation));
        ViewGroup container = (ViewGroup) settings.findViewById(R.id.mapContainer_frameLayout_pickLocation);
        View map = container.getChildAt(0);
        // The tap lands 40 px right of and 30 px below the map's centre, which moves the picked
        // point east and south of where the map starts.
        float x = map.getWidth() / 2f + 40;
        float y = map.getHeight() / 2f + 30;
        // A down and an up 50 ms apart at the same spot make a single tap for the map's gesture
        // handling.
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Pressed again after the tap to confirm the tapped place; this is what makes the picker
        // close and the location save.
        settings.findViewById(R.id.setLocation_frameLayout_pickLocation).performClick();
        idle();

        waitForToast(R.string.locationUpdate_toast_Settings);
        // The map starts at (38.736946, -9.142685) with no fix; the tap lies south-east of it.
        assertTrue(stored().latitude < 38.7 && stored().latitude > 30 && stored().longitude > -9.1 && stored().longitude < 0);
        // The summary uses the integer part of the stored latitude, so a latitude of 37.9 gives a
        // summary starting with "(37".
        assertTrue(row("pref_key_location").getSummary().toString().startsWith("(" + (int) stored().latitude + "\u00ba"));
        // The map container is gone, showing that the picker closed after the save.
        assertEquals(null, settings.findViewById(R.id.mapContainer_frameLayout_pickLocation));
    }

    @Test
    public void languageRowStoresChosenLanguage() {
        openSettingsAs("ana@example.com", "secret1");
        ListPreference language = (ListPreference) row("pref_key_language");
        // The entry value for Portuguese is the locale's display name, so its index comes from
        // findIndexOfValue; the server stores the language as the tag pt-PT.
        pickListEntry("pref_key_language", language.findIndexOfValue(new Locale("pt", "PT").getDisplayName()));

        waitForToast(R.string.languageUpdate_toast_Settings);
        assertEquals("pt-PT", stored().language);
        assertTrue(language.getSummary().toString().contains(new Locale("pt", "PT").getDisplayName()));
    }

    @Test
    public void distanceUnitRowChangesUnitLocally() {
        openSettingsAs("ana@example.com", "secret1");
        ListPreference unit = (ListPreference) row("pref_key_distanceUnit");
        // Picks whichever of the first two values is not current: if entry 0 is current, entry 1
        // is chosen; otherwise entry 0.
        String other = unit.getEntryValues()[0].equals(unit.getValue()) ? unit.getEntryValues()[1].toString() : unit.getEntryValues()[0].toString();
        pickListEntry("pref_key_distanceUnit", unit.findIndexOfValue(other));

        // Checked at once rather than waited for, because the unit change is local and its toast
        // is already up after the looper step.
        assertEquals(settings.getString(R.string.distanceUnitUpdated_toast_Settings), ShadowToast.getTextOfLatestToast());
        assertEquals(other, unit.getSummary().toString());
    }

    @Test
    public void emailTogglesStoreEachChoice() {
        openSettingsAs("ana@example.com", "secret1");
        String[] keys = {"pref_key_activity_email_notification", "pref_key_news_email_notification", "pref_key_swapins_email_notification"};
        // Each email toggle starts checked; one click must uncheck it and show the toast, and
        // after all three the server must hold false for each.
        for (String key : keys) {
            assertTrue(((CheckBoxPreference) row(key)).isChecked());
            clickRow(key);
            // Polled rather than asserted at once, so the check holds if the box changes only
            // after the server replies.
            AppTestSupport.waitUntil(key, () -> !((CheckBoxPreference) row(key)).isChecked());
            assertEquals(settings.getString(R.string.notificationsUpdated_toast_Settings), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(stored().emailActivityNotification);
        assertFalse(stored().emailNewsNotification);
        assertFalse(stored().emailSwapinsNotification);
    }

    @Test
    public void pushTogglesChangeLocally() {
        openSettingsAs("ana@example.com", "secret1");
        String[] keys = {"pref_key_activity_push_notification", "pref_key_news_push_notification", "pref_key_swapins_push_notification"};
        for (String key : keys) {
            CheckBoxPreference toggle = (CheckBoxPreference) row(key);
            // The starting state is not assumed; the check is only that one click flips the box
            // and shows the toast, with no wait.
            boolean before = toggle.isChecked();
            // Reset for each key, so a toast from the previous toggle cannot pass this round's
            // check.
            ShadowToast.reset();
            clickRow(key);
            assertEquals(!before, toggle.isChecked());
            assertEquals(settings.getString(R.string.notificationsUpdated_toast_Settings), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void deactivateRowRemovesAccountAndLogsOut() {
        openSettingsAs("ana@example.com", "secret1");
        clickRow("pref_key_deactivate");
        // The deactivate dialog's password field gets the account's current password.
        typeInDialog("pref_key_deactivate", R.id.passwordDeactivateAccount_textView_settings, "secret1");
        ok(dialogOf("pref_key_deactivate"));

        // Settings finishing shows that the deactivation has been answered.
        AppTestSupport.waitUntil("settings closing", () -> settings.isFinishing());
        assertTrue(stored().erased);
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // Robolectric does not deliver activity results by itself, so the result that settings set
        // is handed to the main activity with the original request intent.
        shadowOf(obtetia).receiveResult(settingsIntent, Activity.RESULT_OK, result);
        // 1100 ms of looper time lets the main activity act on the result before the account and
        // finish checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, AccountManager.get(obtetia).getAccountsByType(AccountGeneral.ACCOUNT_TYPE).length);
        assertTrue(obtetia.isFinishing());
    }

    @Test
    public void deactivationAnsweredAfterSettingsHaveGoneStillErasesTheAccount() {
        openSettingsAs("ana@example.com", "secret1");
        clickRow("pref_key_deactivate");
        typeInDialog("pref_key_deactivate", R.id.passwordDeactivateAccount_textView_settings, "secret1");
        // The returned flag is polled below to tell when the server has answered this path.
        AtomicBoolean answered = AppTestSupport.answerTo("/deactivation");
        // The button's queued click and dismiss send the request; the settings go before its answer.
        ok(dialogOf("pref_key_deactivate"));
        // Settings are torn down right after the click, yet the erase must still take place with
        // no settings activity left to receive the answer.
        settingsController.pause().stop().destroy();
        AppTestSupport.waitUntil("the answer", answered::get);
        assertTrue(stored().erased);
    }

    @Test
    public void locationPickerOpenWhenSettingsAreMadeAgainGivesTheListBack() {
        openSettingsAs("ana@example.com", "secret1");
        clickRow("pref_key_location");
        Bundle saved = new Bundle();
        // State is saved while the location picker is open, then settings are rebuilt from that
        // bundle, as on a configuration change.
        settingsController.saveInstanceState(saved).pause().stop().destroy();
        settingsController = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup(saved);
        settings = settingsController.get();
        idle();
        // The rebuilt activity must show the preference list, not a restored picker.
        assertEquals(null, settings.findViewById(R.id.mapContainer_frameLayout_pickLocation));
        // The old fragment belonged to the destroyed activity, so clickRow needs the new one.
        fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        clickRow("pref_key_location");
        assertNotNull(settings.findViewById(R.id.mapContainer_frameLayout_pickLocation));
    }

    @Test
    public void aboutRowsOpenMailShareTermsAndNotices() {
        openSettingsAs("ana@example.com", "secret1");
        clickRow("pref_key_contact");
        // The contact row starts a chooser; the mail intent it wraps is a SENDTO with a mailto
        // address.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("hello@app.example", mail.getData().getSchemeSpecificPart());

        clickRow("pref_key_share");
        // The share start does not happen within the click, so it is polled for.
        AppTestSupport.waitUntil("share", () -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must contain a store-details link built from this app's package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + settings.getPackageName()));

        clickRow("pref_key_termsOfUse");
        // The terms open in a dialog whose web view loads a page with the English language
        // parameter; the exact URL is compared.
        WebView terms = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.termsofuseContent_webview_settings);
        assertEquals("http://app.sample-host.example/TermsAndConditions?lan=en", shadowOf(terms).getLastLoadedUrl());
        // Dismissed so the terms dialog does not stay over the list for the next row's click.
        ShadowDialog.getLatestDialog().dismiss();

        clickRow("pref_key_openSourceSoftware");
        WebView notices = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.openSourceReferenceContent_webview_settings);
        // The notices come from a string resource loaded as data, not from a URL.
        assertEquals(settings.getString(R.string.opensourcesoftwareTerms), shadowOf(notices).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void helpRowShowsHelpPagesAndDismissOrBackReturnsToTheList() {
        openSettingsAs("ana@example.com", "secret1");
        clickRow("pref_key_help");
        ViewPager pages = (ViewPager) settings.findViewById(R.id.tutorial_viewPager_help);
        // There are nine help pages; the test moves to the last one, index 8, before tapping
        // dismiss.
        assertEquals(9, pages.getAdapter().getCount());
        pages.setCurrentItem(8);
        idle();
        AppTestSupport.tapHelpDismiss(pages);
        idle();
        assertEquals(null, settings.findViewById(R.id.tutorial_viewPager_help));
        assertFalse(settings.isFinishing());

        clickRow("pref_key_help");
        // Back while help is shown must close only the help, leaving settings open with the same
        // fragment in place.
        settings.onBackPressed();
        idle();
        assertEquals(null, settings.findViewById(R.id.tutorial_viewPager_help));
        assertFalse(settings.isFinishing());
        assertEquals(fragment, settings.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void rowChecksSendNothing() {
        openSettingsAs("ana@example.com", "secret1");
        // Each pair holds a new password and the resource name of the toast it must raise: first
        // empty, then five characters.
        String[][] passwords = {{"", "passwordEmpty_toaster_text_signUp"}, {"12345", "passwordShort_toaster_text_signUp"}};
        for (String[] c : passwords) {
            clickRow("pref_key_password");
            typeInDialog("pref_key_password", R.id.oldPassword_editText_settings, "secret1");
            typeInDialog("pref_key_password", R.id.newPassword_editText_settings, c[0]);
            ok(dialogOf("pref_key_password"));
            // The ids are looked up by name, because the pairs hold resource names.
            assertEquals(settings.getString(settings.getResources().getIdentifier(c[1], "string", settings.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
        }
        // Deactivating with an empty password field must raise the empty-password toast.
        clickRow("pref_key_deactivate");
        ok(dialogOf("pref_key_deactivate"));
        assertEquals(settings.getString(R.string.passwordEmpty_toaster_text_signUp), ShadowToast.getTextOfLatestToast());

        clickRow("pref_key_phone");
        typeInDialog("pref_key_phone", R.id.phoneNumber_editText_settings, "phone");
        ok(dialogOf("pref_key_phone"));
        assertEquals(settings.getString(R.string.phoneNumberInvalid_toaster_text_signUpExtra), ShadowToast.getTextOfLatestToast());

        // January 1 of next year lies in the future, so the birthday is refused.
        pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals(settings.getString(R.string.invalidBirthdayDate_toast_Settings), ShadowToast.getTextOfLatestToast());

        // A confirmed email row sends no confirmation.
        clickRow("pref_key_email");
        // 500 ms of looper time gives any request from the confirmed-email row time to reach the
        // server, so a count of zero means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, stored().confirmationEmailsSent);
        // Every earlier refused step must have left the stored record as it was.
        assertEquals("secret1", stored().password);
        assertFalse(stored().erased);
        assertEquals("+351912345678", stored().phoneNumber);
        assertEquals("1988-03-14", stored().dateOfBirth);
        assertFalse(settings.isFinishing());
    }
}
